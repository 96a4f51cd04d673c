/*
 * Runs a tabbed screen that scans for one Bluetooth LE probe, connects to it and talks to it
 * through one writable characteristic and one notifying characteristic, then shows readings, a
 * reflectogram chart and calibration state. Each command is an ASCII code written with the flag
 * field set to a matching code, and onCharacteristicChanged picks its parser by that flag. Every
 * reply handler in the measurement chain calls nextCommand, which sends the next unfinished item
 * of the MeasurementOptions plan, so the chain keeps one command outstanding. Background threads
 * poll MeasurementOptions or calibrationEnd in 100 ms waits to unlock the UI, report timeouts and
 * save results through FileSave. The last device address is kept in shared preferences, so resume
 * and the measure button can reconnect without a new scan.
 */
package com.app.marcin.tabactivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.marcin.tabactivity.ble.BleUtil;
import com.app.marcin.tabactivity.ble.DeviceAdapter;
import com.app.marcin.tabactivity.ble.ScannedDevice;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

public class MainActivity extends AppCompatActivity  implements BluetoothAdapter.LeScanCallback {
    /**
     * Characteristic the device sends its replies on. It is looked up by UUID in
     * onServicesDiscovered, and setCharacteristicNotification fetches it again from the service
     * itself.
     */
    private BluetoothGattCharacteristic characteristicNotificable;
    Button buttonNotify;
    /**
     * Characteristic that every command is written to. It stays null until service discovery finds
     * the custom service, which is why the click handlers check it before writing.
     */
    private BluetoothGattCharacteristic characteristicWritable;
    private BluetoothGattService mCustomService;
    Boolean notify;
    /**
     * Chart points built from the last complete reflectogram. They are filled on the Bluetooth
     * callback thread and handed to the chart on the UI thread.
     */
    ArrayList<Entry> values;
    FragmentMeasure fragmentMeasure;

    public static final String EXTRA_BLUETOOTH_DEVICE = "BT_DEVICE";

    private BluetoothAdapter mBTAdapter;


    private DeviceAdapter mDeviceAdapter;
    private AlertDialog alertDialog;
    private AlertDialog.Builder alertDialogBuilder;
    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    /**
     * Keeps startScan from starting a second scan. stopScan clears it even when there is no
     * adapter.
     */
    private boolean mIsScanning;
    /**
     * Created on the main thread in onCreate, so the delayed runnables posted to it run on the
     * main thread. These are the scan timeouts and the enabling of notifications.
     */
    private Handler mHandler;
    private BluetoothDevice mSelectedDevice;
    private BluetoothGatt mConnGatt;
    /**
     * Holds a BluetoothProfile state. The int default 0 equals STATE_DISCONNECTED, so a fresh
     * activity counts as disconnected. initConnection sets CONNECTING, and the GATT callback
     * records only CONNECTED and DISCONNECTED.
     */
    private int mBluetoothConnectionState;
    /**
     * Code of the command last written. onCharacteristicChanged switches on it to decide how to
     * parse the next notification, so it must equal the exact case label before each write. The
     * handlers for the name and calibration replies reset it to an empty string.
     */
    private String flag;
    private TextView tDeviceName;
    private TextView tBatteryLevel;
    private TextView tBatteryState;
    private String battLevelOfSelectedDevice;
    private String nameOfSelectedDevice;
    /**
     * The "LastConnectedDevice" preferences hold the device address under "Last connected device".
     * onPause also writes the shown name and battery text there.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Holds the user's measurement choices: which items to measure, the moisture command, the
     * channel number and whether to save data.
     */
    private SharedPreferences sharPrefMeasOptions;
    private SharedPreferences.Editor sharedPreferencesEditor;
    private ProgressBar moistureProgressBar;
    private ProgressBar temperatureProgressBar;
    private ProgressBar salinityProgressBar;
    private ProgressBar graphProgressBar;
    private FomViewPager fomViewPager;
    private FomTabLayout fomTabLayout;
    private TextView textMoisture;
    private TextView textSalinity;
    private TextView textTemperature;
    private Button bMeasureConnect;
    private MeasurementOptions measurementOptions;
    private FomLineChart fomLineChart;
    /**
     * Number of reflectogram packets received in the current transfer. It is reset to 0 before
     * each request and when a measurement starts.
     */
    private int counter;
    /**
     * Transfer geometry of the reflectogram, set in nextCommand. The density divides 1024 samples
     * into reflectogramDataAmount values, which arrive 10 per full packet, with
     * lastCharacteristicDataAmount values in the final packet.
     */
    private int reflectogramDensity;
    private int reflectogramDataAmount;
    private int lastCharacteristicDataAmount;
    private int fullCharacteristicAmount;
    /**
     * Raw bytes of the latest reflectogram packet.
     */
    byte[] charakterystyka;
    /**
     * Reflectogram values collected for the transfer in progress. A new list replaces it each time
     * the reflectogram is requested.
     */
    private ArrayList<Integer> receivedData;
    private int licznik;
    private String sDataToSave;
    private FileSave fileSave;
    private String channel_no;
    /**
     * Set when the connected device's advertised name is null or does not start with "H".
     * nextCommand then asks the device for its name once, with the "B" command.
     */
    private boolean canBeProblemWithName;
    private Calendar calendar;
    /**
     * Command codes written to the device. They double as flag values, so the reply handler knows
     * what is arriving. The reflectogram code gets a two-digit density suffix, and the channel
     * measurements get a channel number appended.
     */
    private static final String GET_REFLECTOGRAM = "RR";
    private static final String MOISTURE_MEASURE = "MM";
    private static final String DIELECTRIC_CONSTANT_MEASURE = "RN";
    private static final String TDR_TIME_MEASURE = "RT";
    private static final String TEMPERATURE_MEASURE = "MT";
    private static final String SALINITY_MEASURE = "MS";

    private Button bStartNewCalibration;
    private Button bCableLength;
    private Button bProbeInAir;
    private Button bProbeInWater;
    private Button bConfirmCalibration;


    //calibration progressBar
    private ProgressBar pCalibrationProgressBar;
    /**
     * The calibration wait thread clears this before it polls, and any of the four calibration
     * reply handlers sets it to true. It starts as true, meaning no wait is in progress.
     */
    private boolean calibrationEnd = true;

    /**
     * Per-step results of the current calibration. They decide which buttons the wait thread
     * re-enables, and a confirmed calibration disables all four steps.
     */
    private boolean calibCableSuccess = false;
    private boolean calibAirSuccess = false;
    private boolean calibWaterSuccess = false;
    private boolean calibConfirmSuccess = false;
    private Thread thread;


    @Override
        protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Create the adapter that will return a fragment for each
        // section of the activity.
        fomViewPager = findViewById(R.id.view_pager);
        // The pager adapter supplies the tab fragments, and the tab layout mirrors the pager's
        // pages.
        fomViewPager.setAdapter(new SimpleFragmentPageAdapter(getSupportFragmentManager(), this));
        // Set up the ViewPager with the sections adapter.
        fomTabLayout = findViewById(R.id.tab_layout);
        fomTabLayout.setupWithViewPager(fomViewPager);





