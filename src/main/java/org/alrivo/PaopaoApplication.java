/*
 * Keeps the application instance so analytics can be started once on demand, and lazily builds one
 * video proxy cache per application.
 */
package org.alrivo;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.danikula.videocache.HttpProxyCacheServer;
import com.umeng.commonsdk.UMConfigure;

public class PaopaoApplication extends Application {

    static PaopaoApplication instance;
    static boolean sdkInit = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Does nothing until onCreate has stored the instance, and nothing after the first run, which
     * sets sdkInit.
     */
    public static void initSDK(){
        if( !sdkInit && instance != null ) {
            Log.i(PaopaoApplication.class.getName(), "initSDK");
            UMConfigure.init(instance, null, null, UMConfigure.DEVICE_TYPE_PHONE,
                    null);
            UMConfigure.setLogEnabled(true);    //设置可以输出Log日志
            UMConfigure.setEncryptEnabled(true);    //设置日志加密
            sdkInit = true;
        }
    }

    private HttpProxyCacheServer proxy;

    /**
     * Requires the application class to be this one, or the cast throws. The first call builds the
     * proxy and later calls reuse it.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        PaopaoApplication app = (PaopaoApplication) context.getApplicationContext();
        return (app.proxy == null) ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        // Caps the cache at 300 MiB, which is 314,572,800 bytes.
        return new HttpProxyCacheServer.Builder(this)
                .maxCacheSize(300 * 1024 * 1024L)
                .build();
    }
}
