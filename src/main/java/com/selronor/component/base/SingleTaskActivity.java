/*
 * Adds no behavior to the single-fragment host it extends.
 */
package com.selronor.component.base;

public class SingleTaskActivity extends CommonFragmentActivity {
}
