/*
 * Checks the current pay password before a change is allowed. When the grid view reports input
 * finished, the entry is encrypted and sent to verifyPayPassword. On success this screen opens
 * SettingPasswordFragment, which leads on to AgainPasswordFragment; on failure a dialog that
 * cannot be dismissed without a choice offers the forgot-password flow or clearing the grid for
 * another try. Like the other screens in the flow, it finishes when PasswordChangedEvent is
 * posted.
 */
package com.selronor.passenger.user.wallet;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selronor.baselib.network.NetworkClient;
import com.selronor.commonlibrary.EncryptUtils;
import com.selronor.component.base.BaseFragment;
import com.selronor.component.base.TitleBarFragmentActivity;
import com.selronor.component.dialog.PromptDialog;
import com.selronor.component.editText.GridPasswordView;
import com.selronor.component.editText.PasswordType;
import com.selronor.passenger.R;
import com.selronor.passenger.api.ApiService;
import com.selronor.passenger.event.PasswordChangedEvent;

public class ValidatePayPassword extends BaseFragment implements View.OnClickListener, GridPasswordView.OnPasswordChangedListener{
    private int passwordLength;
    private TextView promptText;
    private View box1;
    private View box2;
    private View box3;
    private View box4;
    private View box5;
    private View box6;
    private View[] boxes;
    private GridPasswordView passwordView;
    public String password;

    public static void launch(Context context){
        context.startActivity(TitleBarFragmentActivity.createIntentWithTitle(context, "修改密码", null, ValidatePayPassword.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_pay_password;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        subscribeEvent(PasswordChangedEvent.class, this::onResetEvent);
        promptText = (TextView) view.findViewById(R.id.tv_prompt);
        promptText.setText("请输入支付密码");
        passwordView = (GridPasswordView) view.findViewById(R.id.gpv_passwordType);
        passwordView.setPasswordType(PasswordType.NUMBER);
        passwordView.setOnPasswordChangedListener(this);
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
        if(TextUtils.isEmpty(psw)){
            // Unlike the set and confirm screens, an empty entry resets all six boxes here, not
            // just the first.
            for (View box : boxes) {
                box.setBackgroundColor(getResources().getColor(R.color.common_divider_color));
            }
        }else{
            passwordLength = psw.length();
            // Fills boxes 0 to passwordLength-1 and clears the rest; for example 2 digits fill
            // boxes 0-1.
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
        this.password = passwordView.getPassWord();
        if(!TextUtils.isEmpty(this.password)){
            submitVerifyPassword(EncryptUtils.encrypt(this.password));
        }
    }

    /**
     * 提交输入的密码进行验证
     */
    private void submitVerifyPassword(String password) {
        // Loading is dismissed in whichever of the two handlers runs.
        showLoading();
        subscribeResultWithHandler(
                NetworkClient.getInstance()
                        .create(ApiService.class)
                        .verifyPayPassword(password)
                , this::onVerifySuccess, this::onVerifyError);
    }

    private void onVerifySuccess(Object object){
        dismissProgress();
        // This screen stays open underneath and finishes only through onResetEvent.
        SettingPasswordFragment.launch(getContext());
    }

    public void onVerifyError(Throwable throwable) {
        dismissProgress();
        // The throwable is not inspected, so any failure, including a network error, shows the
        // same wrong-password dialog.
        showErrorDialog(getActivity());
    }

    private void showErrorDialog(Activity act) {
        PromptDialog dialog = new PromptDialog(act);
        // Touching outside the dialog or pressing back does not close it, so the user must choose
        // one of the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setMessage("支付密码错误,请重试");
        dialog.setPositiveButton(R.string.dialog_password, view -> onRetryClicked(dialog, view));
        dialog.setNegativeButton(R.string.dialog_cancel, view -> onCancelClicked(dialog, view));
        dialog.show();
    }

    private void onRetryClicked(PromptDialog dialog, View v) {
        dialog.dismiss();
        // Goes to the forgot flow with type 3, the same type WalletFragment uses for its forgot
        // item, and finishes this screen so the user does not return to it.
        ForgetPasswordFragment.launch(getContext(), 3);
        getActivity().finish();
    }

    private void onCancelClicked(PromptDialog dialog, View v) {
        // Clearing the grid lets a fresh full entry trigger onInputFinished again.
        passwordView.clearPassword();
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {

    }

    private void onResetEvent(PasswordChangedEvent event) {
        getActivity().finish();
    }
}
