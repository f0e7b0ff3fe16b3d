/*
 * Blocking consent dialog: a non-cancelable window shows a bundled policy page, and the confirm
 * button is accepted only once a checkbox is ticked. Links in that page call back into Java
 * through a JavaScript bridge named androidJs, which opens the full documents in
 * UserAgreeMentActivity. Either button dismisses the dialog, stores the choice under the
 * "UserAgreement" preference and then notifies the caller through ClickLiseter.
 */
package com.veltelix.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

import org.alrivo.util.MResource;
import org.alrivo.util.PreferencesTool;
import org.alrivo.util.ToastTool;

public class UserAgreementDialog extends Dialog implements View.OnClickListener {
    private ImageView btn_ok, btn_cancel;
    private Activity parentActivity;
    private CheckBox checkBox;
    private WebView webView;
    private ClickLiseter<Integer> callBack;

    /**
     * The content view is set here, so the layout is in place before onCreate looks up its views.
     */
    public UserAgreementDialog(Activity activity, ClickLiseter<Integer> callBack) {
        super(activity, MResource.getStyle(activity, "style_dialog"));
        this.parentActivity = activity;
        this.callBack = callBack;
        setContentView(MResource.getLayout(activity, "user_aggrement_dialog"));
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches cannot close it, so only the two buttons end the
        // dialog.
        setCancelable(false);
        btn_ok = findViewById(MResource.getID(parentActivity, "btn_ok"));
        btn_ok.setOnClickListener(this);
        btn_cancel = findViewById(MResource.getID(parentActivity, "btn_cancel"));
        btn_cancel.setOnClickListener(this);
        checkBox = (CheckBox) findViewById(MResource.getID(parentActivity, "check"));
        webView = findViewById(MResource.getID(parentActivity, "webview"));
        // A layout without the web view still works; only the page and the bridge are skipped.
        if (webView != null) {
            WebSettings settings = webView.getSettings();
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setDefaultTextEncodingName("utf-8");
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            webView.addJavascriptInterface(new JsInterface(), "androidJs");
            webView.loadUrl("file:///android_asset/policy.html");
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == MResource.getID(parentActivity, "btn_ok")) {
            // Confirm is refused with a toast until the box is ticked; nothing is stored in that
            // case.
            if (checkBox.isChecked()) {
                dismiss();
                PreferencesTool.putBoolean(parentActivity, "UserAgreement", true);
                if (callBack != null) {
                    callBack.onClick(1, 1, 1);
                }
            } else {
                ToastTool.show(parentActivity, MResource.getString(parentActivity, "agreement_checkbox_toast"));
            }
        } else if (v.getId() == MResource.getID(parentActivity, "btn_cancel")) {
            // Declining stores false, runs the analytics agent's onKillProcess hook, then reports
            // 0 for all three arguments, against 1 for acceptance.
            dismiss();
            PreferencesTool.putBoolean(parentActivity, "UserAgreement", false);
            MobclickAgent.onKillProcess(parentActivity);
            if (callBack != null) {
                callBack.onClick(0, 0, 0);
            }
        }
    }

    /**
     * Methods the page may call on the androidJs object; each opens UserAgreeMentActivity for
     * result with flag 0 (agreement), 1 (privacy policy) or 2 (child page).
     */
    public class JsInterface {
        @JavascriptInterface
        public void setPolicy() {
            UserAgreeMentActivity.startActivity(parentActivity, 0);

        }

        @JavascriptInterface
        public void setPrivacy() {
            UserAgreeMentActivity.startActivity(parentActivity, 1);

        }

        @JavascriptInterface
        public void setChild() {
            UserAgreeMentActivity.startActivity(parentActivity, 2);
        }
    }

}
