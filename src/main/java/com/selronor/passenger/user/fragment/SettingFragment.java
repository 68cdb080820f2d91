/*
 * Settings screen hosted in a title-bar activity, with rows for a ride guide, contact details,
 * feedback, an update check and logout. Every row's tap arrives in one onClick. That method either
 * opens another screen directly or first fetches data through NetworkClient and opens the screen
 * from the result callback. Logout runs as a chain: a confirmation dialog, a server request, then
 * a LogoutEvent on RxBus, local logout through LoginManager and closing the activity. The guide
 * and logout paths call showLoading before their request and dismissProgress in the success
 * callback.
 */
package com.selronor.passenger.user.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.selronor.baselib.bus.RxBus;
import com.selronor.baselib.network.NetworkClient;
import com.selronor.baselib.util.AppUtil;
import com.selronor.commonlibrary.UpdateManager;
import com.selronor.component.base.BaseFragment;
import com.selronor.component.base.TitleBarFragmentActivity;
import com.selronor.component.dialog.AlertDialog;
import com.selronor.component.util.ToastUtils;
import com.selronor.component.views.CommonListItemView;
import com.selronor.passenger.R;
import com.selronor.passenger.api.MessageApi;
import com.selronor.passenger.api.VerifyCodeApi;
import com.selronor.passenger.event.LogoutEvent;
import com.selronor.passenger.login.LoginManager;
import com.selronor.passenger.user.bean.ContactUsBean;
import com.selronor.passenger.webkit.WebViewFragment;

public class SettingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Version row. Its right-hand text is the app's version name with a "v" prefix, so a version
     * name of 1.2.0 shows as v1.2.0. The same row is the click target for the update check.
     */
    private CommonListItemView versionUpdateItem;

    /**
     * 设置界面
     *
     * @param context the context
     */
    public static void start(Context context) {
        // The host activity is given the title text and this fragment class, so callers only need
        // a Context to open the screen.
        context.startActivity(TitleBarFragmentActivity.createIntentWithTitle(context, "设   置", null, SettingFragment.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Found once and kept in a field, because its right text is filled here and the same view
        // is registered for clicks below.
        versionUpdateItem = findView(R.id.version_update);
        versionUpdateItem.setRightText("v" + AppUtil.getVersionName(getActivity()));
        findView(R.id.ride_guide).setOnClickListener(this);
        findView(R.id.item_contact_us).setOnClickListener(this);
        findView(R.id.item_evaluate).setOnClickListener(this);
        findView(R.id.btn_login_out).setOnClickListener(this);
        findView(R.id.version_update).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case id must match a view given this listener in onViewCreated; an id without a
        // case does nothing.
        switch (v.getId()) {
            case R.id.ride_guide:
                // The guide content is looked up by its config key and shown in a web page titled
                // with the second argument.
                loadAndOpenPage("passenger_guide", "乘车指南");
                break;

            case R.id.item_contact_us:
                // Contact data is fetched first, with request argument 0. openContactUs receives
                // the parsed ContactUsBean and opens the contact screen with it. No error handler
                // is passed.
                subscribeResultWithHandler(
                        NetworkClient.getInstance().create(MessageApi.class).getContactUs(0),
                        this::openContactUs,
                        null
                );
                break;

            case R.id.item_evaluate:
                ProposalFragment.start(getContext());
                break;

            case R.id.version_update:
                checkUpdate();
                break;

            case R.id.btn_login_out:
                showLogoutDialog();
                break;
        }

    }

    /**
     * Only reached from the contact request's success callback, so the bean it forwards comes from
     * the server response.
     */
    private void openContactUs(ContactUsBean contactUsBean) {
        ContactUsFragment.start(getContext(), contactUsBean);
    }

    private void checkUpdate() {
        UpdateManager.checkUpdate();
    }

    private void showLogoutDialog() {
        AlertDialog dialog = new AlertDialog(getActivity());
        dialog.setTitle(R.string.alert);
        dialog.setMessage("您确定要退出登录吗？");
        // Both buttons dismiss the dialog themselves; only the positive one goes on to
        // requestLogout.
        dialog.setPositiveButton(R.string.ok, v -> onLogoutConfirmed(dialog, v));
        dialog.setNegativeButton(R.string.cancel, v -> onLogoutCancelled(dialog, v));
        dialog.show();
    }

    /**
     * The dialog closes first, then requestLogout sends the logout request to the server.
     */
    private void onLogoutConfirmed(AlertDialog dialog, View v) {
        dialog.dismiss();
        requestLogout();
    }

    private static void onLogoutCancelled(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /*请求退出登录*/
    private void requestLogout() {
        // The progress indicator is dismissed in onLogoutSuccess; a failed request goes to onError
        // with the throwable instead.
        showLoading();
        subscribeResultWithHandler(
                NetworkClient.getInstance().create(VerifyCodeApi.class).logout(0),
                this::onLogoutSuccess,
                this::onError
        );
    }

    private void onLogoutSuccess(Object result) {
        dismissProgress();
        // Subscribers to LogoutEvent are notified before LoginManager clears the local login state
        // and before the activity is finished.
        RxBus.getInstance().post(new LogoutEvent());
        LoginManager.logout(getContext());
        getActivity().finish();
        ToastUtils.show("退出成功！", getContext());
    }

    private void loadAndOpenPage(String key, String pageTitle) {
        showLoading();
        // The server's value for the given key reaches showWebPage, which hides the progress
        // indicator and opens the web page.
        subscribeResult(
                NetworkClient.getInstance().create(MessageApi.class).getConfig(key),
                result -> showWebPage(pageTitle, result)
        );
    }

    private void showWebPage(String pageTitle, Object content) {
        dismissProgress();
        // The content is turned into a string with toString, so the page shows whatever the server
        // returned for that key.
        WebViewFragment.start(getContext(), pageTitle, content.toString());
    }

}
