package com.zennetia.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * WebViewClient that shows the progress bar while a page loads, and hides it and stops the
 * refresh spinner when the page has finished.
 */
public class WebClient extends WebViewClient {

    private final SwipeRefreshLayout mRefreshLayout;
    private final ProgressBar mProgressBar;

    public WebClient(@Nullable final SwipeRefreshLayout refreshLayout, @Nullable final ProgressBar progressBar) {
        mRefreshLayout = refreshLayout;
        mProgressBar = progressBar;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Utils.changeVisibility(View.VISIBLE, mProgressBar);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Utils.changeVisibility(View.GONE, mProgressBar);
        Utils.setRefreshing(mRefreshLayout, false);
    }
}
