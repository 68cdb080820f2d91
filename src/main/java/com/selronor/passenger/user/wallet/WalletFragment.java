/*
 * Pay settings menu that shows either a set-password item or the modify and forget items,
 * depending on whether the locally stored user has a pay password. The set and forget items both
 * open ForgetPasswordFragment, with code types 2 and 3, and the modify item opens
 * ValidatePayPassword. The screen listens for PasswordChangedEvent and re-reads the user, so the
 * items switch after a set or reset without reopening the screen.
 */
package com.selronor.passenger.user.wallet;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.selronor.commonlibrary.database.entity.DBUser;
import com.selronor.component.base.BaseFragment;
import com.selronor.component.base.TitleBarFragmentActivity;
import com.selronor.component.views.CommonListItemView;
import com.selronor.passenger.R;
import com.selronor.passenger.event.PasswordChangedEvent;
import com.selronor.passenger.login.LoginManager;

public class WalletFragment extends BaseFragment implements View.OnClickListener{
    private CommonListItemView setPasswordItem;
    private CommonListItemView modifyPasswordItem;
    private CommonListItemView forgetPasswordItem;

    public static void launch(Context context){
        context.startActivity(TitleBarFragmentActivity.createIntentWithTitle(context, "支付设置", null, WalletFragment.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wallet;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the soft-input mode to the host activity's window before the view exists.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        subscribeEvent(PasswordChangedEvent.class, this::onResetEvent);
        setPasswordItem = findView(R.id.setting_pay_password);
        modifyPasswordItem = findView(R.id.modify_pay_password);
        forgetPasswordItem = findView(R.id.forget_pay_password);
        // Visibility is filled in asynchronously from the stored user; all three items are found
        // before this call because updatePasswordItems touches each of them.
        refreshPasswordItems();
        setPasswordItem.setOnClickListener(this);
        modifyPasswordItem.setOnClickListener(this);
        forgetPasswordItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_pay_password:
                // The set item also goes through code verification first, using type 2 instead of
                // the forgot item's 3.
                ForgetPasswordFragment.launch(getContext(), 2);
                break;
            case R.id.modify_pay_password:
                ValidatePayPassword.launch(getContext());
                break;
            case R.id.forget_pay_password:
                ForgetPasswordFragment.launch(getContext(), 3);
                break;
            default:
                break;
        }
    }

    private void onResetEvent(PasswordChangedEvent event) {
         // Re-queries instead of trusting the event, because the event carries no data.
         refreshPasswordItems();
    }

    private void refreshPasswordItems() {
        // Reads the user through subscribeWithHandler and passes the result to
        // updatePasswordItems; this runs at view creation and after each event.
        subscribeWithHandler(this::getCurrentUser, this::updatePasswordItems, null);
    }

    private DBUser getCurrentUser() {
        return LoginManager.getUser(getContext());
    }

    private void updatePasswordItems(DBUser user) {
        // Any non-empty stored value counts as set; AgainPasswordFragment writes the encrypted
        // password into this field on success, so after a first set the menu switches to modify
        // and forget.
        if(!TextUtils.isEmpty(user.getPayPassword())) {
            setPasswordItem.setVisibility(View.GONE);
            modifyPasswordItem.setVisibility(View.VISIBLE);
            forgetPasswordItem.setVisibility(View.VISIBLE);
        }else {
            modifyPasswordItem.setVisibility(View.GONE);
            forgetPasswordItem.setVisibility(View.GONE);
            setPasswordItem.setVisibility(View.VISIBLE);
        }
    }
}
