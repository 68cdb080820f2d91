package com.selronor.component.base;

/**
 * Gets the back press first. Returning true consumes it.
 */
public interface BackPressHandler {
    boolean handleBackPressed();
}
