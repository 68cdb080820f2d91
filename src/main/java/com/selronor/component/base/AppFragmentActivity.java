package com.selronor.component.base;

/**
 * Base of the app's own fragment hosts (home, guide).
 */
public class AppFragmentActivity extends BaseFragmentActivity {
}