        mHandler      = new Handler();
        sharedPreferences = getSharedPreferences("LastConnectedDevice", Context.MODE_PRIVATE);
        sharPrefMeasOptions = getSharedPreferences("Measurement options", Context.MODE_PRIVATE);
        //we showing AlertDialog with list of scanned ble devices
        alertDialogBuilder = new AlertDialog.Builder(this);
        // The dialog's content is inflated from a layout, so its list and its button exist only
        // after it is shown. That is why they are looked up in the show listener.
        alertDialogBuilder.setView(R.layout.ble_scan_list);

        // Cancelling the dialog ends any running scan, so the adapter stops reporting results into
        // the list.
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopScan();
            }
        });

        alertDialog = alertDialogBuilder.create();
        // Each time the dialog is shown, it gets a fresh, empty device list and runs a new 5 s
        // scan with the scan button disabled.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                //get the listview
                ListView deviceListView = alertDialog.findViewById(R.id.scan_list);
                final Button button = alertDialog.findViewById(R.id.bScanStopScan);
                button.setEnabled(false);






                //create deviceAdapter for listview
                mDeviceAdapter = new DeviceAdapter(getApplicationContext(), R.layout.listitem_device,
                        new ArrayList<ScannedDevice>());
                // onLeScan writes into mDeviceAdapter, so the adapter must be in place before
                // startScan is called below.
                deviceListView.setAdapter(mDeviceAdapter);
                deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {

                        // Picking a device stops the scan, starts the GATT connection to that
                        // device and closes the dialog. A null item is ignored.
                        ScannedDevice item = mDeviceAdapter.getItem(position);
                        if (item != null) {
                            mSelectedDevice = item.getDevice();
                            stopScan();
                            initConnection(mSelectedDevice);
                            alertDialog.cancel();
                        }
                    }
                });
                startScan();
                // After 5000 ms the scan stops and the button is enabled, so the user can scan
                // again through dismissAlerdDialog.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopScan();
                        button.setEnabled(true);
                    }
                }, 5000);
            }
        });


        tDeviceName = findViewById(R.id.textViewDeviceName);
        tBatteryLevel = findViewById(R.id.textBatteryPercent);

        tBatteryState = findViewById(R.id.textBatteryState);
        tBatteryState.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The reply is handled by the "MB2" case. Marking the battery as read keeps
                // nextCommand from requesting it again. Before a device is connected and its
                // services found there is nothing to ask.
                if (mConnGatt == null || characteristicWritable == null) return false;
                flag = "MB2";
                characteristicWritable.setValue(flag);
                mConnGatt.writeCharacteristic(characteristicWritable);
                measurementOptions.BatteryLevelReaded = true;
                return true;
            }
        });

        // Starts with a placeholder name. onConnectionStateChange replaces it, or the "B" reply
        // does when the advertised name is unusable.
        canBeProblemWithName = false;
        nameOfSelectedDevice = "- - - - - - - -";
        tDeviceName.setText(nameOfSelectedDevice);

        tDeviceName.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Clearing mConnGatt and forcing DISCONNECTED lets initConnection create a new
                // GATT client for the device picked in the dialog. The old client is closed, so
                // its late callbacks can't change the new connection's state.
                if (mConnGatt != null) { mConnGatt.disconnect(); mConnGatt.close(); }
                mConnGatt = null;
                mBluetoothConnectionState = BluetoothProfile.STATE_DISCONNECTED;
                nameOfSelectedDevice = "- - - - - - - -";
                tDeviceName.setText(nameOfSelectedDevice);
                alertDialog.show();
                checkIfBleIsSupportedAndEnabled();
                return true;
            }
        });

        // Only the channel, with a default of 1, is loaded now. The rest of the plan is filled in
        // when a measurement starts.
        measurementOptions = new MeasurementOptions();

        measurementOptions.Channel_no = sharPrefMeasOptions.getInt("channelNo", 1);

        // Asks for Bluetooth to be turned on if needed and fetches the adapter, which
        // initConnection in onResume relies on.
        checkIfBleIsSupportedAndEnabled();

        sDataToSave = "";
        tBatteryState = findViewById(R.id.textBatteryState);

        fileSave = new FileSave();

    }

