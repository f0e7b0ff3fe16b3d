/*
 * Shows one of three bundled HTML documents in a web view under a matching title, picked by the
 * integer "flag" extra that startActivity packs into the intent. The activity is launched for a
 * result, and its two image buttons decide what the caller receives: one just closes it, the other
 * sets RESULT_OK before closing.
 */
package com.veltelix.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.alrivo.util.MResource;

public class UserAgreeMentActivity extends Activity implements
        View.OnClickListener {
    protected TextView mTvTitle;
    public View backAction;
    public View mBackAction;
    private WebView webView;

    /**
     * Starts for result with request code 8888, so the caller's onActivityResult sees that code;
     * flag 0, 1 or 2 selects the document.
     */
    public static void startActivity(Activity parentActivity, int flag) {
        Intent intent = new Intent(parentActivity, UserAgreeMentActivity.class).putExtra("flag", flag);
        parentActivity.startActivityForResult(intent, 8888);
    }

    @SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayout(this, "setting_user_agreement"));
        ((ImageView) findViewById(MResource.getID(this, "action_ok"))).setOnClickListener(this);
        ((ImageView) findViewById(MResource.getID(this, "action_refuse"))).setOnClickListener(this);

        mTvTitle = (TextView) findViewById(MResource.getID(this, "action_title"));
        webView = (WebView) findViewById(MResource.getID(this, "web"));
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);
        // A missing extra defaults to 0 and shows the agreement; any value other than 0, 1 or 2
        // leaves the title as laid out and loads no page.
        switch (getIntent().getIntExtra("flag", 0)) {
            case 0:
                mTvTitle.setText(MResource.getString(this, "agreement"));
                webView.loadUrl("file:///android_asset/agreement.html");

                break;
            case 1:
                mTvTitle.setText(MResource.getString(this, "privacy_policy"));
                webView.loadUrl("file:///android_asset/privacy.html");
                break;
            case 2:
                mTvTitle.setText(MResource.getString(this, "child"));
                webView.loadUrl("file:///android_asset/child.html");
                break;
        }
    }


    /**
     * action_refuse returns RESULT_OK, while action_ok finishes without setting a result, so the
     * caller receives the default RESULT_CANCELED.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == MResource.getID(this, "action_ok")) {
            finish();

        } else if (v.getId() == MResource.getID(this, "action_refuse")) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
