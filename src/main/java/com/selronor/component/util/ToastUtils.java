package com.selronor.component.util;

import android.content.Context;
import android.widget.Toast;

import com.selronor.component.bean.TaskException;

/**
 * Short toasts.
 */
public class ToastUtils {

    /**
     * Shows the text and returns the toast, so the caller can cancel it.
     */
    public static Toast show(String text, Context context) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }

    /**
     * Shows the error: the description of a {@link TaskException}, else the message.
     */
    public static void showError(Throwable e, Context context) {
        show(e instanceof TaskException ? ((TaskException) e).desc : e.getMessage(), context);
    }
}
