/*
 * Second step for setting or resetting a pay password: it shows the logged-in user's formatted
 * phone, requests a verification code for that phone, and allows Next once the typed code has at
 * least six characters. The code type given at launch is used for the send request and is also
 * passed to AgainPasswordFragment in forgot mode, which performs the actual reset. A 60-second
 * VerifyCodeTimer starts after a successful send, and the screen finishes itself when
 * PasswordChangedEvent arrives.
 */
package com.selronor.passenger.user.wallet;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selronor.baselib.network.NetworkClient;
import com.selronor.commonlibrary.database.entity.DBUser;
import com.selronor.commonlibrary.database.util.UserFormatter;
import com.selronor.component.base.BaseFragment;
import com.selronor.component.base.TitleBarFragmentActivity;
import com.selronor.component.util.ToastUtils;
import com.selronor.component.views.ClearableEditText;
import com.selronor.passenger.R;
import com.selronor.passenger.api.VerifyCodeApi;
import com.selronor.passenger.event.PasswordChangedEvent;
import com.selronor.passenger.login.LoginManager;
import com.selronor.passenger.util.AppUtils;
import com.selronor.passenger.util.VerifyCodeTimer;

public class ForgetPasswordFragment extends BaseFragment implements TextWatcher, View.OnClickListener{

    private TextView phoneHint;
    private ClearableEditText codeInput;
    private Button nextButton;
    /**
     * Filled by showHint once the user query completes; sendVerifyCode uses whatever value this
     * field holds at click time.
     */
    private String phone;
    private VerifyCodeTimer countDownTimer;
    private Button getCodeButton;
    private int verifyCodeType;

    public static void launch(Context context, int verifyCodeType){
        Bundle args = new Bundle();
        args.putInt("VerifyCode_Type",verifyCodeType);
        context.startActivity(TitleBarFragmentActivity.createIntentWithTitle(context, "忘记密码", args, ForgetPasswordFragment.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_forget_pay_password;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subscribed so that this screen closes when AgainPasswordFragment posts the event after a
        // successful save.
        subscribeEvent(PasswordChangedEvent.class, this::onResetEvent);
        verifyCodeType = getArguments().getInt("VerifyCode_Type");
        phoneHint = (TextView) view.findViewById(R.id.tishi_phone);
        // Loads the current user through subscribeWithHandler, then showHint sets both the hint
        // text and the phone field from the result.
        subscribeWithHandler(this::getCurrentUser, this::showHint, null);
        codeInput = (ClearableEditText) view.findViewById(R.id.edit_code);
        getCodeButton = (Button) view.findViewById(R.id.btn_get_code);
        getCodeButton.setOnClickListener(this);
        nextButton = (Button) view.findViewById(R.id.btn_next);
        codeInput.addTextChangedListener(this);
        nextButton.setOnClickListener(this);
        nextButton.setClickable(false);
        nextButton.setEnabled(false);
        // A total of 60,000 ms with 1,000 ms ticks gives 60 ticks; the timer is started only in
        // onVerifyCodeSent.
        countDownTimer = new VerifyCodeTimer(60  * 1000, 1000, this, getCodeButton);
        AppUtils.hideSoftInput(this);
    }

    private DBUser getCurrentUser() {
        return LoginManager.getUser(getContext());
    }

    private void showHint(DBUser user) {
        phoneHint.setText("请输入" + UserFormatter.formatPhone(user) + "收到的验证码");
        phone = user.getPhone();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_code:
                sendVerifyCode(phone);
                break;
            case R.id.btn_next:
                // The code is not checked here; it goes to AgainPasswordFragment, where it is sent
                // with the reset request together with the type and the new password.
                AgainPasswordFragment.launchWithVerifyCode(getContext(), codeInput.getText().toString(), verifyCodeType,true);
                break;
        }
    }

    /**
     * 验证码
     */
    private void sendVerifyCode(String phone) {
        showLoading();
        subscribeResultWithHandler(
                NetworkClient.getInstance()
                        .create(VerifyCodeApi.class)
                        .sendVerifyCode(phone, verifyCodeType)
                , this::onVerifyCodeSent, this::onSendError);
    }

    private void onVerifyCodeSent(Object object){
        dismissProgress();
        // The countdown and the disabled button follow a successful send only; a failed send
        // leaves the timer untouched.
        countDownTimer.start();
        getCodeButton.setEnabled(false);
        ToastUtils.show("验证码已发送，注意查收！", getContext());
    }

    private void onSendError(Throwable throwable){
        dismissProgress();
        // Re-enabled on failure so that a new code can be requested at once.
        getCodeButton.setEnabled(true);
        AppUtils.hideSoftInput(this);
        onError(throwable);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String verificationCode = codeInput.getText().toString();
        // Needs six or more characters, so "12345" keeps Next disabled and "123456" enables it.
        boolean match = !TextUtils.isEmpty(verificationCode) && verificationCode.length() > 5;
        nextButton.setEnabled(match);
        nextButton.setClickable(match);
    }

    private void onResetEvent(PasswordChangedEvent event) {
        // Closes this screen once the reset or set has been saved.
        getActivity().finish();
    }
}
