/*
 * ViewPager whose swipe paging can be switched off from code; pages can still be changed when set
 * from code.
 */
package com.app.marcin.tabactivity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FomViewPager extends ViewPager {

    private boolean isPagingEnabled = true;

    public FomViewPager(Context context) {
        super(context);
    }

    public FomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean state) {
        this.isPagingEnabled = state;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) { //ignore touch event if swiping off

        // By not intercepting, the pager leaves the gesture to the page's child views instead of
        // starting a page drag.
        if(!isPagingEnabled) return false;
        else return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) { //ignore touch event if swiping off

        // Because the event is not consumed, a drag that reaches the pager itself can't move it to
        // another page.
        if(!isPagingEnabled) return false;
        else return super.onTouchEvent(ev);
    }

}
