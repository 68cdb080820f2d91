package com.selronor.component.pickerview.data;

/**
 * The fields a {@link com.selronor.component.pickerview.PickerDialog} lets the user pick.
 */
public enum Type {
    YEAR_MONTH_DAY
}
