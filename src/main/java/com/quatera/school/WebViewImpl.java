/*
 * Shows an Android WebView over the game. The constructor posts work to the UI thread that adds a
 * full-screen RelativeLayout to the launcher's frame, places a WebView in it with the given layout
 * params, and loads the URL with the cache cleared. Links that HttpUtil accepts stay in the view;
 * other links are opened through Gdx.net.openURI. setVisible and remove also post their work to
 * the UI thread. The navigation methods call the WebView directly and do nothing while it is null.
 */
package com.quatera.school;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.HttpUtil;

public class WebViewImpl implements Environment.WebView {
  private final RootStage rootStage;
  private final AndroidLauncher context;
  RelativeLayout layout;
  /**
   * Set inside the constructor's runnable and cleared by remove, so it is null before that
   * runnable runs and after removal.
   */
  WebView webView;

  public WebViewImpl(final RootStage rootStage, final AndroidLauncher context, final String url, final RelativeLayout.LayoutParams layoutParams) {
    this.rootStage = rootStage;
    this.context = context;
    rootStage.environment.runUiThread(new Runnable() {
      @Override
      public void run() {
        layout = new RelativeLayout(context);
        context.getFrame().addView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        WebViewClient webViewClient = new WebViewClient() {

          @Override
          public boolean shouldOverrideUrlLoading(final WebView webView, final WebResourceRequest request) {
            Logger.debug("WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, android.webkit.WebResourceRequest) called.");
            Uri uri            = request.getUrl();
            String scheme      = uri.getScheme();
            // local file
            if ("file".equals(scheme)){
                webView.stopLoading();
                return false;
            }
            String host        = uri.getHost();
            String path        = uri.getPath();
            // Accepted URLs fall through to the default handling in this view. Any other URL is
            // handed to Gdx.net.openURI, and returning true keeps this view from loading it.
            if (HttpUtil.isValidUrl(scheme, host, path)) {
              return super.shouldOverrideUrlLoading(webView, request);
            }
            Gdx.net.openURI(uri.toString());
            return true;
          }

          @Override
          public boolean shouldOverrideUrlLoading(final WebView webView, String url) {
            Logger.debug("WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, String) called.");
            // local file
            if (url.startsWith("file://")){
              webView.stopLoading();
              return false;
            }
            if (HttpUtil.isValidUrl(url)) {
              return super.shouldOverrideUrlLoading(webView, url);
            }
            Gdx.net.openURI(url);
            return true;
          }

          @Override
          public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
          }

        };
        webView = new WebView(context);
        webView.setWebViewClient(webViewClient);
        WebSettings webSettings = webView.getSettings();
        // Together these make a page wider than the view zoom out to fit its width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setBackgroundColor(0xffe8f0cf);

        layout.addView(webView, layoutParams);
        // Clearing the cache, disk included, before loading makes each opening fetch fresh
        // content.
        webView.clearCache(true);
        webView.loadUrl(url);
      }
    });
  }

  @Override
  public void setVisible(final boolean visible) {
    rootStage.environment.runUiThread(new Runnable() {
      @Override
      public void run() {
        // GONE also frees the layout space. The frame's visibility changes even if the WebView
        // isn't created yet.
        int visible_flag = visible ? View.VISIBLE : View.GONE;
        context.getFrame().setVisibility(visible_flag);
        if (webView == null) return;
        webView.setVisibility(visible_flag);
      }
    });
  }

  @Override
  public void remove() {
    rootStage.environment.runUiThread(new Runnable() {
      @Override
      public void run() {
        if (webView == null) return;
        // Loading stops and the views are emptied before destroy, then the layout is detached and
        // the frame hidden. Setting webView to null turns later navigation and removal calls into
        // no-ops.
        webView.setVisibility(View.INVISIBLE);
        webView.stopLoading();
        layout.removeAllViews();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        context.getFrame().removeView(layout);
        context.getFrame().setVisibility(View.GONE);
      }
    });
  }

  @Override
  public void goBack() {
    if (webView == null) return;
    webView.goBack();
  }

  @Override
  public void goForward() {
    if (webView == null) return;
    webView.goForward();
  }

  @Override
  public boolean canGoBack() {
    // False before the WebView exists or after remove has run.
    if (webView == null) return false;
    return webView.canGoBack();
  }

  @Override
  public boolean canGoForward() {
    if (webView == null) return false;
    return webView.canGoForward();
  }
}