//---------------------------------------------------------------------------------------

    @Override
    protected void onResume() {
        super.onResume();
        // Reconnects to the remembered address whenever no connection is up or in progress. With
        // no saved address, initConnection only shows a toast.
        if (mBluetoothConnectionState != BluetoothProfile.STATE_CONNECTED && mBluetoothConnectionState != BluetoothProfile.STATE_CONNECTING) {
            initConnection(null);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Saves the displayed name and battery text. apply writes them in the background.
        sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putString("DeviceName", nameOfSelectedDevice);
        sharedPreferencesEditor.putString("DeviceBatteryLevel", battLevelOfSelectedDevice);
        sharedPreferencesEditor.apply();
    }

    @Override
    protected void onDestroy() {
        // Close the device connection
        super.onDestroy();
        if (mConnGatt != null) {
            // disconnect is skipped when the link is already down or going down. close always runs
            // to release the GATT client, and then the field is cleared.
            if (mBluetoothConnectionState != BluetoothProfile.STATE_DISCONNECTING &&
                    mBluetoothConnectionState != BluetoothProfile.STATE_DISCONNECTED) {
                mConnGatt.disconnect();
            }
            mConnGatt.close();
            mConnGatt = null;
        }
    }

    //------------------------------------------------------------------------------------------------------

    public void onClickMeasureScanButton(View view) {
        // Two paths. With a live connection and a known writable characteristic, it starts a
        // measurement. Otherwise, unless a connect or disconnect is in progress, it either opens
        // the scan dialog or reconnects to the saved device.
        if (mBluetoothConnectionState == BluetoothProfile.STATE_CONNECTED) {
            if (characteristicWritable != null) {
                // Paging, tab scrolling and the device-name long click stay disabled until the
                // watcher thread below re-enables them.
                fomViewPager.setPagingEnabled(false);
                fomTabLayout.isScrollingEnabled(false);
                tDeviceName.setEnabled(false);

                counter = 0;
                //pobieramy referencje do wykresu, pol z wynikami i paskow postepu
                fomLineChart = view.getRootView().findViewById(R.id.line_graph);

                // Result views, spinners and the button are looked up from the root of the clicked
                // view.
                textMoisture = view.getRootView().findViewById(R.id.value_moisture);
                textTemperature = view.getRootView().findViewById(R.id.value_temperature);
                textSalinity = view.getRootView().findViewById(R.id.value_salinity);

                moistureProgressBar = view.getRootView().findViewById(R.id.moistureProgressBar);
                temperatureProgressBar = view.getRootView().findViewById(R.id.temperatureProgressBar);
                salinityProgressBar = view.getRootView().findViewById(R.id.salinityProgressBar);
                graphProgressBar = view.getRootView().findViewById(R.id.graphProgressBar);

                bMeasureConnect = view.getRootView().findViewById(R.id.buttonMeasure);
                bMeasureConnect.setEnabled(false);

                // Only the items selected in the options show a spinner and have their old text
                // cleared. Each reply handler hides its own spinner.
                if(sharPrefMeasOptions.getBoolean("moistureCheckBox", true)) {
                    moistureProgressBar.setVisibility(View.VISIBLE);
                    textMoisture.setText("");
                }

                if(sharPrefMeasOptions.getBoolean("tempCheckBox", true)) {
                    temperatureProgressBar.setVisibility(View.VISIBLE);
                    textTemperature.setText("");
                }

                if(sharPrefMeasOptions.getBoolean("salinityCheckBox", true)) {
                    salinityProgressBar.setVisibility(View.VISIBLE);
                    textSalinity.setText("");
                }

                if(sharPrefMeasOptions.getBoolean("showGraphCheckBox", true)) {
                    graphProgressBar.setVisibility(View.VISIBLE);
                }

                fomLineChart.setData();

                // Loads the plan from preferences and resets every done flag, with battery always
                // requested. The moisture command defaults to "MM" and the channel to 1.
                measurementOptions.setMeasurementOptions(sharPrefMeasOptions.getBoolean("moistureCheckBox", true),
                                                            sharPrefMeasOptions.getString("moistureOptions", MOISTURE_MEASURE),
                                                            sharPrefMeasOptions.getBoolean("showGraphCheckBox", true),
                                                            sharPrefMeasOptions.getBoolean("tempCheckBox", true),
                                                            sharPrefMeasOptions.getBoolean("salinityCheckBox", true),
                                                            sharPrefMeasOptions.getInt("channelNo", 1));


                // Watcher thread for the measurement. Because it polls rather than being woken, a
                // finished measurement is noticed within one 100 ms tick. It unlocks the UI,
                // reports a timeout or saves the results.
                Thread threadMeasurement = new Thread( new Runnable() {
                    @Override
                    public void run() {
                            // wait needs the monitor of the object it is called on, which here is
                            // this Runnable. No other code notifies it, so wait(100) acts as a
                            // timed pause.
                            synchronized(this){
                            int licznik = 0;

                            // The loop runs while licznik goes from 0 to 100, so it waits at most
                            // 101 times, about 10.1 s, before giving up.
                            while(licznik <= 100 && !measurementOptions.isMeasurementDone()) {
                                licznik++;
                                try {
                                    wait(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                                // The UI is unlocked in both outcomes, before success or failure
                                // is handled.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        bMeasureConnect.setEnabled(true);
                                        fomViewPager.setPagingEnabled(true);
                                        fomTabLayout.isScrollingEnabled(true);

                                        tDeviceName.setEnabled(true);

                                    }
                                });

                            // On a timeout every spinner is hidden, and the toast tells a lost
                            // connection apart from a device that did not answer.
                            if(!measurementOptions.isMeasurementDone()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            moistureProgressBar.setVisibility(View.INVISIBLE);
                                            temperatureProgressBar.setVisibility(View.INVISIBLE);
                                            salinityProgressBar.setVisibility(View.INVISIBLE);
                                            graphProgressBar.setVisibility(View.INVISIBLE);
                                            if (mBluetoothConnectionState != BluetoothProfile.STATE_CONNECTED) {
                                                Toast.makeText(getApplicationContext(), "Measurement failure\nconnection lost.", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(getApplicationContext(), "Measurement failure\nDEVICE ERROR\ntry make measure again.", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                }
                                else
                                {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // When saving is on, the collected values go to
                                            // FileSave with a zero-padded timestamp. For example,
                                            // 5 March at 9:07:03 gives day "05", hour "09",
                                            // minutes "07" and seconds "03".
                                            if(sharPrefMeasOptions.getBoolean("saveData", true)) {
                                                //zapis do pliku
                                                calendar = Calendar.getInstance();
                                                String day, month, year, hour, minutes, seconds;
                                                if(calendar.get(Calendar.DATE) < 10) {
                                                    day = String.format("%02d",calendar.get(Calendar.DATE));
                                                }
                                                else {
                                                    day = String.valueOf(calendar.get(Calendar.DATE));
                                                }
                                                // Calendar months start at 0, so 1 is added. March
                                                // is 2 in Calendar and is written as "03".
                                                if(calendar.get(Calendar.MONTH)+1 < 10) {
                                                    month = String.format("%02d",calendar.get(Calendar.MONTH) + 1);
                                                }
                                                else {
                                                    month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
                                                }
                                                year = String.valueOf(calendar.get(Calendar.YEAR));
                                                if(calendar.get(Calendar.HOUR_OF_DAY) < 10) {
                                                    hour = String.format("%02d",calendar.get(Calendar.HOUR_OF_DAY));
                                                }
                                                else {
                                                    hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
                                                }
                                                if(calendar.get(Calendar.MINUTE) < 10) {
                                                    minutes = String.format("%02d",calendar.get(Calendar.MINUTE));
                                                }
                                                else {
                                                    minutes = String.valueOf(calendar.get(Calendar.MINUTE));
                                                }
                                                if(calendar.get(Calendar.SECOND) < 10) {
                                                    seconds = String.format("%02d",calendar.get(Calendar.SECOND));
                                                }
                                                else {
                                                    seconds = String.valueOf(calendar.get(Calendar.SECOND));
                                                }
                                                fileSave.setDataAndTime(day, month, year, hour, minutes, seconds);
                                                // The file is tagged with the shown device name and
                                                // the channel of this measurement.
                                                fileSave.saveDataToFile(nameOfSelectedDevice, measurementOptions.Channel_no);

                                            }
                                        }
                                    });

                                }
                            }
                        }
                });
                // The watcher starts before the first command, so it is already polling when
                // replies arrive.
                threadMeasurement.start();

                // Sends the first pending command. Each reply handler calls nextCommand again, so
                // the rest of the chain runs without this method.
                nextCommand();
            }
        }
        else if((mBluetoothConnectionState != BluetoothProfile.STATE_CONNECTING && mBluetoothConnectionState != BluetoothProfile.STATE_DISCONNECTING)) {
            // With no remembered address there is nothing to reconnect to, so the scan dialog is
            // shown instead.
            if(sharedPreferences.getString("Last connected device", null) == null) {
                alertDialog.show();
                checkIfBleIsSupportedAndEnabled();
            }
            else {
                // Reconnects to the saved address, then checks after a short wait whether the link
                // came up.
                initConnection(null);

                final boolean[] connectionSuccess = {false};
                final short[] loopNumber = {0};
                Thread threadInitConnection = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (this){
                            // connectionSuccess is set only after this loop, so the loop always
                            // runs all 11 waits of 100 ms, about 1.1 s, before the state is
                            // checked once.
                            while (!connectionSuccess[0] && loopNumber[0] <= 10) {
                                loopNumber[0]++;
                                try {
                                    wait(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            if(mBluetoothConnectionState == BluetoothProfile.STATE_CONNECTED) {
                                connectionSuccess[0] = true;
                            }
                            else
                            {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(MainActivity.this, "Connection failed!\nFOM is switched off or out of reach.", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
                });
                threadInitConnection.start();
            }
        }

    }


    public void dismissAlerdDialog(View view) {
        // Restarts the 5 s scan from the dialog's scan button, which is looked up inside the
        // clicked view and stays disabled until the scan stops. startScan ignores the call while a
        // scan is already running.
        final Button button = view.findViewById(R.id.bScanStopScan);
        button.setEnabled(false);
        startScan();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopScan();
                button.setEnabled(true);
            }
        }, 5000);

    }

    //kalibracja
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void onClickStartNewCalibration(View view) {

        // The calibration views are fetched each time a new calibration starts. The wait thread
        // and the reply handlers use these fields later.
        bStartNewCalibration = view.getRootView().findViewById(R.id.buttonStartNewCalibration);
        bCableLength = view.getRootView().findViewById(R.id.bCableLength);
        bProbeInAir = view.getRootView().findViewById(R.id.bProbeInAir);
        bProbeInWater = view.getRootView().findViewById(R.id.bProbeInWater);
        bConfirmCalibration = view.getRootView().findViewById(R.id.bConfirm);

        pCalibrationProgressBar = view.getRootView().findViewById(R.id.calibrationProgressBar);

        // Clears the previous results, so a new sequence starts with all four steps enabled and
        // default backgrounds. The null checks cover views that were not found.
        calibCableSuccess = false;
        calibAirSuccess = false;
        calibWaterSuccess = false;
        calibConfirmSuccess = false;

        if(bCableLength != null ) {
            bCableLength.setEnabled(true);
            bCableLength.setBackgroundResource(android.R.drawable.btn_default);
        }

        if(bProbeInAir != null ) {
            bProbeInAir.setEnabled(true);
            bProbeInAir.setBackgroundResource(android.R.drawable.btn_default);
        }

        if(bProbeInWater != null ) {
            bProbeInWater.setEnabled(true);
            bProbeInWater.setBackgroundResource(android.R.drawable.btn_default);
        }

        if(bConfirmCalibration != null ) {
            bConfirmCalibration.setEnabled(true);
            bConfirmCalibration.setBackgroundResource(android.R.drawable.btn_default);
        }

    }

    public void onClickCalibrateCableLength(View view) {
        // Writes the step code plus the channel, for example "CL1" for channel 1, and sets flag to
        // "CL" so the reply reaches the cable case. It then starts the shared wait thread. With a
        // client but no ready link, it only calls connect(), and the user must press again.
        if(mConnGatt != null && characteristicWritable != null && mBluetoothConnectionState == BluetoothProfile.STATE_CONNECTED) {
            flag = "CL";
            calibCableSuccess = false;
            characteristicWritable.setValue(flag + measurementOptions.Channel_no);
            mConnGatt.writeCharacteristic(characteristicWritable);
            Thread calibrationThread = new Thread(runnableCalibrationThread);
            calibrationThread.start();
        }
        else if (mConnGatt != null)
        {
            Toast.makeText(this, "Connection lost!\nI try reconnect!", Toast.LENGTH_SHORT).show();
            mConnGatt.connect();
        }
        else
        {
            Toast.makeText(this, "FOM not connected!\nSelect device to connect!", Toast.LENGTH_SHORT).show();
        }

    }

    public void onClickProbeInAir(View view) {
        // Same pattern as the cable step, with code "CA". The air result is cleared first, so an
        // old success is not kept through a retry.
        if(mConnGatt != null && characteristicWritable != null && mBluetoothConnectionState == BluetoothProfile.STATE_CONNECTED) {
            flag = "CA";
            calibAirSuccess = false;
            characteristicWritable.setValue(flag + measurementOptions.Channel_no);
            mConnGatt.writeCharacteristic(characteristicWritable);
            Thread calibrationThread = new Thread(runnableCalibrationThread);
            calibrationThread.start();
        }
        else if (mConnGatt != null)
        {
            Toast.makeText(this, "Connection lost!\nI try reconnect!", Toast.LENGTH_SHORT).show();
            mConnGatt.connect();
        }
        else
        {
            Toast.makeText(this, "FOM not connected!\nSelect device to connect!", Toast.LENGTH_SHORT).show();
        }

    }

    public void onClickProbeInWater(View view) {
        // Same pattern as the cable step, with code "CW" for the water step.
        if(mConnGatt != null && characteristicWritable != null && mBluetoothConnectionState == BluetoothProfile.STATE_CONNECTED) {
            flag = "CW";
            calibWaterSuccess = false;
            characteristicWritable.setValue(flag  + measurementOptions.Channel_no);
            mConnGatt.writeCharacteristic(characteristicWritable);
            Thread calibrationThread = new Thread(runnableCalibrationThread);
            calibrationThread.start();
        }
        else if (mConnGatt != null)
        {
            Toast.makeText(this, "Connection lost!\nI try reconnect!", Toast.LENGTH_SHORT).show();
            mConnGatt.connect();
        }
        else
        {
            Toast.makeText(this, "FOM not connected!\nSelect device to connect!", Toast.LENGTH_SHORT).show();
        }



    }

    public void onClickCalibrationConfirm(View view) {
        // Same pattern, with code "CC". A successful confirm makes the wait thread lock every
        // step.
        if(mConnGatt != null && characteristicWritable != null && mBluetoothConnectionState == BluetoothProfile.STATE_CONNECTED) {
            flag = "CC";
            calibConfirmSuccess = false;
            characteristicWritable.setValue(flag + measurementOptions.Channel_no);
            mConnGatt.writeCharacteristic(characteristicWritable);
            Thread calibrationThread = new Thread(runnableCalibrationThread);
            calibrationThread.start();
        }
        else if (mConnGatt != null)
        {
            Toast.makeText(this, "Connection lost!\nI try reconnect!", Toast.LENGTH_SHORT).show();
            mConnGatt.connect();
        }
        else
        {
            Toast.makeText(this, "FOM not connected!\nSelect device to connect!", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Shared by all four calibration steps. It locks the UI, waits for the reply handler to set
     * calibrationEnd, and then restores the buttons according to which steps succeeded.
     */
    private Runnable runnableCalibrationThread = new Runnable() {
        @Override
        public void run() {
            // Runs on its own thread. The same Runnable instance serves every step, and wait needs
            // its monitor.
            synchronized (this) {

                // The controls are locked on the UI thread while the device works.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fomViewPager.setPagingEnabled(false);
                        fomTabLayout.isScrollingEnabled(false);
                        tDeviceName.setEnabled(false);
                        pCalibrationProgressBar.setVisibility(View.VISIBLE);
                        bStartNewCalibration.setEnabled(false);
                        bCableLength.setEnabled(false);
                        bProbeInAir.setEnabled(false);
                        bProbeInWater.setEnabled(false);
                        bConfirmCalibration.setEnabled(false);
                    }
                });

                // This waits up to 70 * 100 ms = 7 s. Any calibration reply handler sets
                // calibrationEnd to true and ends the wait early.
                calibrationEnd = false;
                short loop = 0;
                while (!calibrationEnd && loop < 70) {
                    loop++;
                    try {
                        wait(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Restores the idle value when the wait ended by timeout.
                calibrationEnd = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Failed steps become clickable again, steps that succeeded stay locked,
                        // and confirm is always re-enabled. After a successful confirm, every step
                        // is locked and its green marking is replaced by the default background,
                        // so a repeat needs the start-new-calibration button.
                        if(pCalibrationProgressBar != null) pCalibrationProgressBar.setVisibility(View.INVISIBLE);

                        fomViewPager.setPagingEnabled(true);
                        fomTabLayout.isScrollingEnabled(true);
                        tDeviceName.setEnabled(true);
                        bStartNewCalibration.setEnabled(true);

                        if(!calibCableSuccess) {
                            bCableLength.setEnabled(true);
                        }
                        if(!calibAirSuccess) {
                            bProbeInAir.setEnabled(true);
                        }
                        if(!calibWaterSuccess) {
                            bProbeInWater.setEnabled(true);
                        }
                        bConfirmCalibration.setEnabled(true);
                        if(calibConfirmSuccess) {
                            if (bCableLength != null) {
                                bCableLength.setEnabled(false);
                                bCableLength.setBackgroundResource(android.R.drawable.btn_default);
                            }
                            if (bProbeInAir != null) {
                                bProbeInAir.setEnabled(false);
                                bProbeInAir.setBackgroundResource(android.R.drawable.btn_default);
                            }
                            if (bProbeInWater != null) {
                                bProbeInWater.setEnabled(false);
                                bProbeInWater.setBackgroundResource(android.R.drawable.btn_default);
                            }
                            if (bConfirmCalibration != null) {
                                bConfirmCalibration.setEnabled(false);
                                bConfirmCalibration.setBackgroundResource(android.R.drawable.btn_default);
                            }
                        }
                    }
                });
                // A lost link and a timeout on a live link get different messages. A reply that
                // arrived in time, with the link up, shows neither.
                if(mBluetoothConnectionState != BluetoothProfile.STATE_CONNECTED) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, "Connection failed!\nFOM is switched off or out of reach.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                // loop reaches 70 only when every wait was used without a reply.
                if(mBluetoothConnectionState == BluetoothProfile.STATE_CONNECTED && loop >= 70) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, "FOM is connected but not responding!\nTry to make a measurement\nand repeat the calibration.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }
    };

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////



    public void onClickReadData(View view) {
        // Shows the text returned by FileSave.readFromFile in the view on the same screen.
        TextView tSavedData = view.getRootView().findViewById(R.id.textViewSavedData);
        tSavedData.setText(fileSave.readFromFile());
    }




    /**
     * Check if BLE is supported on the device.
     * */
    private void checkIfBleIsSupportedAndEnabled()
    {


        // Without BLE support the activity is closed, and the enable request and adapter lookup
        // are skipped.
        if (!BleUtil.isBLESupported(this))
        {
            Toast.makeText(this, "Ble not supported", Toast.LENGTH_SHORT).show();
            finish();
        }

        else
        {
            /*
             * Bluetooth in Android 4.3+ is accessed via the BluetoothManager, rather than
             * the old static BluetoothAdapter.getInstance()
             */
            if (mBTAdapter != null)
            {
                // On the first call mBTAdapter is still null, so the enable request is sent
                // whatever the adapter state is. Later calls ask only when Bluetooth is off.
                if (!mBTAdapter.isEnabled())
                {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 1);
                }
            }

            else
            {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
            }


            // The adapter comes from the BluetoothManager. If there is none, the activity closes.
            BluetoothManager manager = BleUtil.getManager(this);
            if (manager != null)
            {
                mBTAdapter = manager.getAdapter();
            }

            //Check for ble
            if (mBTAdapter == null)
            {
                finish();
            }



        }
    }

    /**
     * initialize BLE connection with a BLE device
     * */
    private void initConnection(BluetoothDevice device)
    {


        // Three outcomes: a toast when Bluetooth is off, a toast when there is neither a given
        // device nor a saved address, or a connection attempt.
        if(!mBTAdapter.isEnabled()){
            Toast.makeText(this, "Bluetooth is disabled." + "\n" + "Turn it on.", Toast.LENGTH_SHORT).show();
        }

        else if(sharedPreferences.getString("Last connected device", null) == null && device == null) {
            Toast.makeText(this, "No device to connect!", Toast.LENGTH_SHORT).show();
        }

        else
        {
            // A null device means reconnecting to the saved address.
            if(device == null ) mSelectedDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(sharedPreferences.getString("Last connected device", null));
            else mSelectedDevice = device;

            // A new GATT client is created only when there is no client and the state is
            // DISCONNECTED. autoConnect false makes it a direct connect attempt. The address is
            // saved so later starts reconnect to this device.
            if (mConnGatt == null && mBluetoothConnectionState == BluetoothProfile.STATE_DISCONNECTED)
            {
                mConnGatt = mSelectedDevice.connectGatt(this, false, mGattcallback);
                //mark the connection as in progress until the callback reports the result
                mBluetoothConnectionState = BluetoothProfile.STATE_CONNECTING;
                //write last device's address to create connection with one device from many paired devices
                sharedPreferencesEditor = sharedPreferences.edit();
                sharedPreferencesEditor.putString("Last connected device", mSelectedDevice.getAddress());
                sharedPreferencesEditor.apply();
            }

            else if(mConnGatt != null){
                mConnGatt.connect();
                mConnGatt.discoverServices();
            }
            else
            {
                // If there is no client and the state is not DISCONNECTED, for example still
                // CONNECTING, the activity closes.
                finish();
            }
        }

    }

    /**
     * starts ble scan for ble devices.
     * */
    private void startScan()
    {
        if (mBTAdapter != null && !mIsScanning)
        {
            mIsScanning = true;
            // On SDK levels above 19, only devices advertising the custom service UUID are
            // reported. Older levels scan without a filter.
            if (Utils.getSDKInt() > 19)
            {
                mBTAdapter.startLeScan(new UUID[] {UUID.fromString("00010203-0405-0607-0809-0a0b0c0d0e0f")}, this);
            }
            else
            {
                mBTAdapter.startLeScan(this);
            }

        }

    }

    /**
     * le scan callback interface method.
     * */
    @Override
    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord)
    {
        // Scan results arrive off the UI thread, while the adapter backs the dialog's ListView, so
        // the update is posted to the UI thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mDeviceAdapter.update(device, rssi, scanRecord);
            }
        });
    }

    /**
     * stop ble scan.
     * */
    private void stopScan()
    {
        if (mBTAdapter != null)
        {
            mBTAdapter.stopLeScan(this);
        }
        mIsScanning = false;
    }


    /**
     * These callbacks arrive on a Bluetooth thread. Handlers that touch views or the command chain
     * post to the UI thread, while the reflectogram case assembles its data on the callback
     * thread.
     */
    private final BluetoothGattCallback mGattcallback = new BluetoothGattCallback()
    {
        //connection state changed
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
        {
            //as soon as connected, discover the services
            if (newState == BluetoothProfile.STATE_CONNECTED)
            {


                //change the connectionstate acc. to the parameter
                mBluetoothConnectionState = newState;

                //update local mConnGatt
                mConnGatt = gatt;
                //start discovering services
                mConnGatt.discoverServices();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A name starting with "H" is shown directly. A null or other name sets
                        // canBeProblemWithName, so the next nextCommand call asks the device for
                        // its name with "B".
                        if(mConnGatt.getDevice().getName() != null && mConnGatt.getDevice().getName().startsWith("H")) {
                            nameOfSelectedDevice = mConnGatt.getDevice().getName();
                            tDeviceName.setText(nameOfSelectedDevice);
                        }
                        else
                        {
                            canBeProblemWithName = true;
                        }

                        Toast.makeText(getApplicationContext(), "FOM connected.", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            else if (newState == BluetoothProfile.STATE_DISCONNECTED)
            {
                //change the connection state to disconnected cos of parameter "newState"
                mBluetoothConnectionState = newState;

            }
        }

        //services discovered
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status)
        {
            /**
             * iterate through the service list and pick up the custom service
             * */
            for (BluetoothGattService gattService : gatt.getServices())
            {
                // Only the service with the custom UUID is used, and its writable and notifying
                // characteristics are taken by their UUIDs. Notifications are enabled 200 ms later
                // on the main thread through mHandler. Until this runs, characteristicWritable
                // stays null and commands are refused.
                if (gattService != null
                        && gattService.getUuid() != null
                        && "00010203-0405-0607-0809-0a0b0c0d0e0f".equalsIgnoreCase(gattService.getUuid()
                        .toString()))
                {
                    mCustomService = mConnGatt.getService(UUID.fromString("00010203-0405-0607-0809-0a0b0c0d0e0f"));
                    characteristicWritable = mCustomService.getCharacteristic(UUID.fromString("10010203-0405-0607-0809-0a0b0c0d0e0f"));
                    characteristicNotificable = mCustomService.getCharacteristic(UUID.fromString("08010203-0405-0607-0809-0a0b0c0d0e0f"));

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setCharacteristicNotification(true);

                        }
                    }, 200);

                }
            }


        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic
                characteristic, int status)
        {

                }



        // Write completions are not acted on. The next command is sent only after the notified
        // reply arrives.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic
                characteristic, int status)
        {




        }

        //incoming data
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic)
        {

            // A reply carries no code of its own, so it is parsed according to flag, the code of
            // the last write. An unmatched flag, such as the empty string after a name or
            // calibration reply, drops the notification. For channel measurements flag holds only
            // the two-letter code, for example "MM" while "MM1" was written.
            switch(flag) {
                case MOISTURE_MEASURE:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                                // Replies starting with "ER" are device errors and are shown and
                                // saved as received. Other replies are numbers that may use a
                                // comma, so "23,5" shows as "23.5 %". Both are shown and saved
                                // only when moistureRadioButton is on, but the done flag is set
                                // and the chain continues either way.
                                moistureProgressBar.setVisibility(View.INVISIBLE);
                                textMoisture.setVisibility(View.VISIBLE);
                            if(sharPrefMeasOptions.getBoolean("moistureRadioButton", true)) {
                                if(characteristic.getStringValue(0).startsWith("ER")){
                                    textMoisture.setText(characteristic.getStringValue(0));

                                    if(sharPrefMeasOptions.getBoolean("saveData", true)) {
                                        fileSave.addMoistureToSave(characteristic.getStringValue(0));
                                    }
                                }
                                else {
                                    textMoisture.setText(Float.valueOf(characteristic.getStringValue(0).replace(",", ".")) + " %");

                                    if (sharPrefMeasOptions.getBoolean("saveData", true)) {
                                        fileSave.addMoistureToSave(Float.valueOf(characteristic.getStringValue(0).replace(",", ".")) + " %");
                                    }
                                }
                            }
                            measurementOptions.MoistureMeasured = true;
                            nextCommand();
                        }
                    });
                    break;

                case DIELECTRIC_CONSTANT_MEASURE:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            moistureProgressBar.setVisibility(View.INVISIBLE);
                            textMoisture.setVisibility(View.VISIBLE);
                            // Same error and comma handling as moisture. The number is shown
                            // without a unit and saved with " u", and it completes the moisture
                            // parameter step.
                            if(characteristic.getStringValue(0).startsWith("ER")){
                                textMoisture.setText(characteristic.getStringValue(0));

                                if(sharPrefMeasOptions.getBoolean("saveData", true)) {
                                    fileSave.addMoistureToSave(characteristic.getStringValue(0));
                                }
                            }
                            else {
                                textMoisture.setText("" + Float.valueOf(characteristic.getStringValue(0).replace(",", ".")));

                                if(sharPrefMeasOptions.getBoolean("saveData", true)) {
                                    fileSave.addMoistureToSave(Float.valueOf(characteristic.getStringValue(0).replace(",", "."))+ " u");
                                }
                            }
                            measurementOptions.MoistureParameterMeasured = true;
                            nextCommand();
                        }
                    });
                    break;

                case "RI":
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            moistureProgressBar.setVisibility(View.INVISIBLE);
                            textMoisture.setVisibility(View.VISIBLE);
                            // The time value is shown with commas turned into dots and " ps"
                            // added. It is saved as received, without that replacement.
                            if(characteristic.getStringValue(0).startsWith("ER")){
                                textMoisture.setText(characteristic.getStringValue(0));

                                if(sharPrefMeasOptions.getBoolean("saveData", true)) {
                                    fileSave.addMoistureToSave(characteristic.getStringValue(0));
                                }
                            }
                            else {
                                textMoisture.setText(characteristic.getStringValue(0).replace(",", ".") + " ps");

                                if (sharPrefMeasOptions.getBoolean("saveData", true)) {
                                    fileSave.addMoistureToSave(characteristic.getStringValue(0) + " ps");
                                }
                            }
                            measurementOptions.MoistureParameterMeasured = true;
                            nextCommand();
                        }
                    });
                    break;


                case TEMPERATURE_MEASURE:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            temperatureProgressBar.setVisibility(View.INVISIBLE);
                            textTemperature.setVisibility(View.VISIBLE);
                            // Same error and comma handling, with the degree Celsius sign added
                            // for display and saving. For example, "21,4" shows as 21.4 followed
                            // by that sign.
                            if(characteristic.getStringValue(0).startsWith("ER")){
                                textTemperature.setText(characteristic.getStringValue(0));

                                if(sharPrefMeasOptions.getBoolean("saveData", true)) {
                                    fileSave.addTemperatureToSave(characteristic.getStringValue(0));
                                }
                            }
                            else {
                                textTemperature.setText(Float.valueOf(characteristic.getStringValue(0).replace(",", ".")) + " \u2103");
                                if(sharPrefMeasOptions.getBoolean("saveData", true)) {
                                    fileSave.addTemperatureToSave(Float.valueOf(characteristic.getStringValue(0).replace(",", "."))+ " \u2103");
                                }
                            }
                            measurementOptions.TemperatureMeasured = true;
                            nextCommand();
                        }
                    });
                    break;

                case SALINITY_MEASURE:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            salinityProgressBar.setVisibility(View.INVISIBLE);
                            textSalinity.setVisibility(View.VISIBLE);
                            // Same error and comma handling, with " mS/m" added for display and
                            // saving.
                            if(characteristic.getStringValue(0).startsWith("ER")){
                                textSalinity.setText(characteristic.getStringValue(0));

                                if(sharPrefMeasOptions.getBoolean("saveData", true)) {
                                    fileSave.addSalinityToSave(characteristic.getStringValue(0));
                                }
                            }
                            else {
                                textSalinity.setText(Float.valueOf(characteristic.getStringValue(0).replace(",", ".")) + " mS/m");

                                if(sharPrefMeasOptions.getBoolean("saveData", true)) {
                                    fileSave.addSalinityToSave(Float.valueOf(characteristic.getStringValue(0).replace(",", "."))+ " mS/m");
                                }
                            }
                            measurementOptions.SalinityMeasured = true;
                            nextCommand();
                        }
                    });
                    break;


                case "RR08":
                    //each packet holds 16-bit values, older byte at index*2, younger at index*2+1
                    // This case runs directly on the Bluetooth callback thread. Only the final
                    // chart update is posted to the UI thread.
                    charakterystyka = characteristic.getValue();




                    // counter numbers the packets. Packets 1 to fullCharacteristicAmount carry 10
                    // values each, and any later packet is read for lastCharacteristicDataAmount
                    // values. With density 8 that is 12 packets of 10 plus a 13th with 8, for 128
                    // values.
                    counter += 1;

                    if(counter <=fullCharacteristicAmount) {
                        for(int i = 0; i < 10; i++) {
                            // Each byte pair forms an unsigned 16-bit value, which is stored as
                            // 65536 minus that value. For example, bytes 0x12 and 0x34 give 0x1234
                            // = 4660, so 60876 is stored. The masks stop Java's signed bytes from
                            // sign-extending.
                            receivedData.add(65536 - ((charakterystyka[i*2] << 8) & 0xFF00 | (charakterystyka[i*2+1] & (0xFF))));
                        }
                    }
                    else {
                        for(int i = 0; i < lastCharacteristicDataAmount; i++) {
                            receivedData.add(65536 - ((charakterystyka[i*2] << 8) & 0xFF00 | (charakterystyka[i*2+1] & (0xFF))));
                        }
                    }





                    // The chart is built only on an exact count match, so it fires once per
                    // transfer. Further packets only make the list longer.
                    if(receivedData.size() == reflectogramDataAmount) { //128
                        values = new ArrayList<Entry>();
                        for (int k = 0; k < reflectogramDataAmount; k++) {
                            // x advances 0.080 per sample, so 128 samples span 0 to 10.16.
                            Entry point = new Entry((float) (k * 0.080), receivedData.get(k));
                            values.add(k, point);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The chart update, the done flag and the next command run on the
                                // UI thread.
                                graphProgressBar.setVisibility(View.INVISIBLE);

                                fomLineChart.setData1(values);
                                measurementOptions.ReflectogramReaded = true;
                                nextCommand();

                            }
                        });
                    }

                    break;

                case "MB2":
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The raw battery reply is shown unchanged.
                            battLevelOfSelectedDevice= characteristic.getStringValue(0);
                            tBatteryLevel.setText(battLevelOfSelectedDevice);
                            measurementOptions.BatteryLevelReaded = true;
                            nextCommand();
                        }
                    });
                    break;

                case "MB3":
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Handled the same way as the "MB2" reply.
                            battLevelOfSelectedDevice= characteristic.getStringValue(0);
                            tBatteryLevel.setText(battLevelOfSelectedDevice);
                            measurementOptions.BatteryLevelReaded = true;
                            nextCommand();
                        }
                    });
                    break;

                case "MB1":
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This reply is parsed as an integer. Values below 11 turn red, then
                            // the value is clamped to 0..100 and shown with "%". For example,
                            // "105" turns black and shows "100%", and "-3" turns red and shows
                            // "0%". A non-number leaves the text and color unchanged.
                            battLevelOfSelectedDevice= characteristic.getStringValue(0);
                            boolean isInteger = true;
                            int bat = 0;

                            try {
                                bat = Integer.parseInt(battLevelOfSelectedDevice);
                            } catch (NumberFormatException | NullPointerException ignored) {
                                isInteger = false;
                            }


                            if(isInteger) {
                                if (bat < 11) tBatteryLevel.setTextColor(Color.RED);
                                else
                                    tBatteryLevel.setTextColor(Color.BLACK);

                                if (bat < 0) bat = 0;

                                if (bat > 100) bat = 100;

                                battLevelOfSelectedDevice = String.valueOf(bat);
                                tBatteryLevel.setText(battLevelOfSelectedDevice + "%");
                            }
                            measurementOptions.BatteryLevelReaded = true;
                            nextCommand();
                        }
                    });
                    break;

                case "B":
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The name the device reports replaces the shown name, and flag is
                            // cleared before the chain continues.
                            nameOfSelectedDevice = characteristic.getStringValue(0);
                            tDeviceName.setText(nameOfSelectedDevice);
                            flag = "";
                            nextCommand();
                        }
                    });
                    break;

                case "CL":
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Ends the calibration wait. Any reply not starting with "ER" counts
                            // as success and turns the button green. A failure re-enables the
                            // button and shows the device's text.
                            calibrationEnd = true;
                            if(!characteristic.getStringValue(0).startsWith("ER")){
                                calibCableSuccess = true;
                            }
                            if (bCableLength != null && calibCableSuccess) {
                                bCableLength.setBackgroundColor(Color.GREEN);
                            }
                            if (bCableLength != null && !calibCableSuccess) {
                                bCableLength.setEnabled(true);
                                Toast.makeText(MainActivity.this, characteristic.getStringValue(0)+"\nCalibration failure,\nprobe not connected or damaged!", Toast.LENGTH_SHORT).show();
                            }
                            flag = "";
                            nextCommand();
                        }
                    });
                    break;

                case "CA":
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Same handling as the cable step, for the air step.
                            calibrationEnd = true;
                            if(!characteristic.getStringValue(0).startsWith("ER")){
                                calibAirSuccess = true;
                            }
                            if (bProbeInAir != null && calibAirSuccess) {
                                bProbeInAir.setBackgroundColor(Color.GREEN);
                            }
                            if (bProbeInAir != null && !calibAirSuccess) {
                                bProbeInAir.setEnabled(true);
                                Toast.makeText(MainActivity.this, characteristic.getStringValue(0)+"\nCalibration failure,\nprobe not in air or damaged!", Toast.LENGTH_SHORT).show();
                            }
                            flag = "";
                            nextCommand();
                        }
                    });
                    break;

                case "CW":
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Same handling as the cable step, for the water step.
                            calibrationEnd = true;
                            if(!characteristic.getStringValue(0).startsWith("ER")){
                                calibWaterSuccess = true;
                            }
                            if (bProbeInWater != null && calibWaterSuccess) {
                                bProbeInWater.setBackgroundColor(Color.GREEN);
                            }
                            if (bProbeInWater != null && !calibWaterSuccess) {
                                bProbeInWater.setEnabled(true);
                                Toast.makeText(MainActivity.this, characteristic.getStringValue(0)+"\nCalibration failure,\nprobe not in water or damaged!", Toast.LENGTH_SHORT).show();
                            }
                            flag = "";
                            nextCommand();
                        }
                    });
                    break;

                case "CC":
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            calibrationEnd = true;
                            // Confirm succeeds only when the reply is neither an "ER" error nor
                            // "0000". On failure the confirm button is re-enabled.
                            if (bConfirmCalibration != null && !characteristic.getStringValue(0).startsWith("ER") && !characteristic.getStringValue(0).equalsIgnoreCase("0000") ) {
                                calibConfirmSuccess = true;
                                Toast.makeText(MainActivity.this, "Calibration done!", Toast.LENGTH_SHORT).show();
                            }else
                               {
                                bConfirmCalibration.setEnabled(true);
                                Toast.makeText(MainActivity.this, "Calibration failure! Try again!", Toast.LENGTH_SHORT).show();
                            }
                            flag = "";
                            nextCommand();
                        }
                    });
                    break;
            }
        }


    };

    private void setCharacteristicNotification(boolean state){
        // Turns notifications on in two places. setCharacteristicNotification routes them to this
        // client locally, and writing the standard Client Characteristic Configuration descriptor
        // (0x2902) tells the device to send them.
        BluetoothGattCharacteristic characteristic = mConnGatt.getService(UUID.fromString("00010203-0405-0607-0809-0a0b0c0d0e0f")).getCharacteristic(UUID.fromString("08010203-0405-0607-0809-0a0b0c0d0e0f"));
        mConnGatt.setCharacteristicNotification(characteristic, state);
        BluetoothGattDescriptor descr = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));


        // {0x01, 0x00} is the little-endian descriptor value with the notification bit set. All
        // zeros turns notifications off.
        byte [] bEnable = {0x01, 0x00};
        byte [] bDisable = {0x00, 0x00};
        if(state) {
            descr.setValue(bEnable);
        }
        else
        {
            descr.setValue(bDisable);
        }

        mConnGatt.writeDescriptor(descr);

    }

    /**
     * Sends the first unfinished item in a fixed order: device name, battery, moisture, moisture
     * parameter, reflectogram, temperature, then salinity. With nothing left it sends nothing,
     * which ends the chain. Each branch sets flag before writing, so the reply can be matched.
     */
    private void nextCommand() {

        // The name request goes out at most once per connection, because canBeProblemWithName is
        // cleared on sending and set only on connect. Names starting with "HBET" skip it.
        if(nameOfSelectedDevice != null && !nameOfSelectedDevice.startsWith("HBET") && canBeProblemWithName) {
            flag = "B";
            characteristicWritable.setValue(flag);
            mConnGatt.writeCharacteristic(characteristicWritable);
            canBeProblemWithName = false;
        }
        else if (measurementOptions.BatteryLevel && !measurementOptions.BatteryLevelReaded) {
            // Battery is marked read when the request is sent, so another nextCommand call moves
            // on even before the reply arrives.
            flag = "MB1";
            characteristicWritable.setValue(flag);
            mConnGatt.writeCharacteristic(characteristicWritable);
            measurementOptions.BatteryLevelReaded = true;
        }

        else if (measurementOptions.Moisture && !measurementOptions.MoistureMeasured) {
            // Moisture is always measured first with "MM" plus the channel, for example "MM1". The
            // chosen parameter follows as a separate command.
            flag = MOISTURE_MEASURE;
            characteristicWritable.setValue(MOISTURE_MEASURE + measurementOptions.Channel_no);
            mConnGatt.writeCharacteristic(characteristicWritable);

        }
        else if (measurementOptions.Moisture && measurementOptions.MoistureParameter.equals(DIELECTRIC_CONSTANT_MEASURE) && !measurementOptions.MoistureParameterMeasured) {
            // The "RN" and "RI" commands are sent without a channel number.
            flag = DIELECTRIC_CONSTANT_MEASURE;
            characteristicWritable.setValue(flag);
            mConnGatt.writeCharacteristic(characteristicWritable);
        }
        else if (measurementOptions.Moisture && measurementOptions.MoistureParameter.equals("RI") && !measurementOptions.MoistureParameterMeasured) {
            flag = "RI";
            characteristicWritable.setValue(flag);
            mConnGatt.writeCharacteristic(characteristicWritable);
        }
        else if (measurementOptions.ShowGraph && !measurementOptions.ReflectogramReaded ) {
            // Each transfer needs a fresh list and packet counter, since the chart fires on an
            // exact size match.
            receivedData = new ArrayList<>();
            flag = GET_REFLECTOGRAM;
            counter = 0;
            reflectogramDensity = 8;
            fullCharacteristicAmount = (1024/reflectogramDensity)/10; //12 pelnych pakietow (pakiet 20 bajtow -> 10 wartosci)
            // With density 8: 1024 / 8 = 128 values, 128 / 10 = 12 full packets, and 128 - 120 = 8
            // values in the last packet.
            lastCharacteristicDataAmount = (1024/reflectogramDensity) - (fullCharacteristicAmount*10);
            reflectogramDataAmount = 1024/reflectogramDensity;
            // Densities below 10 are zero-padded, so 8 gives "RR08", the flag that the
            // notification switch expects.
            if(reflectogramDensity < 10) {
                flag = flag + "0" + reflectogramDensity;
            }
            else
            {
                flag = flag + reflectogramDensity;
            }
            characteristicWritable.setValue(flag);
            mConnGatt.writeCharacteristic(characteristicWritable);
        }

        else if (measurementOptions.Temperature && !measurementOptions.TemperatureMeasured) {
            flag = TEMPERATURE_MEASURE;
            characteristicWritable.setValue(flag + measurementOptions.Channel_no);
            mConnGatt.writeCharacteristic(characteristicWritable);
        }
        else if (measurementOptions.Salinity && !measurementOptions.SalinityMeasured) {
            flag = SALINITY_MEASURE;
            characteristicWritable.setValue(flag + measurementOptions.Channel_no);
            mConnGatt.writeCharacteristic(characteristicWritable);
        }
    }

