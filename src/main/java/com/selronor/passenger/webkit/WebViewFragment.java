/*
 * start opens a title-bar screen holding this fragment and passes the content in its arguments
 * under "content". When the view is made, the fragment reads that content and either loads it as
 * an address or renders it as HTML.
 */
package com.selronor.passenger.webkit;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.selronor.component.base.BaseFragment;
import com.selronor.component.base.TitleBarFragmentActivity;
import com.selronor.passenger.R;

/**
 * Shows a page under a title bar: content that is a URL is loaded, any other content is shown as
 * HTML text.
 */
public class WebViewFragment extends BaseFragment {

    public static void start(Context context, String title, String content) {
        Bundle args = new Bundle();
        args.putString("content", content);
        context.startActivity(TitleBarFragmentActivity.createIntentWithTitle(context, title, args, WebViewFragment.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_webview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView webView = findView(R.id.webview);
        // A missing argument becomes "", which is not an address, so an empty HTML page is shown.
        String content = getArguments().getString("content", "");
        if (content.startsWith("http://") || content.startsWith("https://")) {
            webView.loadUrl(content);
        } else {
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
    }
}
