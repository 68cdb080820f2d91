/*
 * Screen for sending balance to another user, identified by phone number. The user types a phone
 * number or picks one through PhoneBookFragment, and the first button looks the account up; on
 * success, the input view gives way to a confirmation view that shows the recipient. The second
 * button checks the amount against the balance passed in at start, and a password dialog then
 * collects the pay password and sends the transfer request. A successful transfer writes the
 * reduced balance to the local user record, posts BalanceChangedEvent and closes the activity.
 */
package com.selronor.passenger.user.amount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selronor.baselib.bus.RxBus;
import com.selronor.baselib.network.NetworkClient;
import com.selronor.commonlibrary.EncryptUtils;
import com.selronor.commonlibrary.database.entity.DBUser;
import com.selronor.commonlibrary.database.entity.UserInfoBean;
import com.selronor.commonlibrary.database.manager.DatabaseManager;
import com.selronor.component.base.BaseFragment;
import com.selronor.component.base.TitleBarFragmentActivity;
import com.selronor.component.dialog.AlertDialog;
import com.selronor.component.dialog.PasswordDialog;
import com.selronor.component.editText.GridPasswordView;
import com.selronor.component.photoselector.loader.ImageLoader;
import com.selronor.component.util.ToastUtils;
import com.selronor.component.views.ClearableEditText;
import com.selronor.passenger.R;
import com.selronor.passenger.api.ApiService;
import com.selronor.passenger.event.BalanceChangedEvent;
import com.selronor.passenger.login.LoginManager;
import com.selronor.passenger.user.bean.ContactBean;
import com.selronor.passenger.util.AppUtils;

