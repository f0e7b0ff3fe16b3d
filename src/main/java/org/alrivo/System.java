/*
 * Bridges string commands from the Cocos JavaScript side to Android features such as dialogs,
 * toasts, sharing, the clipboard, zip extraction, app launching, permissions and device
 * information. onRequest dispatches on the command name. Quick lookups return their string result
 * directly. Anything that touches views is posted to the UI thread, and its outcome, if any, goes
 * back later through the JSPipelineMessager that came with the request. Commands that open another
 * activity store that messager in activityEventMap under a request code, and onActivityResult uses
 * that code to route the returned strings back. Permission requests go through a PermissionHelper
 * kept in a field, which onRequestPermissionsResult feeds.
 */
package org.alrivo;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.veltelix.client.util.PermissionHelper;
import com.veltelix.client.util.PermissionInterface;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.CocosActivity;
import org.cocos2dx.javascript.CocosActivityUtils;
import org.json.JSONObject;
import org.alrivo.util.AppUtils;
import org.alrivo.util.FileUtil;
import org.alrivo.util.H5WebviewActivity;
import org.alrivo.util.MResource;
import org.alrivo.util.MiddleActivity;
import org.alrivo.util.OpinionFeedBackActivity;
import org.alrivo.util.PathUtil;
import org.alrivo.util.PhoneUtil;
import org.alrivo.util.PreferencesTool;
import org.alrivo.util.StringUtil;
import org.alrivo.util.WebviewActivity;

/**
 * Every command result is a string: "1"/"0" flags, a path, JSON text, or null when the answer
 * comes later through the messager or the command is not handled here.
 */
public class System extends APIBase {

    /**
     * Links the request code given to a launched activity to the messager waiting for its result;
     * onActivityResult reads it back. Nothing here removes entries, and a repeated code replaces
     * the earlier messager.
     */
    private HashMap<Integer, JSPipelineMessager> activityEventMap = new HashMap<Integer, JSPipelineMessager>();
    /**
     * Only one spinner is tracked, so showing a new one first dismisses the previous one. Hiding
     * dismisses it but leaves the field set, which is harmless because dismiss is called again on
     * the next show.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Only one alert from showAlert is tracked; cancelAlert and the next showAlert both dismiss
     * it. Input boxes use their own local dialog and are not affected.
     */
    private AlertDialog dialog = null;

    /**
     * The same activity handed to the base class; used for UI-thread posting, resources,
     * preferences and system services.
     */
    private CocosActivity context;

    public System(CocosActivity activity) {
        super(activity);
        InitPermission();
        context = activity;

    }

