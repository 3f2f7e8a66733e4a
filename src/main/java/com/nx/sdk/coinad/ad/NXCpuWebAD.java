/*
 * Shows a local HTML page in a WebView under an overlay that switches between a loading image and
 * a disconnect message. onCreateView turns on JavaScript and DOM storage, keeps every navigation
 * inside the WebView and loads the asset page when a network is present; onResume loads it again
 * or shows the error. The WebViewClient drives the overlay: a page start shows loading, a page
 * finish or any loaded resource hides it, and a received error hides the WebView behind the
 * message. Each intercepted request is also passed to the page's onUrlChange function on the main
 * thread.
 */
package com.nx.sdk.coinad.ad;

import com.ixdazo.app.booster.task.TaskExecutor;
import app.util.DisplayUtil;
import app.util.MiscUtil;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nx.lib.res.R;

import org.json.JSONObject;

public class NXCpuWebAD extends Fragment {
    public static final String TAG = "NXCpuWebAD";
    public ImageView mLoadingImage;
    public TextView mLoadingText;
    public WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.nx_cpu_webad, container, false);
        mLoadingImage = layout.findViewById(R.id.cpu_ad_loading_image);
        mLoadingText = layout.findViewById(R.id.cpu_ad_loading_text);
        mWebView = layout.findViewById(R.id.cpu_webview);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every navigation in this same WebView and returns true so no other app
                // handles it; the history this builds is what onBackPressed walks back.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loading(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loading(false);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // error() hides the WebView, so the loading(false) calls that follow keep the
                // message up until a new page starts.
                error();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // Hides the overlay as soon as any resource loads, which can come before
                // onPageFinished.
                loading(false);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
                // 不能在非UI线程执行的方法中操作webview
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        // pass the url as an escaped string literal so it cannot break out of the call
                        String script = "onUrlChange(" + JSONObject.quote(url) + ")";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            mWebView.evaluateJavascript(script, null);
                        } else {
                            mWebView.loadUrl("javascript:" + script);
                        }
                    }
                };
                // Posted to the main handler. The super call below still returns the default
                // response, so requests are not altered.
                TaskExecutor.mainHandler.post(r);
                return super.shouldInterceptRequest(view, url);
            }
        });
        if (MiscUtil.isNetworkConnected(getContext())) {
            mWebView.loadUrl("file:////android_asset/cpu.html");
        }

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the fragment restarts the page; with no network
        // the error view replaces it.
        if (MiscUtil.isNetworkConnected(getContext())) {
            mWebView.loadUrl("file:////android_asset/cpu.html");
        } else {
            error();
        }
    }

    private void loading(boolean show) {
        // A shown error (the WebView hidden) stays until the next page starts.
        if (!show && mWebView.getVisibility() != View.VISIBLE) {
            return;
        }
        // The loading image is centred at 34x51 dp; error() resizes the same view to 154x58 dp, so
        // each call resets the size.
        RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(getContext(), 34), DisplayUtil.dpToPx(getContext(), 51));
        param1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mLoadingImage.setLayoutParams(param1);
        // Only a page start makes the WebView visible again, and that is what clears a shown
        // error.
        if (show) {
            mWebView.setVisibility(View.VISIBLE);
            mLoadingImage.setImageResource(R.drawable.cpu_loading);
            mLoadingText.setText("加载中...");
        }
        mLoadingImage.setVisibility(show ? View.VISIBLE : View.GONE);
        mLoadingText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void error() {
        RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(getContext(), 154), DisplayUtil.dpToPx(getContext(), 58));
        param1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mLoadingImage.setLayoutParams(param1);
        mWebView.setVisibility(View.GONE);
        mLoadingImage.setImageResource(R.drawable.disconnect);
        mLoadingText.setText("网络信号差，请重试");
        mLoadingImage.setVisibility(View.VISIBLE);
        mLoadingText.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true when the WebView stepped back in its history. False leaves Back to the host,
     * which is also the answer before onCreateView, when there is no WebView.
     */
    public boolean onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else {
            return false;
        }
    }
}
