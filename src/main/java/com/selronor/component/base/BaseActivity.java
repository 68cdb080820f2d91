package com.selronor.component.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's plain activities.
 */
public class BaseActivity extends AppCompatActivity {
}
