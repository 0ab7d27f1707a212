/*
 * Shows a URL in a WebView with a toolbar, a progress bar, a refresh button and a share button.
 * setTitleBarView reads the intent extras and builds two addresses: url, where {gzno} becomes the
 * stored gzno, for loading, and opneUrl, with the placeholder and the gzno parameter removed, for
 * sharing. Pages talk back through the local_obj JavaScript bridge. After each page finishes, the
 * client pushes the contents of the h777, h999 and h888 tags into the share fields, and setSign
 * returns a signature only to pages on the BASE_URL host. Back and the toolbar back both go
 * through leave, which routes on into the app when the page was opened from the splash.
 */
package com.pririto.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.pririto.R;
import com.pririto.api.ApiConfig;
import com.pririto.utils.util.CryptUtil;
import com.pririto.utils.util.JsonUtil;
import com.pririto.utils.util.FFUserPrefUtils;

import java.util.TreeMap;

public class GzWebViewActivity extends GzBaseTooolBarActivity implements View.OnClickListener {

    WebView webView = null;
    private String url;
    private boolean isHasTitle;
    private boolean startlink;
    private boolean right_btn;
    private FFUserPrefUtils userPrefUtil;
    private ImageView btn_refresh;
    /**
     * The shareable address, with the user's gzno stripped.
     */
    private String opneUrl = "";
    private ProgressBar mProgressBar;

    /**
     * Fallback share title and text, used until a loaded page supplies its own through the bridge.
     */
    private String shareTitle = "脚印分享";
    private String shareImage = "";
    private String shareContent = "脚印分享";

    /**
     * Created on the main thread; bridge methods are called on a WebView background thread, so
     * they post their WebView work through this handler.
     */
    Handler mHandler = new Handler();

    @Override
    public int getContentView() {
        return R.layout.activity_webview_layout;
    }

