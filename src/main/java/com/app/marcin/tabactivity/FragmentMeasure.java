/*
 * Measurement tab showing moisture, temperature and salinity labels with their value fields. It
 * reads the "Measurement options" preferences written by the options tab and colors each label and
 * value as active or greyed out. It also picks the moisture label text from the chosen moisture
 * mode. The styling runs once the views exist and again on every resume, so option changes made on
 * another tab show when this one returns.
 */
package com.app.marcin.tabactivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class FragmentMeasure extends Fragment {

    //---------TextViews---------//

    private TextView tLabelMoisture;
    private TextView tValueMoisture;

    private TextView tLabelTemperature;
    private TextView tValueTemperature;

    private TextView tLabelSalinity;
    private TextView tValueSalinity;

    //---------Button---------//
    private Button bScanMeasure;

    //---------Shared preferences---------//
    private SharedPreferences sharedPreferences;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) { //method to load fragment
        super.onCreate(savedInstanceState);

        // Loaded here because onCreate runs before onCreateView, whose setControlsState call needs
        // these preferences.
        sharedPreferences = getActivity().getSharedPreferences("Measurement options",Context.MODE_PRIVATE); //same sh preferences as in measurement options fragment!
    }

    @Override
    public void onResume() {

        super.onResume();
        // Re-applied on every resume, so edits made on the options tab are shown without
        // recreating the view.
        setControlsState();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_measure, container, false); // Defines the xml file for the fragment

        tLabelMoisture = view.getRootView().findViewById(R.id.label_moisture);
        tValueMoisture = view.getRootView().findViewById(R.id.value_moisture);

        tLabelTemperature = view.getRootView().findViewById(R.id.label_temperature);
        tValueTemperature = view.getRootView().findViewById(R.id.value_temperature);

        tLabelSalinity = view.getRootView().findViewById(R.id.label_salinity);
        tValueSalinity = view.getRootView().findViewById(R.id.value_salinity);

        setControlsState();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * The defaults match those of the options tab: with nothing saved, all three parameters are
     * active and the moisture label reads "Soil moisture:".
     */
    private void setControlsState(){

        int colorLabelON = Color.argb(255,47,84,150);
        int colorLabelOFF = Color.LTGRAY;

        int colorValueON = Color.BLACK;
        int colorValueOFF = Color.LTGRAY;

        if(sharedPreferences.getBoolean("moistureCheckBox", true) == true){ // show moisture on setup

            tLabelMoisture.setTextColor(ColorStateList.valueOf(colorLabelON));
            tValueMoisture.setTextColor(ColorStateList.valueOf(colorValueON));

            // The three mode checks run in order and a later match overwrites the label. If the
            // saved flags ever had both permittivity and TDR time true, "TDR time:" would win.
            if(sharedPreferences.getBoolean("moistureRadioButton", true) == true){
                tLabelMoisture.setText("Soil moisture:");
            }

            if(sharedPreferences.getBoolean("permittivityRadioButton", false) == true){
                tLabelMoisture.setText("Permittivity:");
            }

            if(sharedPreferences.getBoolean("TDRtimeRadioButton", false) == true){
                tLabelMoisture.setText("TDR time:");
            }

        }
        else{
            // When moisture is off, only the colors change; the label text is still chosen from
            // the saved mode, exactly as in the active branch.
            tLabelMoisture.setTextColor(ColorStateList.valueOf(colorLabelOFF));
            tValueMoisture.setTextColor(ColorStateList.valueOf(colorValueOFF));

            if(sharedPreferences.getBoolean("moistureRadioButton", true) == true){
                tLabelMoisture.setText("Soil moisture:");
            }

            if(sharedPreferences.getBoolean("permittivityRadioButton", false) == true){
                tLabelMoisture.setText("Permittivity:");
            }

            if(sharedPreferences.getBoolean("TDRtimeRadioButton", false) == true){
                tLabelMoisture.setText("TDR time:");
            }
        }

        // Temperature and salinity have no mode, so only their colors follow the checkbox flags.
        if(sharedPreferences.getBoolean("tempCheckBox", true) == true){ // show temperature on setup

            tLabelTemperature.setTextColor(ColorStateList.valueOf(colorLabelON));
            tValueTemperature.setTextColor(ColorStateList.valueOf(colorValueON));
        }
        else{
            tLabelTemperature.setTextColor(ColorStateList.valueOf(colorLabelOFF));
            tValueTemperature.setTextColor(ColorStateList.valueOf(colorValueOFF));
        }

        if(sharedPreferences.getBoolean("salinityCheckBox", true) == true){ // show salinity on setup

            tLabelSalinity.setTextColor(ColorStateList.valueOf(colorLabelON));
            tValueSalinity.setTextColor(ColorStateList.valueOf(colorValueON));
        }
        else{
            tLabelSalinity.setTextColor(ColorStateList.valueOf(colorLabelOFF));
            tValueSalinity.setTextColor(ColorStateList.valueOf(colorValueOFF));
        }
    }

}
