/*
 * Shows a URL in a plain WebView with a no-connection view and no pull-to-refresh. The URL comes
 * from the newInstance arguments or the saved state under EXTRA_URL. openUrl loads it only when
 * checkCanDoNetworkOperation reports connectivity; otherwise it hides the WebView and shows the
 * no-internet view. onNetworkChange loads the same URL again when connectivity returns.
 */
package com.zennetia.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennetia.R;
import com.zennetia.utils.Utils;

public class WebFragmentMap extends BaseFragment {

    private WebView mWebView;
    private View mViewNoInternet;
    private String mUrl;

    public static WebFragmentMap newInstance(@NonNull String url) {
        WebFragmentMap fragment = new WebFragmentMap();
        Bundle bundle = new Bundle(1);
        bundle.putString("EXTRA_URL", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_web_map;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("EXTRA_URL", mUrl);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUrl = Utils.getString(getArgs(savedInstanceState), "EXTRA_URL");
        mViewNoInternet = view.findViewById(R.id.no_internet);
        mWebView = view.findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links open inside this WebView instead of being handed to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        openUrl(mUrl);
    }

    public void openUrl(@NonNull String url) {
        mUrl = url;
        if (mWebView != null) {
            boolean canDoNetworkOperation = checkCanDoNetworkOperation();
            // Here the WebView itself is hidden, because there is no refresh container around it.
            Utils.changeVisibility(mWebView, canDoNetworkOperation ? View.VISIBLE : View.INVISIBLE);
            Utils.changeVisibility(mViewNoInternet, !canDoNetworkOperation ? View.VISIBLE : View.INVISIBLE);
            if (canDoNetworkOperation) {
                // Clearing the history first drops back navigation into pages from an earlier URL.
                mWebView.clearHistory();
                mWebView.loadUrl(url);
            }
            Log.i(mUrl, "URLOpen");
        }

    }

    @Override
    public void onNetworkChange(boolean canDoNetworkOperations) {
        super.onNetworkChange(canDoNetworkOperations);
        // Sets the same visibilities openUrl sets, then reloads mUrl from the start on reconnect.
        mViewNoInternet.setVisibility(canDoNetworkOperations ? View.INVISIBLE : View.VISIBLE);
        mWebView.setVisibility(canDoNetworkOperations ? View.VISIBLE : View.INVISIBLE);
        if (canDoNetworkOperations) {
            openUrl(mUrl);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        // Resumes the WebView before super, then checks connectivity again.
        mWebView.onResume();
        super.onResume();
        checkCanDoNetworkOperation(true);
    }
}
