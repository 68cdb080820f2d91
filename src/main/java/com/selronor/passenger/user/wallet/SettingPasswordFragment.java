/*
 * First entry of a new pay password, reached after the old one has been verified. The grid view
 * colours digit boxes as digits arrive, and when input finishes the entry is encrypted and handed
 * to AgainPasswordFragment for confirmation. This screen makes no server call itself and stays
 * beneath the confirm screen until PasswordChangedEvent makes it finish.
 */
package com.selronor.passenger.user.wallet;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.selronor.commonlibrary.EncryptUtils;
import com.selronor.component.base.BaseFragment;
import com.selronor.component.base.TitleBarFragmentActivity;
import com.selronor.component.editText.GridPasswordView;
import com.selronor.component.editText.PasswordType;
import com.selronor.passenger.R;
import com.selronor.passenger.event.PasswordChangedEvent;

public class SettingPasswordFragment extends BaseFragment implements View.OnClickListener, GridPasswordView.OnPasswordChangedListener{
    private int passwordLength;
    private View box1;
    private View box2;
    private View box3;
    private View box4;
    private View box5;
    private View box6;
    private View[] boxes;
    private GridPasswordView passwordView;
    /**
     * Plain-text first entry; only its encrypted form is passed to the next screen.
     */
    public String password;

    public static void launch(Context context){
        context.startActivity(TitleBarFragmentActivity.createIntentWithTitle(context, "设置密码", null, SettingPasswordFragment.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_pay_password;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this subscription the screen would remain in the back stack after the confirmed
        // password is saved.
        subscribeEvent(PasswordChangedEvent.class, this::onResetEvent);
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
            box1.setBackgroundColor(getResources().getColor(R.color.common_divider_color));
        }else{
            passwordLength = psw.length();
            // Same box colouring as the other pay-password screens; for example a length of 4
            // fills boxes 0-3 and resets boxes 4-5.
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
        // Each finished entry opens a new confirm screen with the encrypted value, which
        // AgainPasswordFragment compares with its own encrypted second entry.
        if(!TextUtils.isEmpty(this.password)){
            AgainPasswordFragment.launchSetPassword(getContext(), EncryptUtils.encrypt(this.password));
        }
    }

    @Override
    public void onClick(View v) {

    }

    private void onResetEvent(PasswordChangedEvent event) {
        // Finishes when the confirmed password has been saved.
        getActivity().finish();
    }
}
