package com.selronor.component.base;

/**
 * 只为单一fragment
 */
public class SingleTaskTitleActivity extends TitleBarFragmentActivity {
}
