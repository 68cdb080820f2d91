package com.selronor.component.base;

/**
 * 只为单一fragment
 */
public class SingleTopActivity extends CommonFragmentActivity {
}
