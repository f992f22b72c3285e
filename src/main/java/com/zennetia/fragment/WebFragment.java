/*
 * Shows a web page in a WebView with pull-to-refresh and a no-connection view. The URL comes from
 * the newInstance arguments or the saved state under EXTRA_URL. openUrl loads it only when
 * checkCanDoNetworkOperation reports connectivity; otherwise it swaps the refresh container for
 * the no-internet view. onNetworkChange loads the same URL again when the connection returns, and
 * onBackPressed steps back through the WebView history before letting the host handle back. A
 * scroll listener keeps pull-to-refresh enabled only while the page is at the top, and onCleanUp
 * removes that listener and releases the WebView.
 */
package com.zennetia.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zennetia.R;
import com.zennetia.interfaces.OnBackPressListener;
import com.zennetia.utils.CleanUtils;
import com.zennetia.utils.UiUtils;
import com.zennetia.utils.Utils;
import com.zennetia.utils.WebClient;

public class WebFragment extends BaseFragment implements OnBackPressListener, SwipeRefreshLayout.OnRefreshListener {

    private WebView mWebView;
    private SwipeRefreshLayout mRefreshLayout;
    private View mViewNoInternet;
    private String mUrl;
    /**
     * Kept as a field so that onCleanUp can remove the same listener instance it registered.
     */
    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener;

    public static WebFragment newInstance(@NonNull String url) {
        WebFragment fragment = new WebFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString("EXTRA_URL", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_web;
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
        mRefreshLayout = view.findViewById(R.id.swipe_container);
        mRefreshLayout.setOnRefreshListener(this);


        ProgressBar progressBar = view.findViewById(R.id.progress);
        UiUtils.setColors(mRefreshLayout);
        // Pull-to-refresh is only enabled while the page is scrolled to the top
        mOnScrollChangedListener = () -> {
            // For example, at scrollY 0 the swipe is enabled. After the page has scrolled down 200
            // pixels it is disabled, so a downward drag scrolls the page instead of reloading it.
            mRefreshLayout.setEnabled(mWebView.getScrollY() == 0);
        };
        if (mRefreshLayout != null && mRefreshLayout.getViewTreeObserver() != null) {
            mRefreshLayout.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);
        }

        mWebView.setWebViewClient(new WebClient(mRefreshLayout, progressBar));
        openUrl(mUrl);
        Log.i(mUrl, "URLFragment");


    }


    public void openUrl(@NonNull String url) {
        mUrl = url;
        if (mWebView != null) {
            boolean canDoNetworkOperation = checkCanDoNetworkOperation();
            Utils.changeVisibility(mRefreshLayout, canDoNetworkOperation ? View.VISIBLE : View.INVISIBLE);
            Utils.changeVisibility(mViewNoInternet, !canDoNetworkOperation ? View.VISIBLE : View.INVISIBLE);
            if (canDoNetworkOperation) {
                // Clearing the history first stops onBackPressed from stepping back into pages
                // from an earlier URL.
                mWebView.clearHistory();
                mWebView.loadUrl(url);
            }
            Log.i(mUrl, "URLOpen");



        }

    }

    @Override
    public void onNetworkChange(boolean canDoNetworkOperations) {
        super.onNetworkChange(canDoNetworkOperations);
        // Sets the same visibilities openUrl sets. On reconnect the page starts again from mUrl
        // and its history is dropped.
        mViewNoInternet.setVisibility(canDoNetworkOperations ? View.INVISIBLE : View.VISIBLE);
        mRefreshLayout.setVisibility(canDoNetworkOperations ? View.VISIBLE : View.INVISIBLE);
        if (canDoNetworkOperations) {
            openUrl(mUrl);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when the WebView used the back press to go to its previous page; false
        // leaves back to the host.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onCleanUp() throws Exception {
        super.onCleanUp();
        CleanUtils.clean(mWebView);
        // The listener is removed only if it was registered.
        if (mOnScrollChangedListener != null)
            mRefreshLayout.getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
        // With mWebView null, openUrl skips all of its work.
        mWebView = null;
    }
    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        // Resumes the WebView before super, then checks connectivity again so the visible views
        // match the current network state.
        mWebView.onResume();
        super.onResume();
        checkCanDoNetworkOperation(true);
    }

    @Override
    public void onRefresh() {
        // Reloads the page currently shown, which can differ from mUrl after in-page navigation.
        mWebView.reload();
    }
}
