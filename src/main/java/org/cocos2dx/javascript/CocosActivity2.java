/*
 * Opens a second game screen started with a "gamepath" extra, which becomes the first search path.
 * Without the extra it uses the bundled assets, and it never unpacks a zip.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.milavia.FunctionFactory;

public class CocosActivity2 extends CocosActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Skips CocosActivity.onCreate, and with it SDK init and zip unpacking. defaultCreate
        // still calls the framework onCreate.
        defaultCreate(savedInstanceState);
        String externalPath = getIntent().getStringExtra("gamepath");
        try {
            if (externalPath != null && externalPath.length() > 0) {
                FunctionFactory.callNative("cocos2d", "setSearchPath " + externalPath + "|assets/game|assets/game/script");
            } else {
                FunctionFactory.callNative("cocos2d", "setSearchPath assets/game/|assets/game/script");
            }
        } catch (Exception e) {
            finish();
        }
    }

    public static void startCocosActivity2(Activity context, String externalPath) {
        // The path travels under "gamepath" and is read back in onCreate.
        Intent i = new Intent(context, CocosActivity2.class)
                .putExtra("gamepath", externalPath);
        context.startActivity(i);
    }
}
