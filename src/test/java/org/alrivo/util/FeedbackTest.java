/*
 * Exercises the feedback form that a System "feedback" call opens: each test calls the game,
 * builds the OpinionFeedBackActivity it starts for a result, fills or submits the form, then hands
 * the result back and reads the JSON answer. open, fill, submit and sent are used in that order.
 * The tests cover the checks on content and contact, the qq look-up failing, and a draft kept
 * after going back.
 */
package org.alrivo.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.RadioButton;

import java.lang.reflect.Field;

import org.cocos2dx.javascript.CocosActivity;
import org.cocos2dx.javascript.GameTestBase;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** System feedback through OpinionFeedBackActivity. */
public class FeedbackTest extends GameTestBase {

    private static OpinionFeedBackActivity open(CocosActivity game, String tag, String id) {
        // The request is "feedback|<tag>|:<callback id>", so open(game, "1", "fb") sends
        // "feedback|1|:fb".
        call("System", "feedback|" + tag + "|:" + id);
        // This is null if the game did not start an OpinionFeedBackActivity for a result.
        return startNext(game, OpinionFeedBackActivity.class);
    }

    /**
     * With a null radio only the text field is set, and the contact type chosen earlier stays as
     * it was.
     */
    private static void fill(Activity a, String radio, String field, String text) {
        if (radio != null) {
            ((RadioButton) a.findViewById(id(radio))).setChecked(true);
        }
        ((EditText) a.findViewById(id(field))).setText(text);
    }

    /**
     * Idling the main looper lets the posted toast show. The return is the latest toast, which can
     * be one left from an earlier step if this submit shows none.
     */
    private static String submit(Activity a) {
        a.findViewById(id("submit")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Only a finished form has a result to hand back, so the form must be finishing before the
     * result goes to the game.
     */
    private static JSONObject sent(CocosActivity game, Activity form, String id) throws Exception {
        assertTrue(form.isFinishing());
        returnResult(game, form);
        String a = answer(id);
        // Answers come as "value|", so the last character is dropped: "{...}|" becomes "{...}".
        return new JSONObject(a.substring(0, a.length() - 1));
    }

    @Test
    public void feedbackAnswersJson() throws Exception {
        CocosActivity game = startGame();
        OpinionFeedBackActivity form = open(game, "1", "fb");
        // The padding is there so the assertion below shows the content being trimmed.
        fill(form, null, "et_content", " Too hard ");
        fill(form, "rb_phone", "et_linktype", "13812345678");
        submit(form);
        JSONObject json = sent(game, form, "fb");
        assertEquals("Too hard", json.getString("content"));
        assertEquals("13812345678", json.getString("phone"));
        // Only the chosen contact type is filled; the others are sent as empty strings.
        assertEquals("", json.getString("mail"));
        assertTrue(json.getString("uadetail").startsWith("model=robolectric&displayWidth=320"));
    }

    @Test
    public void contactChecks() throws Exception {
        CocosActivity game = startGame();
        OpinionFeedBackActivity form = open(game, "1", "fc");
        // The checks run in a fixed order: content first, then whether a contact is given, then
        // its format.
        assertEquals("请输入反馈内容", submit(form));
        fill(form, null, "et_content", "text");
        assertEquals("请输入联系方式", submit(form));
        // Ten digits are refused, while the eleven-digit number in the test above is accepted.
        fill(form, "rb_phone", "et_linktype", "1381234567");
        assertEquals("手机号码无效", submit(form));
        fill(form, "rb_email", "et_linktype", "a@b");
        // Choosing the email type also switches the field's keyboard to email input.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                ((EditText) form.findViewById(id("et_linktype"))).getInputType());
        assertEquals("邮件地址格式不对", submit(form));
        fill(form, "rb_qq", "et_linktype", "1234567890123");
        assertEquals("请输入有效的QQ", submit(form));
        // The QQ look-up without a network: a URL that can't be read.
        Field qqUrl = OpinionFeedBackActivity.class.getDeclaredField("QQUrl");
        qqUrl.setAccessible(true);
        qqUrl.set(form, "file:///none/");
        // "12345" passes the format check, so submitting goes on to the look-up.
        fill(form, null, "et_linktype", "12345");
        submit(form);
        // The failure toast only arrives after the look-up, so the test polls the looper instead
        // of reading the toast at once.
        assertTrue(waitFor(() -> "当前网络故障，请检查网络设置".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(form.isFinishing());
        // The weixin id is sent with no format check.
        fill(form, "rb_weixin", "et_linktype", "wx_42");
        submit(form);
        assertEquals("wx_42", sent(game, form, "fc").getString("weixin"));
    }

    @Test
    public void draftRestoredUnlessTagOne() throws Exception {
        CocosActivity game = startGame();
        OpinionFeedBackActivity form = open(game, "1", "d1");
        fill(form, null, "et_content", "draft");
        fill(form, "rb_email", "et_linktype", "a@b.cn");
        // Going back closes the form without an answer but leaves the typed text and contact type
        // as a draft.
        form.findViewById(id("action_back")).performClick();
        returnResult(game, form);
        assertTrue(answers("d1").isEmpty());

        // Tag "0" opens the form with the draft filled in, including the chosen radio button.
        form = open(game, "0", "d2");
        assertEquals("draft", ((EditText) form.findViewById(id("et_content"))).getText().toString());
        assertTrue(((RadioButton) form.findViewById(id("rb_email"))).isChecked());
        submit(form);
        assertEquals("a@b.cn", sent(game, form, "d2").getString("mail"));

        // Tag "1" always opens an empty form.
        form = open(game, "1", "d3");
        assertEquals("", ((EditText) form.findViewById(id("et_content"))).getText().toString());
    }
}