//--------------------------------------------------------------------------------------

    class MeasurementOptions
    {
        /**
         * Items requested for the current measurement, set by setMeasurementOptions.
         */
        public boolean Moisture;
        public boolean ShowGraph;
        public boolean SaveData;
        public boolean Temperature;
        public boolean Salinity;
        public boolean BatteryLevel;
        public int Channel_no;

        /**
         * Moisture command chosen in the options. "RN" or "RI" adds a second moisture command
         * after "MM".
         */
        public String MoistureParameter;

        /**
         * Done flags set by the reply handlers. nextCommand skips items whose flag is set, and
         * isMeasurementDone compares these flags with the requests.
         */
        public boolean MoistureMeasured;
        public boolean MoistureParameterMeasured;
        public boolean ReflectogramReaded;
        public boolean TemperatureMeasured;
        public boolean SalinityMeasured;
        public boolean BatteryLevelReaded;

        /**
         * Replaces the plan for a new measurement and clears every done flag. Battery is always
         * requested.
         */
        public void setMeasurementOptions(boolean Moist, String MoistPar, boolean ShowGr, boolean Temp, boolean Sal, int Channel) {
            Moisture = Moist;
            MoistureParameter = MoistPar;
            ShowGraph = ShowGr;
            Temperature = Temp;
            Salinity = Sal;
            Channel_no = Channel;


            BatteryLevel = true;

            MoistureMeasured = false;
            MoistureParameterMeasured = false;
            ReflectogramReaded = false;
            TemperatureMeasured = false;
            SalinityMeasured = false;
            BatteryLevelReaded = false;
        }
        /**
         * True when every requested item has its done flag, and every item that was not requested
         * is also not done. For example, with temperature off, both Temperature and
         * TemperatureMeasured stay false and count as equal. The moisture parameter is waited for
         * when moisture is measured as permittivity or TDR time.
         */
        public boolean isMeasurementDone() {
            // Example: moisture with "RN", no graph, temperature on and salinity off. The check
            // holds once the battery, moisture, RN and temperature replies have arrived, while
            // ShowGraph, ReflectogramReaded, Salinity and SalinityMeasured all stay false.
            return (
                    BatteryLevel == BatteryLevelReaded &&
                    Moisture == MoistureMeasured &&
                    (Moisture && !MoistureParameter.equals(MOISTURE_MEASURE)) == MoistureParameterMeasured &&
                    ShowGraph == ReflectogramReaded &&
                    Temperature == TemperatureMeasured &&
                    Salinity == SalinityMeasured
            );
        }

    }





}
