package com.valvifen.qihoopay.page;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Keeps the pages in the web view; the loading icon turns while one loads. */
public class WapPayWebViewClient extends WebViewClient {

    private final WapPayPage page;

    public WapPayWebViewClient(WapPayPage page) {
        this.page = page;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        page.showLoading(true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        page.showLoading(false);
    }
}
