package com.selronor.component.editText;

import android.text.InputType;

/**
 * What a {@link GridPasswordView} accepts, as an input type.
 */
public enum PasswordType {
    NUMBER(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

    final int inputType;

    PasswordType(int inputType) {
        this.inputType = inputType;
    }
}
