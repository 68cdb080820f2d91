/*
 * Drives a phone-number login in which the user asks for a verification code, enters it and logs
 * in, or opens the registration agreement fetched from server config. Each request goes through a
 * NetworkClient API and is subscribed with the base fragment's helpers, which call onCodeSent,
 * onLoginSuccess or showAgreement on success, and onCodeError when the code or login call fails. A
 * successful login stores the user in the local database while the response passes through the
 * stream. It then hands the user back as the activity result, posts an IdleEvent, saves the token
 * and user to AccountStore, registers push and finishes.
 */
package com.selronor.passenger.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.selronor.baselib.bus.RxBus;
import com.selronor.baselib.network.BaseResponse;
import com.selronor.baselib.network.NetworkClient;
import com.selronor.commonlibrary.account.AccountStore;
import com.selronor.commonlibrary.database.entity.DBUser;
import com.selronor.commonlibrary.database.manager.DatabaseManager;
import com.selronor.commonlibrary.database.util.UserConverter;
import com.selronor.component.base.BaseFragment;
import com.selronor.component.base.CommonFragmentActivity;
import com.selronor.component.util.ToastUtils;
import com.selronor.component.views.ClearableEditText;
import com.selronor.passenger.R;
import com.selronor.passenger.api.MessageApi;
import com.selronor.passenger.api.VerifyCodeApi;
import com.selronor.passenger.event.IdleEvent;
import com.selronor.passenger.login.bean.LoginBean;
import com.selronor.passenger.util.AppUtils;
import com.selronor.passenger.util.VerifyCodeTimer;
import com.selronor.passenger.webkit.WebViewFragment;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

/**
 * Handles clicks for the code, login and registration views itself through onClick, switching on
 * the view id.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {
    // 开始登录界面
    public static void start(Activity activity) {
        activity.startActivity(
                CommonFragmentActivity.createIntent(activity, null, LoginFragment.class));
    }
    private ClearableEditText phoneEdit;
    private ClearableEditText codeEdit;
    private Button getCodeButton;
    private String phone;
    private String code;
    private VerifyCodeTimer countDownTimer;
    /**
     * Use this when the caller needs the outcome: onLoginSuccess sets RESULT_OK with the user
     * under "login_bean", which start() ignores.
     */
    public static void startForResult(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(
                CommonFragmentActivity.createIntent(fragment.getContext(), null, LoginFragment.class),
                requestCode);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the window opens, and pans the window instead of
        // resizing it when the keyboard shows.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        phoneEdit = findView(R.id.edit_phone);
        codeEdit = findView(R.id.edit_code);
        getCodeButton = findView(R.id.btn_get_code);
        getCodeButton.setOnClickListener(this);

        findView(R.id.btn_login).setOnClickListener(this);
        findView(R.id.passenger_reg).setOnClickListener(this);
        // Counts 60 * 1000 ms with a tick every 1000 ms; it is given this fragment and the code
        // button, and only onCodeSent starts it.
        countDownTimer = new VerifyCodeTimer(60 * 1000, 1000, this, getCodeButton);
        AppUtils.hideLoading(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_get_code:
                phone = phoneEdit.getText().toString();
                // TextUtils.isEmpty only rejects null or zero-length text, so a phone field of
                // spaces is still sent to the server.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.show("请输入手机号", getContext());
                    break;
                }else {
                    requestCode(phone);
                }

                break;
            case R.id.btn_login:
                phone = phoneEdit.getText().toString();
                code = codeEdit.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.show("请输入手机号", getContext());
                    break;
                }
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.show("请输入验证码", getContext());
                    break;
                }
                // Phone and code are read at press time, so an edited phone number is sent even if
                // the code was requested for a different one.
                login(LoginFragment.this, phone, code);
                break;
            case R.id.passenger_reg:
                showLoading();
                // Fetches the config value stored under "passenger_reg" and, on success, shows it
                // through showAgreement.
                subscribeResult(NetworkClient.getInstance().get(MessageApi.class).getConfig("passenger_reg"), this::showAgreement);
                break;
        }
    }
    /**
     * agreement must not be null because toString() is called on it; its string form goes to
     * WebViewFragment under the registration title.
     */
    private void showAgreement(Object agreement) {
        dismissProgress();
        WebViewFragment.start(getContext(), "注册协议", agreement.toString());
    }
    private void requestCode(String phone) {
        showLoading();
        subscribeResultWithHandler(NetworkClient.getInstance().get(VerifyCodeApi.class).sendVerifyCode(phone, 1),
                this::onCodeSent, LoginFragment.this::onCodeError);
    }

    /**
     * Reached only when the send call succeeds, so the code button is disabled and the countdown
     * started only after that.
     */
    private void onCodeSent(Object result) {
        getCodeButton.setEnabled(false);
        countDownTimer.start();
        dismissProgress();
        // 开启倒计时
        getCodeButton.setEnabled(false);
        countDownTimer.start();
        AppUtils.hideLoading(this);
        ToastUtils.show("验证码已发送，注意查收！", getContext());

    }
    /**
     * This is also the login error handler. No code went out, so the code button and a running
     * countdown stay as they are.
     */
    public void onCodeError(Throwable throwable) {
        dismissProgress();
        AppUtils.hideLoading(this);
        onError(throwable);
    }

    /**
     * fragment supplies the subscription helper and, in saveUser, the database context; here it is
     * always this fragment. The push token is read from XGPushConfig at call time.
     */
    private void login(BaseFragment fragment, String phone, String code) {
        showLoading();
        fragment.subscribeResultWithHandler(
                NetworkClient.getInstance().get(VerifyCodeApi.class)
                        .login(phone, code, XGPushConfig.getToken(getContext()),1)
                        // store the logged-in user while the response passes through
                        .doOnNext(response -> saveUser(fragment, response)),
                LoginFragment.this::onLoginSuccess, LoginFragment.this::onCodeError);
    }

    /**
     * Called from doOnNext, so it runs before later stream stages get the response. It returns
     * without saving when data is null, when isSuccess() is false or when UserConverter yields
     * null.
     */
    private static void saveUser(BaseFragment fragment, BaseResponse<LoginBean> response) {
        if (response.data == null) {
            return;
        }
        DBUser daoModel = UserConverter.toDBUser(response.data.mUser);
        if (!response.isSuccess() || daoModel == null) {
            return;
        }
        // save user to db

        DatabaseManager.getInstance(fragment.getContext()).getUserDao().insertOrReplace(daoModel);
    }

    /**
     * setResult must run before finish() for the caller of startForResult to receive the user;
     * posting the IdleEvent and saving to AccountStore happen between the two.
     */
    private void onLoginSuccess(LoginBean loginBean) {
        dismissProgress();
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("login_bean", loginBean.mUser);
        data.putExtras(bundle);
        getActivity().setResult(Activity.RESULT_OK, data);

        // 发送用户登录的消息
        RxBus.getInstance().post(new IdleEvent(loginBean.mUser));
        AccountStore.saveToken(getContext(), loginBean.mToken);
        AccountStore.saveUser(getContext(), loginBean.mUser);

        // Push registration takes the session token straight from the response, not from
        // AccountStore.
        XGPushManager.registerPush(getContext(), loginBean.mToken);
        getActivity().finish();
    }
}
