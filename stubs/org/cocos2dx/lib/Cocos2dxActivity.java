package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Stand-in for the Cocos2d-x engine's activity: no renderer and no scenes. It loads the native
 * script side once (stubs/jni/cocos2djs.c), puts the engine view into mFrameLayout and runs
 * GL-thread work at once.
 */
public abstract class Cocos2dxActivity extends Activity {

    private static boolean nativeLoaded = false;

    protected FrameLayout mFrameLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!nativeLoaded) {
            System.loadLibrary("cocos2djs");
            nativeLoaded = true;
        }
        mFrameLayout = new FrameLayout(this);
        mFrameLayout.addView(onCreateView());
        setContentView(mFrameLayout);
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
