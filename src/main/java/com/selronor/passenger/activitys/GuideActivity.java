/*
 * Guide screen activity that adds nothing to AppFragmentActivity beyond the parent onCreate.
 */
package com.selronor.passenger.activitys;

import android.os.Bundle;

import com.selronor.component.base.AppFragmentActivity;

public class GuideActivity extends AppFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
