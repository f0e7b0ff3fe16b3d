/*
 * Shows a web page passed in through an Intent bundle inside a WebView and lets the page close the
 * screen with a result. startActivity wraps the caller's bundle under "bundle" and starts this
 * activity for a result. onCreate builds the views, initView reads the url and title and
 * configures the WebView, and initEvent loads the page only when the network is connected. The
 * page can call the "pp" object to return a result string and a status with result code 2; every
 * other way out finishes without setting a result, which the caller receives as canceled.
 */
package org.alrivo.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

public class WebviewActivity extends Activity {

    private int requestCode;
    private WebView webView;
    private View loding;
    private ImageButton backButton;
    private TextView titleTextView;
    private String title;
    private String webViewUrl;
    private final static String TAG = "H5";
    private String tag;
    public static void startActivity(Activity context, Bundle bundle, int requestCode) {
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.putExtra("bundle", bundle);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengUtil.getInstance().onPause(TAG, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayout(this, "layout_webview"));
        initView();
        initEvent();
    }

    protected void initView() {
        // Requires the "bundle" extra that startActivity puts in; getString is called on it
        // directly.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        tag = bundle.getString("tag");
        requestCode = bundle.getInt("requestCode", 0);

        webViewUrl = bundle.getString("url");
        title = bundle.getString("title");
        backButton = (ImageButton) findViewById(MResource.getID(this,"action_back"));
        titleTextView = (TextView) findViewById(MResource.getID(this,"action_title"));
        if (StringUtil.isValid(title)) {
            titleTextView.setText(title);
        }
        webView = (WebView) findViewById(MResource.getID(this,"webView"));

        loding = findViewById(MResource.getID(this,"loding"));
        loding.setVisibility(View.GONE);

        setWebSettings();
        if (StringUtil.isValid(webViewUrl)) {
            if ( !webViewUrl.startsWith("http")) {
                webViewUrl = "http://"+webViewUrl;
            }
        } else {
            // finish only schedules the close; the rest of initView and then initEvent still run.
            finish();
        }
        Log.i("webViewUrl", "webViewUrl==" + webViewUrl);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    protected void initEvent() {
        if (NetworkTool.getInstance().init(this).isConnected()) {
            webView.loadUrl(webViewUrl);
        } else {
            finish();
        }
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                finish();
            }
        }
    };

    private void setWebSettings() {
        WebSettings webSettings = webView.getSettings();
        // With no cache, every load goes to the network, and initEvent checks that the device is
        // connected before loading.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        JSInterface jsb = new JSInterface(this);
        // Page script reaches JSInterface as the global object pp; only methods marked
        // @JavascriptInterface can be called from it.
        webView.addJavascriptInterface(jsb, "pp");

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only pages of the opening URL's host load here, where pp can answer the caller;
                // links to other hosts open in the browser.
                if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(webViewUrl).getHost())) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loding.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any reported load error closes the screen without setting a result.
                finish();
                loding.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The base method cancels the load and the screen then closes, so a page with a
                // certificate error is not shown.
                super.onReceivedSslError(view, handler, error);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen at once instead of stepping back through the WebView's page
        // history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public final class JSInterface {
        Context mContext;

        /** 实例化组件类的对象 */
        JSInterface(Context c) {
            mContext = c;
        }

        /** 关闭页面并返回结果 */
        @JavascriptInterface
        public void closeWebViewForResult(String result, String status) {
                Intent intent = new Intent();
                intent.putExtra("msg",new String[] {result,status});
                // The caller reads result code 2 with a two-element msg array {result, status};
                // WxMiddleActivity returns its outcome with the same code and key.
                WebviewActivity.this. setResult(2, intent);
            WebviewActivity.this.finish();
        }

        @JavascriptInterface
        public void close() {
            // Closes without setResult, so the caller sees a canceled result.
            finish();
        }
    }

}
