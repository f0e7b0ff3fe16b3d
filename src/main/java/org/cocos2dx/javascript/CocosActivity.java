/*
 * Runs the game screen. On creation it sets landscape orientation, keep-screen-on and analytics,
 * builds its helpers, then sends the native "cocos2d" function a search path. That path prefers a
 * directory unpacked from the zip named in manifest meta-data "RUNZIP" and otherwise uses the
 * bundled assets. NativeAPIProvider registers named modules with FunctionFactory and fans
 * lifecycle, activity-result and permission callbacks out to them. NativeKeyEventHandler watches
 * back-key releases and ends the process after a quick series, and destroying the activity also
 * kills the process.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.veltelix.Setting;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.milavia.Function;
import org.milavia.FunctionFactory;
import org.alrivo.APIBase;
import org.alrivo.Ad;
import org.alrivo.Downloader;
import org.alrivo.Media;
import org.alrivo.Network;
import org.alrivo.PaopaoApplication;
import org.alrivo.Payment;
import org.alrivo.Statistics;
import org.alrivo.User;
import org.alrivo.util.AppUtils;
import org.alrivo.util.FileUtil;
import org.alrivo.util.PathUtil;
import org.alrivo.util.PreferencesTool;

public class CocosActivity extends Cocos2dxActivity {
    /**
     * Only constructed, in defaultCreate. Building it stores this activity and the new instance in
     * CocosActivityUtils' static fields, which onRunFromZip reads through getInstance().
     */
    private NativeUtils mNativeUtils = null;
    private NativeKeyEventHandler mKeyEventHandler = null;
    private NativeAPIProvider mNativeAPIProvider = null;

    /**
     * Shared setup for this class and its subclasses. It calls the framework onCreate itself, so a
     * subclass that calls it must not also call super.onCreate. Analytics runs in debug mode, with
     * automatic activity duration tracking off and the scenario type set to game.
     */
    protected void defaultCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 友盟统计相关设置
        UMGameAgent.setDebugMode(true);
        UMGameAgent.init(this);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_GAME);
        MobclickAgent.openActivityDurationTrack(false);
        mNativeUtils = new NativeUtils();
        // Must exist before the first onResume or onPause, which forward to it.
        mNativeAPIProvider = new NativeAPIProvider();
        mKeyEventHandler = new NativeKeyEventHandler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 初始化sdk
        PaopaoApplication.initSDK();
        // Must run before onRunFromZip, because that method reads meta-data through the
        // CocosActivityUtils instance created here.
        defaultCreate(savedInstanceState);
        // Any exception from unpacking or from the native call finishes the activity.
        try {
            String externalPath = onRunFromZip();
            if (externalPath != null && externalPath.length() > 0) {
                // Example: with RUNZIP "game1|assets/game.zip", the path is the base download dir
                // plus /game1. The native call then gets "setSearchPath" with that directory
                // followed by "|assets/game|assets/game/script", so unpacked files are searched
                // before bundled ones.
                FunctionFactory.callNative("cocos2d", "setSearchPath " + externalPath + "|assets/game|assets/game/script");
            } else {
                // Reached when onRunFromZip returns "", meaning there is no usable RUNZIP entry.
                FunctionFactory.callNative("cocos2d", "setSearchPath assets/game/|assets/game/script");
            }
        } catch (Exception e) {
            finish();
        }

    }

    /**
     * 从zip包中运行
     *
     * @throws Exception
     */
    protected String onRunFromZip() throws Exception {
        // The expected form is "dirName|zipPath". A missing value, or a split into anything other
        // than two parts, makes the method return "".
        String runZipMeta = CocosActivityUtils.getInstance().getMetaValue("RUNZIP");
        if (runZipMeta != null && runZipMeta.length() > 0) {
            String[] param = runZipMeta.split("\\|");
            if (param.length == 2) {
                String destDirPath = PathUtil.getBaseDownloadDir(this) + File.separator + param[0];
                File destDirFile = new File(destDirPath);
                String srcZipFile = param[1];
                // The key carries the app version name and Setting.APK_BUILD_TIME, so each new
                // build has its own marker and unpacks again even when the directory name is
                // unchanged.
                String keyName = "main.unzip.version." + AppUtils.getVersionName(this) + "b" + Setting.APK_BUILD_TIME;
                // Unpacking runs when the stored marker differs from the directory name (ignoring
                // case) or the directory is gone. Otherwise the existing files are reused
                // untouched.
                if (!PreferencesTool.getString(this, keyName, "").equalsIgnoreCase(param[0]) || !destDirFile.exists()) {
                    // 清除旧目录
                    FileUtil.deleteDir(destDirFile);
                    // Clearing first keeps files from an older unpack out of the new tree. mkdir
                    // creates only the last path level, so the base download directory must
                    // already exist or the check below throws.
                    destDirFile.mkdir();
                    // 创建工作目录
                    if (!destDirFile.exists()) {
                        // The exception reaches onCreate, which finishes the activity.
                        throw new Exception("Create work dir error!!!");
                    }
                    // 解压资源
                    boolean unzipped = FileUtil.unZip(srcZipFile, destDirPath);
                    // The zip path is tried first as a file on disk and, if that fails, as a
                    // packaged asset.
                    if (!unzipped) {
                        AssetManager am = getAssets();
                        String assetFile = srcZipFile;
                        try {
                            if (assetFile.startsWith("assets/")) {
                                // AssetManager paths are relative to the assets root, so
                                // "assets/game.zip" becomes "game.zip". A path without the prefix
                                // is used as given.
                                assetFile = assetFile.substring("assets/".length());
                            }
                            InputStream inputStream = am.open(assetFile);
                            if (inputStream != null) {
                                unzipped = FileUtil.unZip(inputStream, destDirPath);
                            }
                        } catch (IOException e) {
                        }
                    }
                    // The marker is written only when unpacking succeeded. Later launches skip
                    // unpacking for as long as the directory exists.
                    if (unzipped) {
                        PreferencesTool.putString(this, keyName, param[0]);
                    }
                }
                // Returned whether or not unpacking succeeded.
                return destDirPath;
            }
        }
        return "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Superclass teardown runs first, then the whole process ends.
        killProcess();
    }

    /**
     * 结束进程
     */
    public void killProcess() {
        finish();
        // finish() only schedules the activity's end. Killing this pid ends the process at once,
        // and System.exit follows it.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    //获取FrameLayout
    public FrameLayout GetFrameLayout() {
        // mFrameLayout is inherited from Cocos2dxActivity.
        return mFrameLayout;
    }

    /**
     * 捕捉到返回键按下事件
     *
     * @param event
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The handler never consumes an event, so normal dispatch and its return value are
        // unchanged.
        mKeyEventHandler.onDispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    /**
     * params[0] names the registered function and must be present. The remaining values are
     * joined, each followed by "|". Example: ("Ad", "show", "1") calls callNative("Ad",
     * "show|1|"). With only a name, the argument is "".
     */
    public void callJSFunction(final String... params) {
        String comboString = "";
        for (int i = 1; i < params.length; i++) {
            comboString = comboString + params[i] + "|";
        }
        FunctionFactory.callNative(params[0], comboString);
    }

    /**
     * Same joining as callJSFunction, but the call is queued to the GL thread and the string is
     * built when the task runs.
     */
    public void callJSFunctionOnGLThread(final String... params) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String comboString = "";
                for (int i = 1; i < params.length; i++) {
                    comboString = comboString + params[i] + "|";
                }
                FunctionFactory.callNative(params[0], comboString);
            }
        });
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        // The config asks for 5-6-5 bits of red, green and blue, no alpha, a 16-bit depth buffer
        // and an 8-bit stencil buffer.
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // 创建带模板缓冲的视图
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMGameAgent.onResume(this);
        // Every registered module is resumed after the analytics agent.
        mNativeAPIProvider.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMGameAgent.onPause(this);
        mNativeAPIProvider.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("onActivityResult", "onActivityResult"+requestCode);
        // Forwarded after logging. NativeAPIProvider drops results that carry no data.
        mNativeAPIProvider.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The superclass is not called, so results reach only the registered modules.
        mNativeAPIProvider.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Owns the native modules that script code reaches by name through FunctionFactory. Each
     * module is keyed by the same name used for registration.
     */
    class NativeAPIProvider {
        /**
         * HashMap iteration order is unspecified, so the forwarding loops below reach modules in
         * no set order.
         */
        HashMap<String, APIBase> apiProviders = new HashMap<String, APIBase>();

        public NativeAPIProvider() {
            // Fully qualified so it does not clash with java.lang.System.
            addProvider("System", new org.alrivo.System(CocosActivity.this));
            addProvider("Downloader", new Downloader(CocosActivity.this));
            addProvider("Media", new Media(CocosActivity.this));
            addProvider("Network", new Network(CocosActivity.this));
            addProvider("Ad", new Ad(CocosActivity.this));
            addProvider("Payment", new Payment(CocosActivity.this));
            addProvider("Statistics", new Statistics(CocosActivity.this));
            addProvider("User", new User(CocosActivity.this));
            // 跳转其他页面
            FunctionFactory.registerFunction("Course", new Function<String, String>() {
                @Override
                public String apply(String request) {
                    // The request is split on single spaces. "open2" followed by a path opens
                    // CocosActivity2 with that path and returns "success"; any other command
                    // returns "". A path containing spaces is cut at the first space, and "open2"
                    // without a path throws.
                    String[] params = request.split(" ");
                    String result = "";
                    switch (params[0]) {
                        case "open2":
                            CocosActivity2.startCocosActivity2(CocosActivity.this, params[1]);
                            result = "success";
                            break;
                    }
                    return result;
                }
            });
        }

        /**
         * Registering a second provider under the same name replaces the map entry.
         */
        private void addProvider(String module, APIBase provider) {
            apiProviders.put(module, provider);
            FunctionFactory.registerFunction(module, provider);
        }

        public void onPause() {
            for (Map.Entry<String, APIBase> entry : apiProviders.entrySet()) {
                entry.getValue().onPause();
            }
        }

        public void onResume() {
            for (Map.Entry<String, APIBase> entry : apiProviders.entrySet()) {
                entry.getValue().onResume();
            }
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Results with null data are not forwarded to any module.
            if (data != null) {
                for (Map.Entry<String, APIBase> entry : apiProviders.entrySet()) {
                    entry.getValue().onActivityResult(requestCode, resultCode, data);
                }
            }
        }

        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            for (Map.Entry<String, APIBase> entry : apiProviders.entrySet()) {
                entry.getValue().onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Exists only to construct CocosActivityUtils with this activity as owner.
     */
    class NativeUtils extends CocosActivityUtils {
        public NativeUtils() {
            super(CocosActivity.this);
        }
    }

    class NativeKeyEventHandler {
        //点击返回事件
        private long lastBackTime = 0;
        private int backKeyCount = 0;

        public void onDispatchKeyEvent(KeyEvent event) {
            // Only key releases count, so a held key counts once.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                        long latTime = lastBackTime;
                        long curTime = lastBackTime = System.currentTimeMillis();
                        // A release more than 1000 ms after the previous one resets the count to
                        // 0, and a quicker one increments it. Traced from rest, quick releases
                        // give 0, 1, 2 (toast), 3 (exit), so the fourth quick release ends the
                        // process.
                        if ((curTime - latTime) > 1000L) {
                            backKeyCount = 0;
                        } else {
                            backKeyCount++;
                            switch (backKeyCount) {
                                case 2:
                                    Toast.makeText(CocosActivity.this, "再按一次返回键可退出!", Toast.LENGTH_SHORT).show();
                                    break;
                                case 3:
                                    // The analytics agent is notified before killProcess ends the
                                    // process.
                                    MobclickAgent.onKillProcess(CocosActivity.this);
                                    CocosActivity.this.killProcess();
                                    break;
                            }
                        }
                        break;
                }
            }
        }
    }
}
