/*
 * Options tab where the user picks which parameters to measure, the moisture mode, the channel,
 * the graph display and data saving. All of these are kept in the "Measurement options"
 * preferences shared with the measure tab. Every click on a control saves the whole screen to
 * preferences and then reloads the controls from them, and the same save and reload run on pause
 * and resume. Besides one boolean per control, the save writes derived values: a moisture option
 * code for the chosen mode and channelNo for the chosen channel.
 */
package com.app.marcin.tabactivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.Toast;

public class FragmentMeasurementsOptions extends Fragment {

    //---------CheckBoxes---------//

    private CheckBox moistureCheckBox;
    private CheckBox tempCheckBox;
    private CheckBox salinityCheckBox;
    private CheckBox showGraphCheckBox;

    //---------RadioButtons---------//

    private RadioButton moistureRadioButton;
    private RadioButton permittivityRadioButton;
    private RadioButton TDRtimeRadioButton;

    private RadioButton ch1;
    private RadioButton ch2;
    private RadioButton ch3;
    private RadioButton ch4;
    private RadioButton ch5;
    private RadioButton ch6;
    private RadioButton ch7;
    private RadioButton ch8;

    private Switch saveDataSwitch;

    //---------Shared preferences---------//
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {//method to load fragment
        super.onCreate(savedInstanceState);

        // This file name must match the one in FragmentMeasure, since that tab reads the flags
        // written here.
        sharedPreferences = getActivity().getSharedPreferences("Measurement options",Context.MODE_PRIVATE); //same sh preferences as in measure fragment!
    }

    @Override
    public void onResume() {

        super.onResume();
        setControlsState();
    }

    @Override
    public void onPause() {

        super.onPause();
        // Saving on pause keeps the stored options current when the user leaves the tab without
        // another click.
        saveMeasurementOptionsConfiguration();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_measurements_options, container, false); // Defines the xml file for the fragment

