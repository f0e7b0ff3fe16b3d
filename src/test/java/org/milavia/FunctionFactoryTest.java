package org.milavia;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.cocos2dx.javascript.CocosActivity;
import org.cocos2dx.javascript.GameTestBase;
import org.cocos2dx.lib.ScriptRecorder;
import org.junit.After;
import org.junit.Test;

/** The bridge between the game's JavaScript and the native modules. */
public class FunctionFactoryTest extends GameTestBase {

    @After
    public void forget() {
        FunctionFactory.getInstance().functionMap.remove("System2");
    }

    @Test
    public void callsJavaElseNativeAndApiBaseAnswersTheCallback() {
        CocosActivity game = startGame();
        int n = ScriptRecorder.calls.size();

        // System, as the game registers it: the request is split and callback 42 answered; the
        // field after the callback id is dropped.
        assertEquals(game.getPackageName(), call("System", "getAppPackageName"));
        call("System", "checkAppUpdate|android|1.0|:42|z");
        assertEquals(Arrays.asList("-1||", "200||"), answers("42"));
        // Without a callback id nothing is answered.
        FunctionFactory.callLocal("System", "checkAppUpdate|android|1.0");
        assertEquals(n + 2, ScriptRecorder.calls.size());

        // No Java function of that name: the engine's native side answers.
        assertEquals("", call("Engine", "go|1"));
        assertArrayEquals(new String[]{"Engine", "go|1"}, ScriptRecorder.calls.get(n + 2));
        assertNull(FunctionFactory.callLocal("Engine", "go"));

        // forEach sees each function once, however many names it has.
        Function system = FunctionFactory.getInstance().getFunction("System");
        FunctionFactory.registerFunction("System2", system);
        final int[] seen = {0};
        FunctionFactory.forEach(f -> seen[0] += f == system ? 1 : 0);
        assertEquals(1, seen[0]);
    }
}
