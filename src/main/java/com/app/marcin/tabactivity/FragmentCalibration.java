package com.app.marcin.tabactivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Calibration screen. Its buttons call MainActivity's calibration handlers from the layout.
 */
public class FragmentCalibration extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_calibration, container, false); // Defines the xml file for the fragment
    }
}
