package com.selronor.component.dialog;

import android.content.Context;

/**
 * An {@link AlertDialog} without a title: a message and two buttons.
 */
public class PromptDialog extends AlertDialog {

    public PromptDialog(Context context) {
        super(context);
        hideTitle();
    }
}
