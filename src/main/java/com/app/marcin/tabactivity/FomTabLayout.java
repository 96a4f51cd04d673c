/*
 * Tab layout whose touch input can be switched off from code, so its tabs can't be tapped or
 * scrolled while a caller has disabled it.
 */
package com.app.marcin.tabactivity;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FomTabLayout extends TabLayout{

    private boolean isScrollingEnabled = true;

    public FomTabLayout(Context context) {
        super(context);
    }

    public FomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void isScrollingEnabled(boolean isScrollingEnabled){
        this.isScrollingEnabled = isScrollingEnabled;
    }

    @Override
    public boolean onFilterTouchEventForSecurity(MotionEvent event) {
        // Returning false here makes View.dispatchTouchEvent drop the event, so neither tab
        // selection nor scrolling sees it.
        if(!isScrollingEnabled) return false;
        else return super.onFilterTouchEventForSecurity(event);
    }
}
