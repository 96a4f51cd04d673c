/*
 * Stand-in for the soil-moisture probe (a Bluetooth LE device), run on Robolectric's Bluetooth
 * shadows. It is a device of the phone's adapter that answers scans, offers the probe's service
 * and answers each command written to it with a notification, some milliseconds later, as the
 * probe does. What it answers is set by its caller.
 */
package com.app.marcin.tabactivity;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ProbeStandIn {

    public static final UUID SERVICE = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d0e0f");
    public static final UUID WRITE = UUID.fromString("10010203-0405-0607-0809-0a0b0c0d0e0f");
    public static final UUID NOTIFY = UUID.fromString("08010203-0405-0607-0809-0a0b0c0d0e0f");
    public static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int ANSWER_DELAY_MS = 20;

    /** Text answer to each command, e.g. "MM1" -> "12,5"; a command without one gets none. */
    public final Map<String, String> answers = new HashMap<>();
    /** The reflectogram, 1024 samples at most; "RRnn" sends every nn-th in 20-byte packets. */
    public int[] reflectogram = new int[1024];
    /** Every command the app wrote, in order. */
    public final List<String> commands = new ArrayList<>();
    public final BluetoothDevice device;
    public BluetoothGatt gatt;

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean inRange = true;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private BluetoothGattCallback app;

    public ProbeStandIn(String address, String name) {
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
    }

    /** Reports itself, as an advertisement would, to every scan that is running. */
    public void advertise(int rssi) {
        if (!inRange) return;
        byte[] name = String.valueOf(device.getName()).getBytes();
        ByteBuffer record = ByteBuffer.allocate(20 + name.length).order(ByteOrder.LITTLE_ENDIAN);
        record.put((byte) 17).put((byte) 0x07) // complete list of 128-bit service UUIDs
                .putLong(SERVICE.getLeastSignificantBits()).putLong(SERVICE.getMostSignificantBits());
        record.put((byte) (name.length + 1)).put((byte) 0x09).put(name); // complete local name
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, rssi, record.array());
        }
    }

    /** Out of range the probe answers nothing and drops its connection. */
    public void setInRange(boolean inRange) {
        this.inRange = inRange;
        if (!inRange && gatt != null && shadowOf(gatt).isConnected()) {
            shadowOf(gatt).notifyDisconnection(device.getAddress());
        }
    }

    private void onNewGattConnection(final BluetoothGatt newGatt) {
        gatt = newGatt;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notifyCharacteristic = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notifyCharacteristic);
        shadowOf(newGatt).addDiscoverableService(service);
        shadowOf(newGatt).allowCharacteristicNotification(notifyCharacteristic);

        // Stands between the GATT and the app's callback to hear what the app writes.
        app = shadowOf(newGatt).getGattCallback();
        shadowOf(newGatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (inRange || newState != BluetoothProfile.STATE_CONNECTED) app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                if (inRange) app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                app.onCharacteristicWrite(g, characteristic, status);
                if (WRITE.equals(characteristic.getUuid())) {
                    final String command = characteristic.getStringValue(0);
                    commands.add(command);
                    handler.postDelayed(() -> answer(command), ANSWER_DELAY_MS);
                }
            }
        });
        // The connection result is posted to the main looper after a fixed 20 ms, so the app sees
        // it only once the test idles that looper; with a real device, Android delivers
        // connectGatt results from the Bluetooth stack, not through the app's main looper.
        handler.postDelayed(() -> {
            if (inRange) shadowOf(newGatt).notifyConnection(device.getAddress());
            else app.onConnectionStateChange(newGatt, BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
        }, ANSWER_DELAY_MS);
    }

    private void answer(String command) {
        if (!inRange) return;
        if (command.startsWith("RR")) {
            int step = Integer.parseInt(command.substring(2));
            ByteArrayOutputStream packet = new ByteArrayOutputStream();
            for (int i = 0; i < 1024 / step; i++) {
                int value = reflectogram[i * step];
                packet.write(value >> 8);
                packet.write(value);
                if (packet.size() == 20 || i == 1024 / step - 1) {
                    notifyApp(packet.toByteArray());
                    packet.reset();
                }
            }
        } else if (answers.containsKey(command)) {
            notifyApp(answers.get(command).getBytes());
        }
    }

    private void notifyApp(byte[] value) {
        BluetoothGattDescriptor config = notifyCharacteristic.getDescriptor(CONFIG);
        // This only checks the descriptor value held in the phone's object. With a real device,
        // setting that value sends nothing until the app also calls writeDescriptor, and
        // notifications then come from the device.
        if (!Arrays.equals(config.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) return;
        notifyCharacteristic.setValue(value);
        app.onCharacteristicChanged(gatt, notifyCharacteristic);
    }
}
