/*
 * Shows one text field for editing a single value and hands the value back to the calling
 * activity. Arguments can preset the text, a description line, the input type and a maximum
 * length. The title bar's Save action checks the trimmed text and, if it is non-empty, finishes
 * with RESULT_OK and the text under extra.content. Back hides the keyboard and finishes without
 * setting a result.
 */
package com.selronor.component.ptr.pulltorefresh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selronor.component.R;
import com.selronor.component.base.BackPressHandler;
import com.selronor.component.base.BaseFragment;
import com.selronor.component.util.ToastUtils;
import com.selronor.component.utils.KeyboardUtils;

public class SingleEditorFragment extends BaseFragment implements View.OnClickListener, BackPressHandler {
    private EditText editText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_single_editor, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getTitleBar().setRightText(R.string.save, this);
        editText = (EditText) view.findViewById(R.id.et_content);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Preset text puts the cursor after its last character, so typing continues at the
            // end.
            String text = bundle.getString("extra.placeholder", null);
            if (!TextUtils.isEmpty(text)) {
                editText.setText(text);
                editText.setSelection(text.length());
            }

            String desc = bundle.getString("extra.desc", null);
            // The description line is shown whenever the key is present, even for an empty string.
            if (desc != null) {
                TextView tvDesc = (TextView) view.findViewById(R.id.tv_desc);
                tvDesc.setVisibility(View.VISIBLE);
                tvDesc.setText(desc);
            }

            // containsKey is checked because getInt returns 0 for a missing key, which would
            // overwrite the input type from XML.
            if (bundle.containsKey("extra.input")) {
                int input = bundle.getInt("extra.input");
                editText.setInputType(input);
            }

            // This LengthFilter replaces every existing filter on the field; for example,
            // extra.length 20 stops input at 20 characters.
            if (bundle.containsKey("extra.length")) {
                int inputLength = bundle.getInt("extra.length");
                InputFilter[] filters = {new InputFilter.LengthFilter(inputLength)};
                editText.setFilters(filters);
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Trimmed, so input of only spaces counts as empty and shows a hint built from the title
        // bar's title.
        String content = editText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(getString(R.string.common_empty_hint, getTitleBar().getTitle()), getActivity());
            return;
        }

        // The keyboard is hidden before the activity finishes, so it does not stay on screen.
        KeyboardUtils.hideKeyboard(getActivity());

        //处理返回内容
        Intent intent = new Intent();
        intent.putExtra("extra.content", content);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public boolean handleBackPressed() {
        // Returns true to mark the back press handled; no result is set, so the caller sees the
        // default canceled result.
        KeyboardUtils.hideKeyboard(getActivity());
        getActivity().finish();
        return true;
    }
}
