/*
 * Collects a six-digit numeric pay password and submits it, in one of two modes set by the launch
 * arguments. In confirm mode, started by launchSetPassword with an already encrypted first entry,
 * the new entry is encrypted and compared with that value before setPayPassword is called. In
 * forgot mode, started by launchWithVerifyCode, the entry is sent to resetPayPassword with the
 * user's phone, the verification code and its type, and nothing is compared. On success either
 * path stores the encrypted password on the local DBUser, saves it, posts PasswordChangedEvent and
 * finishes the activity, while the GridPasswordView callbacks drive the box colours and the submit
 * button state.
 */
package com.selronor.passenger.user.wallet;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selronor.baselib.bus.RxBus;
import com.selronor.baselib.network.NetworkClient;
import com.selronor.commonlibrary.EncryptUtils;
import com.selronor.commonlibrary.database.entity.DBUser;
import com.selronor.commonlibrary.database.entity.UserInfoBean;
import com.selronor.commonlibrary.database.manager.DatabaseManager;
import com.selronor.commonlibrary.user.UserInfoHelper;
import com.selronor.component.base.BaseFragment;
import com.selronor.component.base.TitleBarFragmentActivity;
import com.selronor.component.editText.GridPasswordView;
import com.selronor.component.editText.PasswordType;
import com.selronor.component.util.ToastUtils;
import com.selronor.passenger.R;
import com.selronor.passenger.api.ApiService;
import com.selronor.passenger.event.PasswordChangedEvent;
import com.selronor.passenger.login.LoginManager;
import com.selronor.passenger.util.AppUtils;

public class AgainPasswordFragment extends BaseFragment implements View.OnClickListener, GridPasswordView.OnPasswordChangedListener {
    /**
     * Number of digits typed so far, set by onPasswordChanged and used only to decide which boxes
     * are coloured.
     */
    private int passwordLength;
    private Button submitButton;
    private TextView promptText;
    private View box1;
    private View box2;
    private View box3;
    private View box4;
    private View box5;
    private View box6;
    /**
     * The six digit boxes in display order, so boxes[i] shows whether digit i has been entered;
     * filled by findBoxes.
     */
    private View[] boxes;
    private GridPasswordView passwordView;
    /**
     * Plain-text entry read from the grid view when input finishes; it is encrypted only at submit
     * time.
     */
    public String password;
    /**
     * Encrypted first entry passed in by launchSetPassword; it stays null in forgot mode, where
     * onClick never reads it.
     */
    private String originalPassword;
    private boolean isForget;
    private String verificationCode;
    private UserInfoBean userInfo;
    private DBUser dbUser;
    /**
     * Code type passed through from ForgetPasswordFragment and sent with the reset request; getInt
     * yields 0 when the launch did not set it.
     */
    private int verifyCodeType;

    /**
     * Starts confirm mode; psw must already be encrypted, because onClick compares it against
     * EncryptUtils.encrypt of the second entry.
     */
    public static void launchSetPassword(Context context, String psw){
        Bundle args = new Bundle();
        args.putString("pay_password", psw);
        context.startActivity(TitleBarFragmentActivity.createIntentWithTitle(context, "设置密码", args, AgainPasswordFragment.class));
    }

