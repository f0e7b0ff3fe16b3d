/*
 * Launch screen that updates run statistics and waits for a stored user-agreement flag, showing
 * the agreement dialog when it is missing. Once started, it requests runtime permissions at most
 * once every two days. Then, whether they are granted or refused, it applies any pending shell
 * update recorded in preferences, opens CocosActivity and finishes itself. Preferences carry state
 * between launches: RunCount, firstRunTime, NextPermissionTime, Shell_type and Shell_file.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.veltelix.client.util.PermissionHelper;
import com.veltelix.client.util.PermissionInterface;
import com.veltelix.dialog.ClickLiseter;
import com.veltelix.dialog.UserAgreementDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.alrivo.util.FileUtil;
import org.alrivo.util.MResource;
import org.alrivo.util.PathUtil;
import org.alrivo.util.PreferencesTool;
import org.alrivo.util.StringUtil;

public class CocosLoaderActivity extends Activity
{
    /**
     * Created during construction, so it is bound to that thread's looper; posted runnables run
     * there.
     */
    Handler mHandler = new Handler();
    PermissionHelper mPermissionHelper = null;

    int runCounter = 0;
    long firstRunTime = 0;

    boolean PermissionForWriteStorage = false;
    int PermissionTryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayout(this, "loader"));

        // init runcounter
        runCounter = PreferencesTool.getInt(this, "RunCount", 0) + 1;
        PreferencesTool.putInt(this, "RunCount", runCounter);

        // Using now as the default and writing it back stores the time once on the first launch;
        // later launches keep the original value.
        firstRunTime = PreferencesTool.getLong(this, "firstRunTime", new Date().getTime());
        PreferencesTool.putLong(this, "firstRunTime", firstRunTime);

        // 协议同意了没
        boolean userAgreement = PreferencesTool.getBoolean(this, "UserAgreement", false);
        if (userAgreement) {
            start();
        }
        else {
            // A positive user_data starts the flow; zero or negative closes the loader without
            // starting anything.
            new UserAgreementDialog(this, new ClickLiseter<Integer>(){
                public void onClick(int eventID, int retVal, Integer user_data){

                    if (user_data > 0) {
                        start();
                    }
                    else {
                        finish();
                    }
                };
            }).show(); // 协议弹窗
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A negative result code for request 8888 closes the loader; all other results are
        // ignored.
        if ((requestCode == 8888) && (resultCode < 0)) {
            this.finish();
        }
    }

    private void start() {
        // Waits 100 ms, then builds the helper before requesting, because
        // requestNecessaryPermission uses mPermissionHelper.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                initNecessaryPermission();
                requestNecessaryPermission();
            }

        }, 100);
    }

    private void initNecessaryPermission() {

        // Success and failure both continue to startUpdateProgress, so refused permissions never
        // block launch.
        mPermissionHelper = new PermissionHelper(this, new PermissionInterface() {

            @Override
            public void requestPermissionsSuccess() {
                startUpdateProgress();
            }

            @Override
            public void requestPermissionsFail(List<String> PermissionList) {
                startUpdateProgress();
            }
        });
    }

    private void requestNecessaryPermission() {
        final long CurrentTimeStamp = new Date().getTime();
        final long NextPermissionTime = PreferencesTool.getLong(this, "NextPermissionTime", 0);
        // Inside the waiting window no request is made and launch continues at once.
        if (CurrentTimeStamp < NextPermissionTime) {

            startUpdateProgress();
        }
        else {

            // +2 day timestamp
            PreferencesTool.putLong(this, "NextPermissionTime", CurrentTimeStamp + 2 * 24 * 3600 * 1000);

            // Below API 23, permissions are granted at install, so there is nothing to ask at
            // runtime.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                startUpdateProgress();
            }
            else {

                ArrayList<String> PermissionList = new ArrayList<>();
                PermissionList.addAll(Arrays.asList(
                    "android.permission.READ_PHONE_STATE",
                    "android.permission.INTERNET",
                    "android.permission.WAKE_LOCK"
                ));
                // 49*3600*1000 = 176,400,000 ms. Location is added only once 49 hours have passed
                // since the first run, so the first-run request never includes it.
                if (new Date().getTime() >= (firstRunTime + 49 * 3600 * 1000)) {
                    PermissionList.addAll(Arrays.asList("android.permission.ACCESS_COARSE_LOCATION"));
                }

                PermissionTryCount++;
                mPermissionHelper.requestPermissions(PermissionList);
            }
        }
    }

    private void startUpdateProgress() {
        // After 50 ms, applies the update recorded in preferences. The default "[]" parses to an
        // empty list, so nothing is applied. At least two entries are needed: the first is the
        // destination and the rest are archives relative to basePath.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                try {
                    String basePath = PathUtil.getBaseDownloadDir(CocosLoaderActivity.this);
                    String type = PreferencesTool.getString(CocosLoaderActivity.this, "Shell_type", "");
                    String shell_file = PreferencesTool.getString(CocosLoaderActivity.this, "Shell_file", "[]");

                    Log.i("Shell", "Shell_type==" + type);
                    if (StringUtil.isValid(shell_file)) {

                        List<String> params = new Gson().fromJson(shell_file, new TypeToken<List<String>>(){}.getType());
                        // This size check makes the size check in patchShell always true for calls
                        // from here.
                        if (params != null && params.size() > 1) {
                            Log.i("Shell", "params==" + params.size());
                            if (type.equalsIgnoreCase("PatchShell"))  {

                                CocosLoaderActivity.this.patchShell(basePath, params);
                            }
                            else if (type.equalsIgnoreCase("ReplaceShell"))  {

                                CocosLoaderActivity.this.replaceShell(basePath, params);
                            }
                        }
                    }
                }
                catch (JsonSyntaxException e) {}

                // Clearing after the attempt means a recorded update is tried once, even if it
                // failed or was skipped.
                PreferencesTool.putString(CocosLoaderActivity.this, "Shell_type", "");
                PreferencesTool.putString(CocosLoaderActivity.this, "Shell_file", "[]");

                CocosLoaderActivity.this.runOnUiThread(new Runnable() {

                    public void run() {
                        Intent intent = new Intent(CocosLoaderActivity.this, CocosActivity.class);
                        CocosLoaderActivity.this.startActivity(intent);
                        CocosLoaderActivity.this.finish();
                    }
                });
            }
        }, 50);

    }

    /**
     * Example: ["res", "res.zip"] deletes the directory basePath/res if it exists, unzips
     * basePath/res.zip there, then deletes the archive. Nothing happens unless the archive exists
     * as a regular file.
     */
    private void replaceShell(String basePath, List<String> params) {

        Log.i("Shell", "replaceShell");
        String dest = params.get(0);
        String file = params.get(1);

        // check
        File tempFile = new File(basePath + File.separator + file);
        if (tempFile.exists() && tempFile.isFile()) {

            File destFile = new File(basePath + File.separator + dest);
            if (destFile.exists() && destFile.isDirectory()) {
                FileUtil.deleteDir(destFile);
            }

            // unzip
            Log.i("Shell", "replaceShell__unzip");
            FileUtil.unZip(basePath + File.separator + file, basePath + File.separator + dest);

            Log.i("Shell", "replaceShell__unzip_delete");
            tempFile.delete();
        }
    }

    private void patchShell(String basePath, List<String> params) {

        Log.i("Shell", "patchShell");
        String dest = params.get(0);

        List<String> fileList = new ArrayList<>();
        if (params.size() > 1) {

            for (int i = 1, len = params.size(); i < len; i++) {
                fileList.add(basePath + File.separator + params.get(i));
            }

            // Every listed archive must exist, or nothing is patched and the files are left in
            // place.
            if (checkList(fileList)) {

                Log.i("Shell", "patchShell__unzip");
                FileUtil.PatchShell(this, basePath + File.separator + dest, fileList);
            }
        }
    }

    /**
     * Returns false for null, true for an empty list, and false at the first missing path.
     */
    private boolean checkList(List<String> list) {

        if (list != null) {
            for (String path: list) {

                if (! new File(path).exists())
                    return false;
            }

            return true;
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results that arrive before start() has built the helper are dropped.
        if (mPermissionHelper != null) {
            mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