        // One listener serves every control. Saving first and then reloading keeps the screen
        // equal to what was stored; in the other order, the reload would undo the click with the
        // old stored values.
        View.OnClickListener checkBoxListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                saveMeasurementOptionsConfiguration();
                setControlsState();
            }
        };

        moistureCheckBox = view.findViewById(R.id.check_moisture);
        moistureCheckBox.setOnClickListener(checkBoxListener);

        tempCheckBox = view.findViewById(R.id.check_temperature);
        tempCheckBox.setOnClickListener(checkBoxListener);

        salinityCheckBox = view.findViewById(R.id.check_salinity);
        salinityCheckBox.setOnClickListener(checkBoxListener);

        showGraphCheckBox = view.findViewById(R.id.check_show_graph);
        showGraphCheckBox.setOnClickListener(checkBoxListener);

        moistureRadioButton = view.findViewById(R.id.radio_moisture);
        moistureRadioButton.setOnClickListener(checkBoxListener);

        permittivityRadioButton = view.findViewById(R.id.radio_dielectric_constant);
        permittivityRadioButton.setOnClickListener(checkBoxListener);

        TDRtimeRadioButton = view.findViewById(R.id.radio_TDR_time);
        TDRtimeRadioButton.setOnClickListener(checkBoxListener);

        ch1 = view.findViewById(R.id.radioCh1); ch1.setOnClickListener(checkBoxListener);
        ch2 = view.findViewById(R.id.radioCh2); ch2.setOnClickListener(checkBoxListener);
        ch3 = view.findViewById(R.id.radioCh3); ch3.setOnClickListener(checkBoxListener);
        ch4 = view.findViewById(R.id.radioCh4); ch4.setOnClickListener(checkBoxListener);
        ch5 = view.findViewById(R.id.radioCh5); ch5.setOnClickListener(checkBoxListener);
        ch6 = view.findViewById(R.id.radioCh6); ch6.setOnClickListener(checkBoxListener);
        ch7 = view.findViewById(R.id.radioCh7); ch7.setOnClickListener(checkBoxListener);
        ch8 = view.findViewById(R.id.radioCh8); ch8.setOnClickListener(checkBoxListener);

        saveDataSwitch = view.findViewById(R.id.saveDataSwitch); saveDataSwitch.setOnClickListener(checkBoxListener);

        return view;
    }

    private void saveMeasurementOptionsConfiguration(){

        // All values go through one editor and are written together by apply() at the end.
        editor = sharedPreferences.edit();

        editor.putBoolean("moistureCheckBox",moistureCheckBox.isChecked());

        // Unchecking moisture forces the graph option off before it is stored, so
        // showGraphCheckBox is saved as false whenever moisture is off.
        if(!moistureCheckBox.isChecked()) { //turns off showing graph if measuring moisture is off
            showGraphCheckBox.setChecked(false);
        }

        editor.putBoolean("tempCheckBox",tempCheckBox.isChecked());
        editor.putBoolean("salinityCheckBox",salinityCheckBox.isChecked());

        editor.putBoolean("showGraphCheckBox",showGraphCheckBox.isChecked());

        editor.putBoolean("moistureRadioButton",moistureRadioButton.isChecked());
        // Only a checked mode writes moistureOptions; if no mode is checked, the code stored
        // earlier stays.
        if(moistureRadioButton.isChecked()) editor.putString("moistureOptions", "MM");

        editor.putBoolean("permittivityRadioButton", permittivityRadioButton.isChecked());
        if(permittivityRadioButton.isChecked()) editor.putString("moistureOptions", "RN");

        editor.putBoolean("TDRtimeRadioButton", TDRtimeRadioButton.isChecked());
        if(TDRtimeRadioButton.isChecked()) editor.putString("moistureOptions", "RI");

        editor.putBoolean("saveData",saveDataSwitch.isChecked());

        // The same rule holds for channelNo: only a checked channel writes it. If several were
        // checked, the highest one, written last, would be kept.
        editor.putBoolean("ch1RadioButton", ch1.isChecked()); if(ch1.isChecked()) editor.putInt("channelNo",1);
        editor.putBoolean("ch2RadioButton", ch2.isChecked()); if(ch2.isChecked()) editor.putInt("channelNo",2);
        editor.putBoolean("ch3RadioButton", ch3.isChecked()); if(ch3.isChecked()) editor.putInt("channelNo",3);
        editor.putBoolean("ch4RadioButton", ch4.isChecked()); if(ch4.isChecked()) editor.putInt("channelNo",4);
        editor.putBoolean("ch5RadioButton", ch5.isChecked()); if(ch5.isChecked()) editor.putInt("channelNo",5);
        editor.putBoolean("ch6RadioButton", ch6.isChecked()); if(ch6.isChecked()) editor.putInt("channelNo",6);
        editor.putBoolean("ch7RadioButton", ch7.isChecked()); if(ch7.isChecked()) editor.putInt("channelNo",7);
        editor.putBoolean("ch8RadioButton", ch8.isChecked()); if(ch8.isChecked()) editor.putInt("channelNo",8);

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the reload right after the click already sees the new values.
        editor.apply();
    }

    /**
     * Reloads every control from preferences, using defaults when nothing is stored: moisture,
     * temperature, salinity, graph and saving on, soil moisture mode and channel 1.
     */
    private void setControlsState(){

        // The warning checks the boxes as they stand before the reload, for example right after
        // the user unchecks the last remaining parameter; that unchecked state has already been
        // saved.
        if( !moistureCheckBox.isChecked() && !salinityCheckBox.isChecked() && !tempCheckBox.isChecked() )
            Toast.makeText(getActivity(), "You must check\nat least one parameter", Toast.LENGTH_SHORT).show();

        moistureCheckBox.setChecked( sharedPreferences.getBoolean("moistureCheckBox", true) );
        // The moisture sub-options and the graph option are enabled only while moisture is
        // checked, using the value just loaded.
        if(moistureCheckBox.isChecked()){

            moistureRadioButton.setEnabled(true);
            permittivityRadioButton.setEnabled(true);
            TDRtimeRadioButton.setEnabled(true);

            showGraphCheckBox.setEnabled(true);
        }
        else{
            moistureRadioButton.setEnabled(false);
            permittivityRadioButton.setEnabled(false);
            TDRtimeRadioButton.setEnabled(false);

            showGraphCheckBox.setEnabled(false);
        }

        // Temperature and salinity have no dependent controls, so they are only restored.
        tempCheckBox.setChecked( sharedPreferences.getBoolean("tempCheckBox", true) );

        salinityCheckBox.setChecked( sharedPreferences.getBoolean("salinityCheckBox", true) );

        showGraphCheckBox.setChecked( sharedPreferences.getBoolean("showGraphCheckBox", true) );

        moistureRadioButton.setChecked( sharedPreferences.getBoolean("moistureRadioButton", true) );
        permittivityRadioButton.setChecked( sharedPreferences.getBoolean("permittivityRadioButton", false) );
        TDRtimeRadioButton.setChecked( sharedPreferences.getBoolean("TDRtimeRadioButton", false) );

        ch1.setChecked(sharedPreferences.getBoolean("ch1RadioButton", true));
        ch2.setChecked(sharedPreferences.getBoolean("ch2RadioButton", false));
        ch3.setChecked(sharedPreferences.getBoolean("ch3RadioButton", false));
        ch4.setChecked(sharedPreferences.getBoolean("ch4RadioButton", false));
        ch5.setChecked(sharedPreferences.getBoolean("ch5RadioButton", false));
        ch6.setChecked(sharedPreferences.getBoolean("ch6RadioButton", false));
        ch7.setChecked(sharedPreferences.getBoolean("ch7RadioButton", false));
        ch8.setChecked(sharedPreferences.getBoolean("ch8RadioButton", false));

        saveDataSwitch.setChecked(sharedPreferences.getBoolean("saveData", true));
    }
}
