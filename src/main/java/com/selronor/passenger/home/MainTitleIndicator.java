/*
 * Home-screen tab indicator that only passes its code and XML constructors to
 * SimpleTitleIndicator. MainFragment finds it by id and casts to this type.
 */
package com.selronor.passenger.home;

import android.content.Context;
import android.util.AttributeSet;

import com.selronor.component.tab.SimpleTitleIndicator;

public class MainTitleIndicator extends SimpleTitleIndicator{
    public MainTitleIndicator(Context context) {
        super(context);
    }

    public MainTitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
