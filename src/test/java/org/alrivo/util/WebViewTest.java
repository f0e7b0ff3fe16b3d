package org.alrivo.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.cocos2dx.javascript.CocosActivity;
import org.cocos2dx.javascript.GameTestBase;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** openWebViewForResult through WebviewActivity and H5WebviewActivity. */
public class WebViewTest extends GameTestBase {

    /**
     * Shared by both page kinds, so both activities are held to the same behaviour.
     */
    private void pageAnswers(String kind, Class<? extends Activity> type) throws Exception {
        CocosActivity game = startGame();
        // The fields are title, URL, kind and callback id; the URL has no scheme.
        call("System", "openWebViewForResult|Help|example.org/help|" + kind + "|:wv");
        Activity web = startNext(game, type);
        assertEquals("Help", ((TextView) web.findViewById(id("action_title"))).getText().toString());
        WebView page = web.findViewById(id("webView"));
        ShadowWebView view = shadowOf(page);
        assertEquals("http://example.org/help", view.getLastLoadedUrl());
        Object pp = view.getJavascriptInterface("pp");
        // closeWebViewForResult is looked up by name and called through reflection, as the page's
        // JavaScript would call it. Its two strings become the answer "done|1|".
        pp.getClass().getMethod("closeWebViewForResult", String.class, String.class).invoke(pp, "done", "1");
        assertTrue(web.isFinishing());
        returnResult(game, web);
        assertEquals("done|1|", answer("wv"));
        // A link on the same host loads here; one to another host goes to the browser, not to pp.
        view.getWebViewClient().shouldOverrideUrlLoading(page, "https://example.org/more");
        view.getWebViewClient().shouldOverrideUrlLoading(page, "http://other.example/x");
        assertEquals("https://example.org/more", view.getLastLoadedUrl());
        // The link to the other host starts an activity whose data is that link, and it does not
        // change the page's last loaded URL.
        assertEquals("http://other.example/x", shadowOf(web).getNextStartedActivity().getDataString());
    }

    @Test
    public void webviewPageAnswersCaller() throws Exception {
        pageAnswers("1", WebviewActivity.class);
    }

    @Test
    public void h5PageAnswersCaller() throws Exception {
        pageAnswers("2", H5WebviewActivity.class);
    }

    @Test
    public void closesWithoutUrlOrNetwork() {
        CocosActivity game = startGame();
        // An empty URL makes the page finish at once.
        call("System", "openWebViewForResult|Help||1|:nu");
        Activity web = startNext(game, WebviewActivity.class);
        assertTrue(web.isFinishing());
        returnResult(game, web);
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the H5 page finishes as soon as it starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        call("System", "openWebViewForResult|Help|example.org|2|:nn");
        assertTrue(startNext(game, H5WebviewActivity.class).isFinishing());
        // The empty-URL case closed without sending an answer.
        assertTrue(answers("nu").isEmpty());
    }
}
