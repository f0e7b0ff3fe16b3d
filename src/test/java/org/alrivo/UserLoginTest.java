package org.alrivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import org.alrivo.util.MiddleActivity;
import org.alrivo.util.PreferencesTool;
import org.alrivo.util.WxMiddleActivity;
import org.cocos2dx.javascript.CocosActivity;
import org.cocos2dx.javascript.GameTestBase;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** User wechatLogin and qqLogin through UserBindOpen. */
public class UserLoginTest extends GameTestBase {

    @After
    public void signOut() {
        ShareSDK.getPlatform(QQ.NAME).client.put("token", null);
        ShareSDK.getPlatform(Wechat.NAME).client.put("token", null);
    }

    /** Fills the platform's client as an installed, signed-in one would be. */
    private static void signIn(String platform, String unionid) {
        PlatformDb client = ShareSDK.getPlatform(platform).client;
        client.put("token", "tok");
        client.put("userID", "uid");
        client.put("nickname", "Ann");
        client.put("icon", "http://127.0.0.1/a.png");
        client.put("unionid", unionid);
    }

    /** Runs the login command and hands its screen's result back; the answers the game got. */
    private static String login(CocosActivity game, String command, Class<? extends Activity> screen, String id) {
        call("User", command + "|:" + id);
        Activity next = startNext(game, screen);
        assertTrue(waitFor(next::isFinishing));
        returnResult(game, next);
        return answers(id).toString();
    }

    @Test
    public void loginsAnswerTheUserFields() {
        CocosActivity game = startGame();
        signIn(Wechat.NAME, "wxunion");
        assertEquals("[uid|tok|wxunion|Ann|http://127.0.0.1/a.png|]",
                login(game, "wechatLogin", WxMiddleActivity.class, "w1"));

        // A QQ union id kept from before is answered without a look-up (none could be made).
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        signIn(QQ.NAME, null);
        PreferencesTool.putString(game, "uid", "qqunion");
        assertEquals("[uid|tok|qqunion|Ann|http://127.0.0.1/a.png|]",
                login(game, "qqLogin", MiddleActivity.class, "q1"));
    }

    @Test
    public void loginsWithoutClientAnswerNothingAndQqWithoutNetworkLacksTheUnionId() {
        CocosActivity game = startGame();
        // One toast each: not installed for WeChat, failed for QQ.
        assertEquals("[]", login(game, "wechatLogin", WxMiddleActivity.class, "w1"));
        assertEquals("[]", login(game, "qqLogin", MiddleActivity.class, "q1"));
        assertEquals(2, ShadowToast.shownToastCount());

        // No union id kept and no network: the unset preference (null) is sent as it is.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        signIn(QQ.NAME, null);
        assertEquals("[uid|tok|null|Ann|http://127.0.0.1/a.png|]",
                login(game, "qqLogin", MiddleActivity.class, "q2"));
    }
}
