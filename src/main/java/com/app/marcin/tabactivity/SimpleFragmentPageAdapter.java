package com.app.marcin.tabactivity;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of the main screen. The options page stands two pages away from the measure page, so the
 * pager drops the measure page while options are edited and FragmentMeasure re-reads them when it
 * is shown again.
 */
public class SimpleFragmentPageAdapter extends FragmentPagerAdapter {

    private Context mContext;

    public SimpleFragmentPageAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: return new FragmentMeasure();
            case 1: return new FragmentCalibration();
            case 2: return new FragmentMeasurementsOptions();
            default: return new FragmentSavedData();
        }
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0: return mContext.getString(R.string.tab_measure);
            case 1: return mContext.getString(R.string.tab_calibration);
            case 2: return mContext.getString(R.string.tab_options);
            default: return mContext.getString(R.string.tab_saved_data);
        }
    }
}
