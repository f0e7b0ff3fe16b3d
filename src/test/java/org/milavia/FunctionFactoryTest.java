package org.milavia;

import static org.junit.Assert.*;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.alrivo.APIBase;
import org.cocos2dx.javascript.CocosActivity;
import org.cocos2dx.javascript.GameTestBase;
import org.cocos2dx.lib.ScriptRecorder;
import org.junit.After;
import org.junit.Test;

/** Job 9: the bridge between the game's JavaScript and the native modules. */
public class FunctionFactoryTest extends GameTestBase {

    @After
    public void forget() {
        FunctionFactory.getInstance().functionMap.remove("Echo");
        FunctionFactory.getInstance().functionMap.remove("Echo2");
    }

    @Test
    public void callsJavaElseNativeAndApiBaseAnswersTheCallback() {
        CocosActivity game = startGame();
        final List<String> got = new ArrayList<String>();
        APIBase echo = new APIBase(game) {
            public void onPause() {
            }

            public void onResume() {
            }

            public void onActivityResult(int requestCode, int resultCode, Intent data) {
            }

            public String onRequest(String command, List<String> params, String fullParam, JSPipelineMessager messager) {
                got.add(command + " " + params + " " + fullParam);
                messager.sendMessage(params.toArray(new String[0]));
                return "r";
            }
        };
        FunctionFactory.registerFunction("Echo", echo);
        FunctionFactory.registerFunction("Echo2", echo);
        int n = ScriptRecorder.calls.size();

        assertEquals("r", call("Echo", "play|x|y|:42|z"));
        assertEquals("play [x, y] x|y", got.get(0));
        assertEquals("x|y|", answer("42"));
        // Without a callback id nothing is answered.
        assertEquals("r", FunctionFactory.callLocal("Echo", "stop"));
        assertEquals(n + 1, ScriptRecorder.calls.size());

        // No Java function of that name: the engine's native side answers.
        assertEquals("", call("Engine", "go|1"));
        assertArrayEquals(new String[]{"Engine", "go|1"}, ScriptRecorder.calls.get(n + 1));
        assertNull(FunctionFactory.callLocal("Engine", "go"));

        // forEach sees each function once, however many names it has.
        final int[] seen = {0};
        FunctionFactory.forEach(f -> seen[0] += f == echo ? 1 : 0);
        assertEquals(1, seen[0]);
    }
}