    @Override
    public String onRequest(String command, final List<String> params, String fullParam, final JSPipelineMessager messager) {
        switch (command) {
            case "getDeviceInfo": {
                // Builds JSON with model, real screen width and height, an "android <release>"
                // system string and deviceID. Any exception stops adding keys, and whatever was
                // added so far is still returned.
                JSONObject jobject = new JSONObject();
                try {
                    jobject.put("model", android.os.Build.MODEL);
                    jobject.put("displayWidth", PhoneUtil.getRealScreenWidth(context));
                    jobject.put("displayHeight", PhoneUtil.getRealScreenHeight(context));
                    jobject.put("system", "android " + android.os.Build.VERSION.RELEASE);
                    // A virtual id is created once and kept in preferences, so later calls reuse
                    // it; for example a currentTimeMillis of 1234 stores "VirtualDeviceID1234".
                    String VirtualDeviceID=PreferencesTool.getString(context,"VirtualDeviceID");
                    if(VirtualDeviceID==null){
                        VirtualDeviceID="VirtualDeviceID"+java.lang.System.currentTimeMillis();
                        PreferencesTool.putString(context,"VirtualDeviceID",VirtualDeviceID);
                    }
                    jobject.put("deviceID", VirtualDeviceID);
                    // JSONObject.put replaces an existing key, so the deviceID returned is the
                    // device id and the MAC address joined by an underscore, while the virtual id
                    // is still created and persisted.
                    jobject.put("deviceID", PhoneUtil.getDeviceId(context) + "_" + PhoneUtil.getMacAddress());
                } catch (Exception e) {

                }
                return jobject.toString();
            }
            case "getWritableFullPath":
                // Returned synchronously as the base directory the script can write downloads
                // into.
                return PathUtil.getBaseDownloadDir(context);
            case "showActivityIndicator":
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) progressDialog.dismiss();
                        // The arguments give an empty title and message, non-indeterminate mode,
                        // and cancelable true, so the user can dismiss the spinner with back.
                        progressDialog = ProgressDialog.show(context, "", "", false, true);
                    }
                });
                break;
            case "hideActivityIndicator":
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) progressDialog.dismiss();
                    }
                });
                break;
            case "showAlert":
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) dialog.dismiss();
                        dialog = getAlertDialog(context, params, messager);
                        // The dialog cannot be cancelled by back or an outside tap, so a button
                        // press is the only way it replies; with fewer than three params it has no
                        // buttons and only cancelAlert closes it.
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                });
                break;
            case "cancelAlert":
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) dialog.dismiss();
                    }
                });
                break;
            case "toast":
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows params[0] as the toast text; nothing is sent back.
                        CocosActivityUtils.getInstance().showToast(params.get(0));
                    }
                });
                break;
            case "openURL":
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a valid string is parsed. ACTION_VIEW lets the system choose the
                        // handler, and no reply is sent either way.
                        if (StringUtil.isValid(params.get(0))) {
                            Uri uri = Uri.parse(params.get(0));
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            context.startActivity(intent);
                        }
                    }
                });
                break;
            case "showInputBox":
                context.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showInputBox(context, params, messager);
                    }
                });
                break;
            case "vibrate":
                // Runs on the calling thread, because vibrating needs no view access.
                vibrate(context, params);
                break;
            case "checkAppUpdate":
                // Replies through the messager immediately, without posting to the UI thread.
                checkAppUpdate(context, params, messager);
                break;
            case "feedback":
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The number from AppUtils.getSuiji(1, 1000000) becomes the request code
                        // that onActivityResult later uses to find this messager.
                        int num = AppUtils.getSuiji(1, 1000000);
                        activityEventMap.put(num, messager);
                        String tag = "0";
                        // With no params the feedback tag stays "0"; the failed get is only
                        // logged.
                        try {
                            tag = params.get(0);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        OpinionFeedBackActivity.startActivity(mCocosActivity, num, tag);
                    }
                });
                break;
            case "promoteApp":
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        promoteApp(context, params, messager);
                    }
                });
                break;
            case "rateMe":
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rateMe(context, messager);
                    }
                });
                break;
            case "shareImage":
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The bundle tag "shareImage" tells MiddleActivity what to do; params are
                        // picture, then channel.
                        int num = AppUtils.getSuiji(1, 1000000);
                        activityEventMap.put(num, messager);
                        Bundle source = new Bundle();
                        source.putString("tag", "shareImage");
                        source.putInt("requestCode", num);
                        source.putString("pic", params.get(0));
                        source.putString("channel", params.get(1));
                        MiddleActivity.startActivity(mCocosActivity, source, num);
                    }
                });
                // "1" only confirms the request was posted, not that sharing happened; the real
                // result arrives through onActivityResult.
                return "1";
            case "shareURL":
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Same as shareImage but with five positional params: picture, title,
                        // share text, url, channel.
                        int num = AppUtils.getSuiji(1, 1000000);
                        activityEventMap.put(num, messager);
                        Bundle source = new Bundle();
                        source.putString("tag", "shareURL");
                        source.putInt("requestCode", num);
                        source.putString("pic", params.get(0));
                        source.putString("title", params.get(1));
                        source.putString("shareContent", params.get(2));
                        source.putString("url", params.get(3));
                        source.putString("channel", params.get(4));
                        MiddleActivity.startActivity(mCocosActivity, source, num);
                    }
                });
                return "1";
            case "makeQRPicture":
                // Runs synchronously and returns the image path, or "" on failure.
                return makeQRPicture(context, params);
            case "getMetaValue":
                return CocosActivityUtils.getInstance().getMetaValue(params.get(0));
            case "unzipAsyn":
                // "1" is returned before extraction even starts; success or failure is reported
                // through the messager.
                unzipAsyn(context, params, messager);
                return "1";
            case "unzip":
                return unzip(context, params);
            case "installAPK":
                return installAPK(context, params);
            case "isAppInstalled":
                return isAppInstalled(context, params);
            case "startAPP":
                return startAPP(context, params);
            case "removeDir":
                // "1" when the path is gone afterwards (including when it never existed), "0" if
                // any deletion failed.
                return removeDir(params.get(0));
            case "getAppVersionCode":
                // Formatted as versionName=versionCode, for example "1.2.0=12".
                return AppUtils.getVersionName(mCocosActivity) + "=" + AppUtils.getVersionCode(mCocosActivity);
            case "PatchShell":
            {
                // PatchShell only records its params in preferences and sends no reply.
                Log.i("PatchShell", "PatchShell---11");
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("PatchShell", "PatchShell---");
                        PatchShell(context, params);

                    }
                });
                break;
            }
            case "ReplaceShell":
            {
                // Same logging as PatchShell; ReplaceShell differs only in the Shell_type value it
                // stores.
                Log.i("PatchShell", "PatchShell---11");
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("PatchShell", "PatchShell---");
                        ReplaceShell(context, params);

                    }
                });
                break;
            }
            case "getDatePicker":
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Done on the UI thread because it launches MiddleActivity; the chosen
                        // date comes back through onActivityResult.
                        getDatePicker(messager, params);
                    }
                });
                break;
            case "copyPictureToAlbum":
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // params[0] is a file name relative to the app's internal files directory.
                        copyPictureToAlbum(messager, params.get(0));
                    }
                });
                break;
            case "getAppPackageName":
                return context.getPackageName();
            case "readClipboardAsString":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replies only when the clipboard holds text-like content; otherwise no
                        // message is sent.
                        readClipboardAsString(messager);
                    }
                });
                break;
            case "writeClipboardAsString":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Overwrites the current clipboard content; no reply is sent.
                        writeClipboardAsString(params,messager);

                    }
                });
                break;
            case "openWebViewForResult":
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The request code keys the messager so the web page's result reaches the
                        // script through onActivityResult.
                        int num = AppUtils.getSuiji(1, 1000000);
                        activityEventMap.put(num, messager);
                        Bundle source = new Bundle();
                        source.putString("tag", "openWebForResult");
                        source.putInt("requestCode", num);
                        source.putString("title",params.get(0));
                        source.putString("url",params.get(1));
                        // The page type defaults to 1 when the third param is absent or not a
                        // number. Only 2 selects H5WebviewActivity, and any other value opens
                        // WebviewActivity.
                        int tag=1;
                        try {
                            tag=Integer.parseInt(params.get(2));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(tag==2) {
                            H5WebviewActivity.startActivity(mCocosActivity, source, num);
                        }else{
                            WebviewActivity.startActivity(mCocosActivity, source, num);
                        }
                    }
                });
                return "1";
            case "requirePermission":
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The grant outcome comes back through the messager: "1" for success, "0"
                        // for failure.
                        RequirePermission(params, messager);
                    }
                });
                return "1";
        }
        // Unknown commands get null.
        return null;
    }

    /**
     * params[0] becomes a plain-text clip with the fixed label "Label", replacing whatever the
     * clipboard held.
     */
    private void writeClipboardAsString( List<String> params,JSPipelineMessager messager) {
        // 将文本内容放到系统剪贴板里。
        ClipboardManager clipboardManager=(ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData=ClipData.newPlainText("Label",params.get(0));
        clipboardManager.setPrimaryClip(mClipData);
    }

    /**
     * Reads only the first item of the primary clip; coerceToText turns URI or intent items into
     * text. Any exception is logged and produces no reply, as does an empty clipboard.
     */
    private void readClipboardAsString(JSPipelineMessager messager) {
        try {

            ClipboardManager clipboardManager=(ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

            ClipData mClipData=clipboardManager.getPrimaryClip();

            if(mClipData != null)

            {
                ClipData.Item item=mClipData.getItemAt(0);

                if(item != null)

                {

                    String text=item.coerceToText(context).toString();

                    messager.sendMessage(text);

                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Moves the picture from the app's files directory to DCIM/album/<fileName> on shared storage.
     * Errors are only logged, and the script gets no reply.
     */
    private void copyPictureToAlbum(JSPipelineMessager messager, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        if (file != null) {
            Log.i("copyPictureToAlbum", "---" + file.getAbsolutePath());
            Log.i("copyPictureToAlbum", "---" + file.exists());
            try {
                FileUtil.moveFile(context,file, Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM).getAbsolutePath()+File.separator+"album"+File.separator+fileName,
                        fileName);
            } catch (Exception e) {
                Log.i("copyPictureToAlbum", "---" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * params are the initial date, minimum and maximum, passed as strings. Invalid values are
     * replaced by "" so MiddleActivity always finds all three keys; the picked date returns
     * through onActivityResult under the request code.
     */
    private void getDatePicker(JSPipelineMessager messager, List<String> params ) {
        String birth = params.get(0);
        String min = params.get(1);
        String max = params.get(2);
        int num = AppUtils.getSuiji(1, 1000000);
        activityEventMap.put(num, messager);
        Bundle source = new Bundle();
        source.putString("tag", "getDatePicker");
        if (StringUtil.isValid(birth)) {
            source.putString("birth", birth);
        } else {
            source.putString("birth", "");
        }
        if (StringUtil.isValid(min)) {
            source.putString("min", min);
        } else {
            source.putString("min", "");
        }
        if (StringUtil.isValid(max)) {
            source.putString("max", max);
        } else {
            source.putString("max", "");
        }
        source.putInt("requestCode", num);
        MiddleActivity.startActivity(mCocosActivity, source, num);
    }

    /**
     * Stores the mode and the full param list as a JSON array in preferences, for example
     * ["a.zip","b"]; nothing else happens here.
     */
    private void ReplaceShell(CocosActivity context, List<String> params) {
        PreferencesTool.putString(context,"Shell_type","ReplaceShell");
        PreferencesTool.putString(context,"Shell_file",new Gson().toJson(params));

    }
    /**
     * Same storage as ReplaceShell with Shell_type set to "PatchShell"; the last call of either
     * replaces the previous pair.
     */
    private void PatchShell(CocosActivity context, List<String> params ) {
        PreferencesTool.putString(context,"Shell_type","PatchShell");
        PreferencesTool.putString(context,"Shell_file",new Gson().toJson(params));
    }
    

    /**
     * Returns "1"/"0" from the recursive delete below; the path is taken as given.
     */
    public String removeDir(String path) {
        File file = new File(path);
        return delete(file) ? "1" : "0";
    }


    /**
     * Deletes depth-first: children first, then the directory itself. A null or missing file
     * counts as success. The first failed child stops the walk, leaving later entries and the
     * parent in place. When listFiles returns null, only the directory itself is deleted.
     */
    public static final boolean delete(final File file) {
        boolean del = true;
        if (file == null || !file.exists()) {
            return del;
        }
        if (file.isFile()) {
            del = file.delete();
        } else {
            File[] files = file.listFiles();
            if (files == null) {
                del = file.delete();
                return del;
            }
            for (int i = 0; i < files.length; i++) {
                del = delete(files[i]);
                if (!del) {
                    break;
                }
            }
            if (del) {
                del = file.delete();
            }
        }
        return del;
    }

    /**
     * "1" means a launch intent exists for package params[0] and the start was posted. Errors
     * during the actual start are swallowed, so they do not change that result.
     */
    private String startAPP(final CocosActivity context, List<String> params) {
        try {
            PackageManager packageManager = context.getPackageManager();
            final Intent intent = packageManager.getLaunchIntentForPackage(params.get(0));
            if (intent != null) {
                context.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            context.startActivity(intent);
                        } catch (Exception x) {
                        }
                    }
                });
                return "1";
            }
        } catch (Exception e) {

        }
        return "0";
    }

    /**
     * GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept. An unknown
     * package throws NameNotFoundException, which maps to "0".
     */
    private String isAppInstalled(Context context, List<String> params) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(params.get(0),
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            if (info != null) {
                return "1";
            }
        } catch (PackageManager.NameNotFoundException nnfe) {
        }
        return "0";
    }

    /**
     * The try only covers posting the runnable, so "1" is returned before the installer opens.
     * params[0] is an absolute APK path passed as a file URI; FLAG_ACTIVITY_NEW_TASK starts the
     * installer in its own task.
     */
    private String installAPK(final CocosActivity context, final List<String> params) {
        try {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.fromFile(new File(params.get(0))), "application/vnd.android.package-archive");
                    context.startActivity(intent);
                }
            });
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * params[0] is tried as a filesystem path first and as an asset name otherwise; params[1] is
     * the destination. A missing asset makes AssetManager.open throw IOException, which maps to
     * "0".
     */
    private String unzip(Context context, List<String> params) {
        File f = new File(params.get(0));
        if (f.exists()) {
            boolean rs = FileUtil.unZip(params.get(0), params.get(1));
            return rs ? "1" : "0";
        }
        AssetManager am = context.getAssets();
        try {
            String assetPath = params.get(0);
            // Asset paths are relative to the assets root, so a leading "assets/" is stripped;
            // "assets/res/pack.zip" becomes "res/pack.zip".
            if (assetPath.startsWith("assets/")) {
                assetPath = assetPath.substring("assets/".length());
            }
            InputStream inputStream = am.open(assetPath);
            if (inputStream == null) {
                return "0";
            }
            boolean rs = FileUtil.unZip(inputStream, params.get(1));
            return rs ? "1" : "0";
        } catch (IOException e) {

        }
        return "0";
    }

    /**
     * Uses the same file-then-asset lookup as unzip, but extraction runs on a new thread and
     * FileUtil.unzipAsyn reports through the messager. Only a failure to open the asset replies
     * "0" from here, on the calling thread.
     */
    private void unzipAsyn(Context context, final List<String> params, final JSPipelineMessager messager) {
        File f = new File(params.get(0));
        if (f.exists()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FileUtil.unzipAsyn(params.get(0), params.get(1), messager);
                }
            }).start();
        } else {
            AssetManager am = context.getAssets();
            try {
                String assetPath = params.get(0);
                if (assetPath.startsWith("assets/")) {
                    assetPath = assetPath.substring("assets/".length());
                }
                final InputStream inputStream = am.open(assetPath);
                if (inputStream == null) {
                    messager.sendMessage("0");
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FileUtil.unzipAsyn(inputStream, params.get(1), messager);
                        }
                    }).start();
                }
            } catch (IOException e) {
                messager.sendMessage("0");
            }
        }
    }

    /**
     * Deletes the plain files already in the makeQRPicture directory so that only the newest image
     * stays, then writes <millis>.jpg. params[0] is the content, and params[1] is used for both
     * width and height, so "256" gives a 256x256 image. A non-numeric size or a failed render
     * returns "".
     */
    private String makeQRPicture(Context context, List<String> params) {
        File f = PathUtil.getApplicationInternalStorage(context, "makeQRPicture");
        File[] childFile = f.listFiles();
        if (childFile != null && childFile.length > 0) {
            for (File file : childFile) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
        String filePath = f + File.separator + java.lang.System.currentTimeMillis() + ".jpg";
        try {
            int size = Integer.parseInt(params.get(1));
            boolean ret = CocosActivityUtils.getInstance().createQRImage(params.get(0), size, size, filePath);
            if (ret) return filePath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Opens the store page for this app's own package. "1" is sent once startActivity returns, and
     * "0" if it throws, for example when no app handles market URIs.
     */
    private void rateMe(Context context, JSPipelineMessager messager) {
        try {
            String uriString = "market://details?id=" + context.getPackageName();
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
            context.startActivity(viewIntent);
            messager.sendMessage("1");
        } catch (Exception e) {
            e.printStackTrace();
            messager.sendMessage("0");
        }
    }

    /**
     * Same as rateMe, but for the package named in params[0].
     */
    private void promoteApp(Context context, List<String> params, JSPipelineMessager messager) {
        try {
            String uriString = "market://details?id=" + params.get(0);
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
            context.startActivity(viewIntent);
            messager.sendMessage("1");
        } catch (Exception e) {
            e.printStackTrace();
            messager.sendMessage("0");
        }
    }

    /**
     * Replies twice in fixed order, "-1" and then "200", each with an empty second value; the
     * params are not sent anywhere.
     */
    private void checkAppUpdate(Context context, List<String> params, JSPipelineMessager messager) {
        Map<String, Object> source = new HashMap<>();
        source.put("platform", params.get(0));
        source.put("thisAppVersion", params.get(1));
        messager.sendMessage("-1", "");
        messager.sendMessage("200", "");
    }

    //震动
    private void vibrate(Context context, List<String> params) {
        // 定义震动
        try {
            // params[0] is a duration in milliseconds, so "300" vibrates for 300 ms. Only a
            // non-numeric value is caught; other failures propagate.
            Vibrator mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            mVibrator.vibrate(Long.parseLong(params.get(0)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * params are title, message and initial text, and the layout and view ids are looked up by
     * name through MResource. The dialog is local, so cancelAlert cannot close it.
     */
    private void showInputBox(Context context, final List<String> params, final JSPipelineMessager messager) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(MResource.getLayout(context, "inputbox_dialog"), null);

        final Button cancel = (Button) view.findViewById(MResource.getID(context, "btn_cancel"));
        final Button ok = (Button) view.findViewById(MResource.getID(context, "btn_ok"));

        TextView titleTextView = (TextView) view.findViewById(MResource.getID(context, "title"));
        TextView msgTextView = (TextView) view.findViewById(MResource.getID(context, "message"));
        final EditText editText = (EditText) view.findViewById(MResource.getID(context, "et_content"));
        titleTextView.setText(params.get(0));
        msgTextView.setText(params.get(1));
        editText.setText(params.get(2));
        builder.setView(view);

        final Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancel replies "0" with the original initial text, not with what the user typed.
                messager.sendMessage("0", params.get(2));
            }

        });

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String text = editText.getText().toString().trim();
                // OK replies "1" with the trimmed text only when that text is valid; otherwise the
                // box stays open and nothing is sent.
                if (StringUtil.isValid(text)) {
                    messager.sendMessage("1", text);
                    dialog.dismiss();
                }
            }

        });

    }

    /**
     * The button count follows the param count: three params add a positive button replying "0",
     * four add a neutral button replying "1", and five add a negative button replying "2".
     * params[0] and params[1] are the title and message.
     */
    private AlertDialog getAlertDialog(Context context, final List<String> params, final JSPipelineMessager messager) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(params.get(0));
        builder.setMessage(params.get(1));
        int len = params.size();
        if (len > 2) {
            builder.setPositiveButton(params.get(2), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    messager.sendMessage("0");
                    dialog.cancel();
                }
            });
        }
        if (len > 3) {
            builder.setNeutralButton(params.get(3), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    messager.sendMessage("1");
                    dialog.cancel();
                }
            });
        }
        if (len > 4) {
            builder.setNegativeButton(params.get(4), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    messager.sendMessage("2");
                    dialog.cancel();
                }
            });
        }
        return builder.create();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        JSPipelineMessager messager = activityEventMap.get(requestCode);
        if (messager != null && data != null) {
            String[] result = data.getStringArrayExtra("msg");
            if (result != null && result.length > 0) {
                Log.i("onActivityResult", "" + result[0]);
                messager.sendMessage(result);
            }
        }
    }


    /**
     * Maps short permission names to their Manifest constants; RequirePermission passes any other
     * name through unchanged, so full permission strings also work.
     */
    HashMap<String, String> mapPermission = new HashMap<String, String>() {
        {
            put("INTERNET", Manifest.permission.INTERNET);
            put("ACCESS_COARSE_LOCATION", Manifest.permission.ACCESS_COARSE_LOCATION);
            put("READ_PHONE_STATE", Manifest.permission.READ_PHONE_STATE);
            put("WAKE_LOCK", Manifest.permission.WAKE_LOCK);
            put("READ_EXTERNAL_STORAGE", Manifest.permission.READ_EXTERNAL_STORAGE);
            put("WRITE_EXTERNAL_STORAGE", Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    };

    private void InitPermission() {
    }

    /**
     * Holds the helper from the latest request so that onRequestPermissionsResult can route
     * results to it; each new request replaces it.
     */
    PermissionHelper mPermissionHelper = null;

    private void RequirePermission(List<String> permissions, final JSPipelineMessager messager) {
        // Before Android M, permissions are granted at install time, so success is reported at
        // once. For example, ["INTERNET","android.permission.CAMERA"] becomes two full permission
        // names for the helper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mPermissionHelper = new PermissionHelper(context, new PermissionInterface() {
                @Override
                public void requestPermissionsSuccess() {
                    messager.sendMessage("1");
                }

                @Override
                public void requestPermissionsFail(List<String> grantedPermissions) {
                    messager.sendMessage("0");
                }
            });
            ArrayList<String> items = new ArrayList<String>();
            for (String p : permissions) {
                if (mapPermission.containsKey(p)) {
                    items.add(mapPermission.get(p));
                } else {
                    items.add(p);
                }
            }
            mPermissionHelper.requestPermissions(items);
        } else {
            messager.sendMessage("1");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Stays null until the first permission request on Android M or later. Every result,
        // whatever its request code, goes to the latest helper.
        if (mPermissionHelper != null) {
            mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
