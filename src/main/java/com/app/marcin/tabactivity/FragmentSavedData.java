/*
 * Saved-data tab that inflates its layout and looks up the refresh button and the text area for
 * file contents.
 */
package com.app.marcin.tabactivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

public class FragmentSavedData extends Fragment {

    Spinner spinner;
    Button bRefresh;
    TextView tSavedData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_saved_data, container, false); // Defines the xml file for the fragment

        bRefresh = view.getRootView().findViewById(R.id.buttonRefreshData);

        tSavedData = view.getRootView().findViewById(R.id.textViewSavedData);
        // ScrollingMovementMethod lets the TextView scroll its own text, so long contents can be
        // read without a surrounding ScrollView.
        tSavedData.setMovementMethod(new ScrollingMovementMethod());

        return view;
    }
}