    /**
     * Starts forgot mode with the code typed on the previous screen; isForget true makes onClick
     * take the reset path.
     */
    public static void launchWithVerifyCode(Context context, String verifyCode, int verifyType, boolean isForget) {
        Bundle args = new Bundle();
        args.putString("verificationcode", verifyCode);
        args.putBoolean("is_forget", isForget);
        args.putInt("VerifyCode_Type", verifyType);
        context.startActivity(TitleBarFragmentActivity.createIntentWithTitle(context, "设置密码", args, AgainPasswordFragment.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_pay_password;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // userInfo supplies the phone for the reset request, and dbUser is the local record that
        // is updated and saved after either request succeeds.
        userInfo = UserInfoHelper.getUserInfo(getContext());
        dbUser = LoginManager.getUser(getActivity());
        verifyCodeType = getArguments().getInt("VerifyCode_Type");
        Bundle args = getArguments();
        if(args != null){
            originalPassword = args.getString("pay_password");
            // getBoolean defaults to false, so a launchSetPassword start, which sets no is_forget,
            // runs in confirm mode.
            isForget = args.getBoolean("is_forget");
            verificationCode = args.getString("verificationcode");
        }
        promptText = findView(R.id.tv_prompt);
        if(isForget){
            promptText.setText("请输入密码");
        }else{
            promptText.setText("请再次输入密码");
        }
        view.findViewById(R.id.layout_commint).setVisibility(View.VISIBLE);
        submitButton = (Button) view.findViewById(R.id.btn_commint);
        submitButton.setOnClickListener(this);
        // Submit starts disabled; onInputFinished turns it on once the grid reports a finished
        // entry.
        submitButton.setClickable(false);
        submitButton.setEnabled(false);
        passwordView = (GridPasswordView) view.findViewById(R.id.gpv_passwordType);
        passwordView.setPasswordType(PasswordType.NUMBER);
        passwordView.setOnPasswordChangedListener(this);
        AppUtils.hideSoftInput(this);
        findBoxes(view);
    }

    private void findBoxes(View view) {
        box1 = view.findViewById(R.id.ll_d1);
        box2 = view.findViewById(R.id.ll_d2);
        box3 = view.findViewById(R.id.ll_d3);
        box4 = view.findViewById(R.id.ll_d4);
        box5 = view.findViewById(R.id.ll_d5);
        box6 = view.findViewById(R.id.ll_d6);
        boxes = new View[]{box1, box2, box3, box4, box5, box6};
    }

    @Override
    public void onPasswordChanged(String psw) {
        // Off until onInputFinished, which follows for a complete entry, turns it on again.
        submitButton.setEnabled(false);
        if(TextUtils.isEmpty(psw)){
            box1.setBackgroundColor(getResources().getColor(R.color.common_divider_color));
        }else{
            passwordLength = psw.length();
            // Boxes 0 to passwordLength-1 get the filled colour and the rest the divider colour;
            // for example "123" fills boxes 0-2 and clears boxes 3-5.
            for (int i = 0; i <= 5; i++) {
                if(i <= passwordLength -1){
                    boxes[i].setBackgroundColor(getResources().getColor(R.color.attendance_time));
                }else{
                    boxes[i].setBackgroundColor(getResources().getColor(R.color.common_divider_color));
                }
            }
        }
    }

    @Override
    public void onInputFinished(String password) {
        // The password is read back from the view rather than from the callback argument.
        this.password = passwordView.getPassWord();
        boolean hasPassword = !TextUtils.isEmpty(this.password);
        submitButton.setClickable(true);
        submitButton.setEnabled(hasPassword);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_commint:
                if(isForget){
                    // userInfo.phone identifies the account for the reset; the verification code
                    // is forwarded unchanged from the previous screen.
                    submitPayPassword(userInfo.phone, verificationCode, EncryptUtils.encrypt(password));
                }else{
                    // Both sides are encrypted, so a match depends on EncryptUtils.encrypt giving
                    // the same output for the same digits; on a mismatch only a toast is shown and
                    // no request is made.
                    if(EncryptUtils.encrypt(password).equals(originalPassword)) {
                        submitSetPayPassword(EncryptUtils.encrypt(password));
                    }else{
                        ToastUtils.show("两次输入不一致", getContext());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 提交重置的密码
     */
    private void submitPayPassword(String phone, String verifyCode, String password) {
        // The loading indicator shown here is dismissed either in the success lambda or in
        // onSubmitError.
        showLoading();
        subscribeResultWithHandler(
                NetworkClient.getInstance()
                        .create(ApiService.class)
                        .resetPayPassword(phone, verifyCode, verifyCodeType, password)
                , object -> {
                    dismissProgress();
                    AppUtils.hideSoftInput(this);
                    // Saves the same encrypted string that was sent, and WalletFragment later
                    // checks this field to decide which menu items to show.
                    dbUser.setPayPassword(password);
                    DatabaseManager.getInstance(getContext()).getUserDao().save(dbUser);
                    // ForgetPasswordFragment, SettingPasswordFragment and ValidatePayPassword
                    // finish on this event and WalletFragment refreshes, which closes every screen
                    // of the flow left in the back stack.
                    RxBus.getInstance().post(new PasswordChangedEvent());
                    ToastUtils.show("设置成功", getContext());
                    getActivity().finish();
                }, this::onSubmitError);
    }

    /**
     * 提交密码
     */
    private void submitSetPayPassword(String psw) {
        showLoading();
        subscribeResultWithHandler(
                NetworkClient.getInstance()
                        .create(ApiService.class)
                        .setPayPassword(psw)
                , object -> {
                    dismissProgress();
                    AppUtils.hideSoftInput(this);
                    dbUser.setPayPassword(psw);
                    DatabaseManager.getInstance(getContext()).getUserDao().save(dbUser);
                    RxBus.getInstance().post(new PasswordChangedEvent());
                    ToastUtils.show("设置成功", getContext());
                    getActivity().finish();
                }, this::onSubmitError);
    }

    /**
     * Shared failure handler for both requests: it clears loading and the keyboard, then passes
     * the error to BaseFragment's onError, and the screen stays open.
     */
    public void onSubmitError(Throwable throwable) {
        dismissProgress();
        AppUtils.hideSoftInput(this);
        onError(throwable);
    }
}