public class BringForwardFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout bringForwardLayout;
    private LinearLayout confirmAccountLayout;
    private ClearableEditText otherPhoneEdit;
    private ClearableEditText remarksEdit;
    private ClearableEditText moneyEdit;
    private ImageView otherPicView;
    private TextView otherNicknameText;
    private TextView otherPhoneText;
    /**
     * These fields are filled from the input views when a button is pressed. The password dialog
     * callback reads them later and sends them with the transfer.
     */
    private String toAccount,password;
    private String remarks;
    private double amount;
    /**
     * Balance as text from the start arguments. It is parsed with Double.parseDouble for the limit
     * check and for the new local balance, so it must hold a number.
     */
    private String balance;
    private int passwordLength;
    private DBUser currentUser;

    private String myPhone;

    /**
     * The balance string is passed under user_balance and read back in onViewCreated.
     */
    public static void start(Context context, String balance) {
        Bundle bundle = new Bundle();
        bundle.putString("user_balance",balance);
        context.startActivity(TitleBarFragmentActivity
                .createIntentWithTitle(context, "转  账", bundle, BringForwardFragment.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bringforward;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentUser = LoginManager.getUser(getContext());

        // myPhone is filled asynchronously. Until loadMyPhone runs it is null, and the
        // self-transfer check in onClick then matches no number.
        subscribeWithHandler(() -> loadCurrentUser(), result -> loadMyPhone(result), null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            balance = bundle.getString("user_balance");
        }
        bringForwardLayout = findView(R.id.bringforward_layout);
        confirmAccountLayout = findView(R.id.confirm_account);

        otherPhoneEdit = findView(R.id.other_phone_ed);
        otherPicView = findView(R.id.iv_other_pic);
        otherNicknameText = findView(R.id.other_nickname);
        otherPhoneText = findView(R.id.other_phone_tv);

        remarksEdit = findView(R.id.edit_remarks);
        moneyEdit = findView(R.id.edit_money);

        findView(R.id.btn_bringforward).setOnClickListener(this);
        findView(R.id.btn_bringforward_ok).setOnClickListener(this);
        // Picking a contact starts PhoneBookFragment with request code 1, which onActivityResult
        // checks.
        findView(R.id.iv_phonebook).setOnClickListener(this);

        AppUtils.hideSoftInput(this);
    }

    private DBUser loadCurrentUser() {
        return LoginManager.getUser(getContext());
    }

    private void loadMyPhone(DBUser result) {
        myPhone = result.getPhone();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_phonebook:
                PhoneBookFragment.start(this,1);
                break;
            case R.id.btn_bringforward:
                toAccount = otherPhoneEdit.getText().toString();
                if (TextUtils.isEmpty(toAccount)) {
                    ToastUtils.show("对方账户不能为空", getContext());
                } else if (toAccount.equals(myPhone)) {
                    ToastUtils.show("不能给自己转账", getContext());
                } else {
                   queryAccount(toAccount);
                }
                break;
            case R.id.btn_bringforward_ok:
                remarks = remarksEdit.getText().toString();
                // Read again here, so the transfer goes to whatever text the field holds at
                // confirmation time.
                toAccount = otherPhoneEdit.getText().toString();

                if (TextUtils.isEmpty(moneyEdit.getText().toString())) {
                    ToastUtils.show("转账金额不能为空！", getContext());
                } else {
                    // Text that is no number, such as ".", is read as 0 and refused with zero. Only
                    // amounts above the balance are rejected, so an amount equal to the balance
                    // proceeds.
                    try {
                        amount = Double.parseDouble(moneyEdit.getText().toString());
                    } catch (NumberFormatException e) {
                        amount = 0;
                    }
                    if (amount <= 0) {
                        ToastUtils.show("请输入正确的金额", getContext());
                    } else if (amount > Double.parseDouble(balance)) {
                        ToastUtils.show("转账金额不能大于余额！", getContext());
                    } else {
                        showPasswordDialog();
                    }
                }
                break;
        }

    }

    private void showPasswordDialog() {
        PasswordDialog dialog = new PasswordDialog(getContext());
        dialog.setTitle(R.string.input_password);
        dialog.getPasswordView().setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onPasswordChanged(String psw) {
                if (TextUtils.isEmpty(psw)) {
                    dialog.getUnderline().setBackgroundColor(getResources().getColor(R.color.common_divider_color));
                } else {
                    passwordLength = psw.length();
                    // Highlights one underline for each typed digit and resets the rest; for
                    // example, three digits colour underlines 0 to 2 and clear 3 to 5. Expects the
                    // dialog to expose at least six underlines.
                    for (int i = 0; i <= 5; i++) {
                        if (i <= passwordLength - 1) {
                            dialog.getUnderlines()[i].setBackgroundColor(getResources().getColor(R.color.attendance_time));
                        } else {
                            dialog.getUnderlines()[i].setBackgroundColor(getResources().getColor(R.color.common_divider_color));
                        }
                    }
                }
            }

            @Override
            public void onInputFinished(String psw) {
                // The dialog is dismissed first, and the password is then taken from the dialog
                // itself rather than from psw.
                dialog.dismiss();
                password = dialog.getPassword();
                // The password is read from the dialog and passed through EncryptUtils.encrypt
                // before it is sent.
                transfer(toAccount, amount, EncryptUtils.encrypt(password), remarks);
            }
        });
        dialog.show();

    }


    /**
     * Loading is shown before the request, and each outcome handler dismisses it; the captured
     * amount is handed to onTransferSuccess.
     */
    private void transfer(String to, double amount, String payPassword, String remark) {
        showLoading();
        subscribeResultWithHandler(NetworkClient.getInstance().create(ApiService.class)
                .transfer(to, amount, payPassword, remark), result -> onTransferSuccess(amount, result), e -> onTransferError(e));
    }

    private void onTransferSuccess(double amount, Object result) {
        dismissProgress();
        //更新余额
        currentUser.setBalance(Double.parseDouble(balance)-amount);
        DatabaseManager.getInstance(getContext()).getUserDao().update(currentUser);
        AppUtils.hideSoftInput(this);
        // Other screens that listen for BalanceChangedEvent can refresh their balance.
        RxBus.getInstance().post(new BalanceChangedEvent());
        ToastUtils.show("转账成功",getContext());

        getActivity().finish();
    }


    //查询账号
    private void queryAccount(String phone) {
        showLoading();
        subscribeResultWithHandler(NetworkClient.getInstance().create(ApiService.class)
                .getUserInfo(phone),result -> showAccountInfo(result),e -> onQueryError(e));
    }

    private void showAccountInfo(UserInfoBean result) {
        dismissProgress();
        // The avatar path from the result is appended to a fixed image base address.
        ImageLoader.loadImage(getContext(),"https://cdn.example/passenger/imgs/"+result.pic,otherPicView);
        otherNicknameText.setText(result.nickName);
        otherPhoneText.setText(AppUtils.maskPhone(result.phone));
        // Switches from the account input view to the confirmation view.
        bringForwardLayout.setVisibility(View.GONE);
        confirmAccountLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Any failure of the lookup, network errors included, shows the same not-registered notice.
     */
    private void onQueryError(Throwable e) {
        dismissProgress();
        AlertDialog alertDialog = new AlertDialog(getContext());
            alertDialog.hideTitle();
            alertDialog.setMessage("您好，该用户尚未［注册｜使用］示例应用APP，只有注册用户才能进行转账哦～");
            alertDialog.setPositiveButton(R.string.i_known, null);
            alertDialog.setCancelEnabled(false);
            alertDialog.show();
    }

    public void onTransferError(Throwable e) {
        AppUtils.hideSoftInput(this);
        dismissProgress();
        onError(e);
    }

    /**
     * Results are told apart by resultCode. RESULT_OK from request 1 fills the phone field from
     * the picked ContactBean, and code 2, which PhoneBookFragment sends when picking is cancelled
     * or fails, is ignored. Any other code, such as RESULT_CANCELED, shows the contacts permission
     * tip.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == 1) {
                    ContactBean contactBean = data.getParcelableExtra("extra.contact");
                    otherPhoneEdit.setText(contactBean.phone);
                }
                break;
            case 2:
                break;
            default:
                showPermissionTip();
        }
    }


    private void showPermissionTip() {
        AlertDialog dialog = new AlertDialog(getContext());
        dialog.setTitle(R.string.alert);
        dialog.setMessage("请在“设置-应用管理”选项中允许示例应用访问你的通讯录");
        dialog.setPositiveButton(R.string.ok, view -> dismissDialog(dialog,view));
        dialog.setCancelEnabled(false);
        dialog.show();
    }

    /**
     * Ignores the clicked view and dismisses the dialog only while it is showing.
     */
    private static void dismissDialog(AlertDialog dialog, View view) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