    @Override
    public void setTitleBarView() {
        userPrefUtil = new FFUserPrefUtils(GzWebViewActivity.this);
        setCustomActionBar();
        // The "url" extra is required; a missing one would throw on the replaceAll calls below.
        url = getIntent().getStringExtra("url");
        // Example: "a.html?gzno={gzno}&x=1" first becomes "a.html?gzno=&x=1", and then the
        // "gzno=&" branch gives "a.html?x=1".
        opneUrl = url.replaceAll("\\{gzno\\}", "");
        if (opneUrl.contains("gzno=&")) {
            opneUrl = opneUrl.replaceAll("gzno=&", "");
        } else if (opneUrl.contains("gzno=")) {
            opneUrl = opneUrl.replaceAll("gzno=", "");
        }
        url = url.replaceAll("\\{gzno\\}", userPrefUtil.getGzno());
        isHasTitle = getIntent().getBooleanExtra("isHasTitle", true);
        right_btn = getIntent().getBooleanExtra("right_btn", false);
        // A true right_btn hides the share button; otherwise the button is shown and wired to
        // onClick.
        if (right_btn) {
            btn_more_menu.setVisibility(View.GONE);
        } else {
            btn_more_menu.setVisibility(View.VISIBLE);
            btn_more_menu.setOnClickListener(this);
        }
        startlink = getIntent().getBooleanExtra("startlink", false);// true:从启动页进入
        // false:其他情况进入
        if (getIntent().getStringExtra("actbarTitle") != null) {
            title.setText(getIntent().getStringExtra("actbarTitle") + "");
        }
        main_back.setVisibility(View.VISIBLE);
        close_web.setVisibility(View.GONE);
        main_back.setOnClickListener(this);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar1);
    }

    @Override
    public void initView() {
        webView = (WebView) findViewById(R.id.webview);
        btn_refresh = (ImageView) findViewById(R.id.btn_refresh1);
        btn_refresh.setOnClickListener(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书有误时不继续加载
                handler.cancel();
            }
        });
        // Exposes InJavaScriptLocalObj to page scripts as window.local_obj; only its
        // @JavascriptInterface methods can be called from the page.
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        // Downloads are not handled in the WebView; the URL is handed to another app through
        // ACTION_VIEW.
        webView.setDownloadListener(new MyDownLoadListener());
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                mProgressBar.setProgress(progress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            // Counts loads in progress, so the progress bar hides only when the last of several
            // chained loads finishes.
            private int running = 0;

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                mProgressBar.setVisibility(View.VISIBLE);
                // Taken together, the two branches replace {gzno} exactly when the current title
                // is not the empty string; a null title becomes "null" after concatenation and so
                // counts as non-empty.
                if (isHasTitle || "".equals(view.getTitle() + "")) {
                    if (!"".equals(view.getTitle() + "")) {
                        url = url.replaceAll("\\{gzno\\}", userPrefUtil.getGzno());
                    }
                } else {
                    url = url.replaceAll("\\{gzno\\}", userPrefUtil.getGzno());
                }
                // Links to gzinfo.html are swallowed: returning true stops the WebView from
                // loading them, and nothing else loads them either.
                if (!url.contains("gzinfo.html")) {
                    running++;
                    view.loadUrl(url);
                }

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The first load, from initData, does not pass through shouldOverrideUrlLoading,
                // so this lifts the count from 0 to 1. Its finish then brings it back to 0 and
                // hides the bar.
                running = Math.max(running, 1);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    // Example: a link and its redirect raise running to 2; the first finish leaves
                    // 1 and the bar stays, and the second reaches 0 and hides it.
                    if (--running == 0) {
                        mProgressBar.setProgress(0);
                        mProgressBar.setVisibility(View.GONE);
                    }
                    if (view == null) {
                        view = webView;
                    }
                    // Each call runs script in the page that reads the first element of a custom
                    // tag. On a page without that tag the script throws there, the bridge is never
                    // called and the previous share value stays.
                    view.loadUrl("javascript:window.local_obj.showShareImage(document.getElementsByTagName('h777')[0].innerHTML);");
                    view.loadUrl("javascript:window.local_obj.showShareContent(document.getElementsByTagName('h999')[0].innerHTML);");
                    view.loadUrl("javascript:window.local_obj.showShareTitle(document.getElementsByTagName('h888')[0].innerHTML);");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Shows the WebView's error text and hides the bar; running is not reset here.
                Toast.makeText(GzWebViewActivity.this, description, Toast.LENGTH_SHORT).show();
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void initData() {
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after super.onDestroy so it stops loading and frees its
        // resources with the activity.
        if (webView != null)
            webView.destroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_refresh1:
                webView.reload();
                break;
            case R.id.main_back:
                leave();
                break;
            case R.id.btn_more_menu:
                // 分享页面标题、摘要和不带gzno的地址
                Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_SUBJECT, shareTitle).putExtra(Intent.EXTRA_TEXT, shareContent + " " + opneUrl);
                startActivity(Intent.createChooser(share, shareTitle));
                break;
        }
    }

    /** A page opened from the splash goes on into the app when it is left. */
    private void leave() {
        if (startlink) {
            GzSplashActivity.goOn(this);
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through leave and is then still passed to super.onKeyDown; any exception
        // thrown by leave is dropped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                leave();
            } catch (Exception e) {
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called from page scripts on a WebView background thread. The share fields it writes are read
     * on the UI thread when the share button is tapped.
     */
    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showShareContent(final String sourceContent) {
            if (!"".equals(sourceContent)) {
                // Content of 30 characters or more is cut to its first 30 plus "..."; for example
                // a 45-character summary becomes 33 characters.
                if (sourceContent != null && sourceContent.length() >= 30) {
                    shareContent = sourceContent.subSequence(0, 30).toString() + "...";
                } else {
                    shareContent = sourceContent;
                }
            }
        }

        @JavascriptInterface
        public void showShareTitle(String sourceContent) {
            if (!"".equals(sourceContent)) {
                shareTitle = sourceContent;
            }
        }

        @JavascriptInterface
        public void showShareImage(String sourceContent) {
            if (!"".equals(sourceContent)) {
                shareImage = sourceContent;
            }
        }

        @JavascriptInterface
        public void setInfo() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        // 生成签名并回传给页面, 只签本应用服务器上的页面
        @JavascriptInterface
        public void setSign(String params) {
            if (params != null && !"".equals(params)) {
                // The page passes a JSON object of parameters. It is parsed into a TreeMap, which
                // sorts entries by key, and then signed with ApiConfig.HTTP_KEY.
                TreeMap<String, String> mapWapper = (TreeMap<String, String>) JsonUtil.getMode(params, new TypeToken<TreeMap<String, String>>() {
                }.getType());
                final String sign = CryptUtil.sign(mapWapper, ApiConfig.HTTP_KEY);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Run on the UI thread because WebView calls must be made there. The
                        // signature goes to the page's getSign2 function only when the current
                        // page host equals the BASE_URL host; otherwise it is dropped.
                        String host = Uri.parse(ApiConfig.BASE_URL).getHost();
                        if (webView.getUrl() != null && host != null && host.equals(Uri.parse(webView.getUrl()).getHost())) {
                            webView.loadUrl("javascript:getSign2('" + sign + "')");
                        }
                    }
                });
            }
        }

    }

    private class MyDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }
}
