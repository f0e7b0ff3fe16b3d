/*
 * Tests the MiddleActivity screen that System and Payment calls start for sharing, picking a date
 * and paying. Each test calls a module, builds the started MiddleActivity, waits for it to finish,
 * hands its result back and compares the collected answers as a list string, such as "[0|]". An
 * @After step resets the static QQ token and Billing.paid that some tests set. The last test
 * checks that every wxapi entry activity is declared in the manifest and finishes as soon as it is
 * set up.
 */
package org.alrivo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.DatePicker;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.billing.Billing;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.cocos2dx.javascript.CocosActivity;
import org.cocos2dx.javascript.GameTestBase;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

/** Share, date picker and pay through MiddleActivity; the wxapi activities. */
public class MiddleActivityTest extends GameTestBase {

    /**
     * Runs after each test so that a token or a paid flag set in one test does not carry into the
     * next.
     */
    @After
    public void emptyStandIns() {
        ShareSDK.getPlatform(QQ.NAME).client.put("token", null);
        Billing.paid = false;
    }

    /** Calls the game's command and creates the MiddleActivity it starts. */
    private static Activity open(CocosActivity game, String module, String request) {
        call(module, request);
        return startNext(game, MiddleActivity.class);
    }

    /** Hands the screen's result back to the game once it closes; the answers the game got. */
    private static String close(CocosActivity game, Activity screen, String callbackId) {
        // The screen can finish only after work posted to the looper, so this polls instead of
        // checking once.
        assertTrue(waitFor(screen::isFinishing));
        returnResult(game, screen);
        // The list form shows both the answers and their count; one answer "0|" reads "[0|]".
        return answers(callbackId).toString();
    }

    /**
     * The picker lives in the latest dialog shown, so each call looks it up again.
     */
    private static DatePicker picker() {
        return (DatePicker) ShadowDialog.getLatestDialog().findViewById(id("date_picker"));
    }

    @Test
    public void shareAnswersNotSharedWithoutClientAndSharedWithOne() {
        CocosActivity game = startGame();
        Activity screen = open(game, "System", "shareImage|/sdcard/a.png|weixin|:s1");
        // Without a weixin client the share answers "0|" and shows the toast checked below.
        assertEquals("[0|]", close(game, screen, "s1"));
        assertEquals("目前您的微信版本过低或未安装微信，需要安装微信才能使用", ShadowToast.getTextOfLatestToast());

        // With a token set on the QQ platform client, the qq share answers "2|".
        ShareSDK.getPlatform(QQ.NAME).client.put("token", "t");
        screen = open(game, "System", "shareURL|/sdcard/a.png|Title|Text|http://127.0.0.1/p|qq|:s2");
        assertEquals("[2|]", close(game, screen, "s2"));
    }

    @Test
    public void shareToMomentsWithoutClientAndToAnUnknownChannel() {
        CocosActivity game = startGame();
        // The weixinquan channel also answers "0|" when there is no client.
        Activity screen = open(game, "System", "shareURL|/sdcard/a.png|Title|Text|http://127.0.0.1/p|weixinquan|:s1");
        assertEquals("[0|]", close(game, screen, "s1"));

        // No channel matches: nothing is shared and the screen stays open without an answer.
        screen = open(game, "System", "shareImage|/sdcard/a.png|weibo|:s2");
        // Idling runs anything the screen posted, so the assertions below see its settled state.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        assertTrue(answers("s2").isEmpty());
    }

    @Test
    public void datePickerAnswersTheChosenDate() {
        CocosActivity game = startGame();
        // The request fields are the starting date, the minimum, the maximum and the callback id.
        Activity screen = open(game, "System", "getDatePicker|1990-05-06|1980-01-01|2000-12-31|:d1");
        assertEquals(1990, picker().getYear());
        // The month is zero-based, so 0 is January and the answer is "1995-01-02".
        picker().updateDate(1995, 0, 2);
        // Dismissing the dialog is what sends the date that is currently picked.
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("[1995-01-02|]", close(game, screen, "d1"));
    }

    @Test
    public void datePickerKeepsWithinMinAndMaxAndDefaultsToToday() {
        CocosActivity game = startGame();
        // A starting date after the maximum is clamped, so 2010-05-06 becomes 2000-12-31.
        Activity screen = open(game, "System", "getDatePicker|2010-05-06|1980-01-01|2000-12-31|:d1");
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("[2000-12-31|]", close(game, screen, "d1"));

        // A starting date before the minimum becomes the minimum.
        screen = open(game, "System", "getDatePicker|1970-05-06|1980-01-01|2000-12-31|:d2");
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("[1980-01-01|]", close(game, screen, "d2"));

        screen = open(game, "System", "getDatePicker||||:d3");
        // With every field empty the picker starts on today, read from Robolectric's clock and
        // formatted the same way.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(ShadowSystem.currentTimeMillis()));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("[" + today + "|]", close(game, screen, "d3"));
    }

    @Test
    public void payAnswersUnpaidAndGetLastPayResultRepeatsIt() {
        CocosActivity game = startGame();
        // The fields are amount, order id, channel, notify URL, title and callback id. With
        // Billing.paid false, the answer is "0|<order id>|".
        Activity screen = open(game, "Payment", "pay|1.00|P1|wx|http://127.0.0.1/n|Book|:p1");
        assertEquals("[0|P1|]", close(game, screen, "p1"));
        // getLastPayResult answers with the last payment's result again, here "0|P1|".
        screen = open(game, "Payment", "getLastPayResult|:p2");
        assertEquals("[0|P1|]", close(game, screen, "p2"));
    }

    @Test
    public void payWithoutNotifyUrlUsesTheGatewayAndAPaidAnswerComesThrough() {
        CocosActivity game = startGame();
        Billing.paid = true;
        // The string "null" counts as no notify URL, so the screen gets the gateway URL in its
        // "bundle" extra.
        Activity screen = open(game, "Payment", "pay|1.00|P2|wx|null|Book|:p1");
        assertEquals("http://gateway.example/pay/wx/notify",
                screen.getIntent().getBundleExtra("bundle").getString("notifyUrl"));
        assertEquals("[1|P2|]", close(game, screen, "p1"));
        // Without notifyUrl and title, the gateway is used too.
        screen = open(game, "Payment", "pay|1.00|P3|wx|:p3");
        assertEquals("http://gateway.example/pay/wx/notify",
                screen.getIntent().getBundleExtra("bundle").getString("notifyUrl"));
        assertEquals("[1|P3|]", close(game, screen, "p3"));
    }

    @Test
    public void everyWeChatEntryActivityIsDeclaredStartsAndCloses() throws Exception {
        String[] apps = {"bberge2020", "bbguoxue2020", "bbhuiben2020", "bbkapian2020", "bbmeishu2020",
                "bbqinggan2020", "bbzhiye2020", "ppfest2020", "ppzjdmx"};
        CocosActivity game = startGame();
        for (String app : apps) {
            for (String name : new String[] {"WXEntryActivity", "WXPayEntryActivity"}) {
                Class<? extends Activity> type =
                        Class.forName("com.veltelix." + app + ".wxapi." + name).asSubclass(Activity.class);
                // getActivityInfo throws if the activity is not declared, which fails the test.
                game.getPackageManager().getActivityInfo(new ComponentName(game, type), 0);
                // Each entry activity finishes as soon as it is set up.
                assertTrue(Robolectric.buildActivity(type).setup().get().isFinishing());
            }
        }
    }
}
