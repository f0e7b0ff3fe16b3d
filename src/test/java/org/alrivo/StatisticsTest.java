/*
 * Checks that the Ad and Statistics modules accept the game's commands without answering. It also
 * checks that Statistics turns them into MobclickAgent calls, recorded as
 * "method|id|attributes|value" strings in MobclickAgent.events. start() clears that list after
 * startGame, so only each test's own calls are counted.
 */
package org.alrivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;

import org.cocos2dx.javascript.GameTestBase;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Ad and Statistics, as the game calls them; Umeng's events as its stand-in got them. */
public class StatisticsTest extends GameTestBase {

    @Before
    public void start() {
        startGame();
        MobclickAgent.events.clear();
    }

    @Test
    public void adCommandsAreAcceptedAndAnswerNothing() {
        for (String command : new String[]{"enableBanner", "disableBanner", "queryPopAd"}) {
            // Each command returns null and sends nothing to ":ad".
            assertNull(call("Ad", command + "|1|:ad"));
        }
        assertTrue(answers("ad").isEmpty());
    }

    @Test
    public void statisticsPassesTheGamesEventsToUmeng() {
        // pushSystemEvent and pushOperEvent are accepted but add no event, so nine requests give
        // seven events.
        String[] requests = {"umengPageStart|menu", "umengPageEnd|menu", "umengEvent|buy|{\"item\":\"pen\"}",
                "umengEventDu|read|{\"book\":\"b1\"}|42", "umengStartLevel|L1", "umengFailLevel|L1",
                "umengFinishLevel|L2", "pushSystemEvent|x", "pushOperEvent|y"};
        for (String request : requests) {
            assertNull(call("Statistics", request + "|:st"));
        }
        assertEquals(Arrays.asList("onPageStart|menu|null|null", "onPageEnd|menu|null|null",
                "onEvent|buy|{item=pen}|null", "onEventValue|read|{book=b1}|42", "startLevel|L1|null|null",
                "failLevel|L1|null|null", "finishLevel|L2|null|null"), MobclickAgent.events);
        assertTrue(answers("st").isEmpty());
    }

    @Test
    public void badAttributesFallBackOrShowAToast() {
        // Text that is not JSON and an empty object both fall back to an event with no attributes.
        call("Statistics", "umengEvent|tap|not json");
        call("Statistics", "umengEvent|tap|{}");
        assertEquals(Arrays.asList("onEvent|tap|null|null", "onEvent|tap|null|null"), MobclickAgent.events);

        // With no duration, umengEventDu records nothing and shows one toast. A non-numeric
        // duration shows a different one.
        call("Statistics", "umengEventDu|read|{\"book\":\"b1\"}");
        assertEquals("缺少必选参数", ShadowToast.getTextOfLatestToast());
        call("Statistics", "umengEventDu|read|{\"book\":\"b1\"}|long");
        assertEquals("统计数据解析错误", ShadowToast.getTextOfLatestToast());
        // Cleared so the next check cannot match the toast already shown.
        ShadowToast.reset();
        call("Statistics", "umengEventDu|read|not json|5");
        assertEquals("缺少必选参数", ShadowToast.getTextOfLatestToast());
        // Only the two fallback events were recorded; every failing umengEventDu call added none.
        assertEquals(2, MobclickAgent.events.size());
    }
}
