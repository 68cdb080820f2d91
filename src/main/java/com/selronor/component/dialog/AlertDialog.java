/*
 * Builds a dialog layout in code: a vertical white panel holding a title, a hidden message line, a
 * hidden content frame and a row of two equal-width buttons with negative on the left. Setting a
 * message or a content view makes that area visible, and the two are independent, so both can show
 * at once. The constructor labels the buttons cancel and ok with listeners that only dismiss;
 * setNegativeButton and setPositiveButton replace label and listener, and a null listener puts the
 * dismiss behaviour back.
 */
package com.selronor.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selronor.component.R;
import com.selronor.component.util.DensityUtils;

/**
 * A dialog with a title, a message or a content view, and a negative and a positive button. A
 * button without a listener closes the dialog.
 */
public class AlertDialog extends Dialog {

    private final TextView titleView;
    private final TextView messageView;
    private final FrameLayout contentFrame;
    private final Button negativeButton;
    private final Button positiveButton;

    public AlertDialog(Context context) {
        super(context);
        // Removing the platform title has to happen before any content is set, which is why it
        // precedes super.setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = DensityUtils.dp2px(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setMinimumWidth(DensityUtils.dp2px(context, 280));
        root.setBackgroundColor(context.getResources().getColor(R.color.white));
        // Bottom padding is half of the others through integer division, e.g. 48 px on the other
        // sides gives 24 px at the bottom, and an odd value rounds down.
        root.setPadding(padding, padding, padding, padding / 2);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(context.getResources().getColor(R.color.common_dark));
        // Default title text until setTitle replaces it or hideTitle removes it.
        titleView.setText(R.string.alert);
        root.addView(titleView);

        messageView = new TextView(context);
        messageView.setTextColor(context.getResources().getColor(R.color.common_dark));
        messageView.setPadding(0, padding, 0, padding);
        messageView.setVisibility(View.GONE);
        root.addView(messageView);

        contentFrame = new FrameLayout(context);
        contentFrame.setVisibility(View.GONE);
        root.addView(contentFrame);

        LinearLayout buttons = new LinearLayout(context);
        negativeButton = new Button(context);
        negativeButton.setTextColor(context.getResources().getColor(R.color.common_dark));
        // Width 0 with weight 1 on both buttons splits the row evenly whatever the label lengths.
        buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        positiveButton = new Button(context);
        positiveButton.setTextColor(context.getResources().getColor(R.color.common_color));
        buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        // Calls the Dialog method directly because this class overrides setContentView to fill
        // contentFrame; the override here would try to add root into its own child frame.
        super.setContentView(root);

        // Installs the default labels and dismiss-only listeners that callers overwrite later.
        setNegativeButton(R.string.cancel, null);
        setPositiveButton(R.string.ok, null);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void hideTitle() {
        titleView.setVisibility(View.GONE);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the view in the dialog's content area, between the title and the buttons.
     */
    @Override
    public void setContentView(View view) {
        // Only one custom view is kept: a second call replaces the first.
        contentFrame.removeAllViews();
        contentFrame.addView(view);
        contentFrame.setVisibility(View.VISIBLE);
    }

    public void setPositiveButton(int textId, View.OnClickListener listener) {
        setButton(positiveButton, textId, listener);
    }

    public void setNegativeButton(int textId, View.OnClickListener listener) {
        setButton(negativeButton, textId, listener);
    }

    private void setButton(Button button, int textId, View.OnClickListener listener) {
        button.setText(textId);
        // A non-null listener replaces the dismiss behaviour entirely, so it has to call dismiss
        // itself if the dialog should close on that click.
        button.setOnClickListener(listener != null ? listener : v -> dismiss());
    }

    public Button getNegativeButton() {
        return negativeButton;
    }

    public void setNegativeVisible(boolean visible) {
        negativeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Whether back and a touch outside may close the dialog.
     */
    public void setCancelEnabled(boolean enabled) {
        setCancelable(enabled);
    }
}
