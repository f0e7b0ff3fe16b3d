/*
 * Helper tied to the game activity. It reads text from files and zip entries, copies assets out,
 * compares installed and archived package versions to launch an install, reads manifest meta-data
 * and writes QR codes as JPEG files. The constructor puts the activity and itself into static
 * fields, so getInstance returns the most recent instance (or null before any exists) and every
 * method works on the last activity given. Work that touches the UI is posted to the UI thread.
 */
package org.cocos2dx.javascript;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CocosActivityUtils {
    /**
     * Static, so each new instance replaces both fields for every caller.
     */
    private static CocosActivityUtils mInstance = null;
    private static CocosActivity mCocosActivity = null;

    public CocosActivityUtils(CocosActivity ca) {
        mCocosActivity = ca;
        mInstance = this;
    }

    public static CocosActivityUtils getInstance() {
        return mInstance;
    }

    /**
     * Posted to the UI thread so game or GL code can call it.
     */
    public void showToast(final String text, final int duration) {
        // 在UI线程中显示消息
        mCocosActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mCocosActivity, text, duration).show();
            }
        });
    }

    public void showToast(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    /**
     * 获取文本文件的大小
     *
     * @param fileName
     * @return
     */
    public int getFileSize(String fileName) {
        File f = new File(fileName);
        // Returns -1 for a missing path or a directory, otherwise the byte length cast to int.
        return (f.exists() && f.isFile()) ? (int) f.length() : -1;
    }

    /**
     * 从文件系统路径下读文本
     *
     * @param fileName
     * @return
     */
    public String readTextFileFromPath(String fileName) {
        // The buffer is sized from getFileSize and filled by a single read. The bytes are decoded
        // in the platform default charset, and null is returned when opening or reading throws
        // IOException.
        int length = getFileSize(fileName);
        String contentString = null;
        try {
            FileInputStream in = new FileInputStream(fileName);
            byte[] content = new byte[length];
            in.read(content, 0, length);
            in.close();
            contentString = new String(content);
        } catch (IOException e) {
        }
        return contentString;
    }


    /**
     * 从zip包中读取文本内容
     *
     * @param zipFile
     * @param contentfile
     * @return
     */
    public String readTextFileFromZip(String zipFile, String contentfile) {
        String contentString = null;
        // try-with-resources closes the zip file on every path. A missing entry or an IOException
        // yields null.
        try (ZipFile zf = new ZipFile(zipFile)) {
            ZipEntry ze = zf.getEntry(contentfile);
            if (ze != null) {
                // The buffer is sized from the entry's uncompressed size in bytes; it is read until
                // the entry ends, and only the characters read are returned. The text is decoded in
                // the platform default charset.
                char[] content = new char[(int) ze.getSize()];
                BufferedReader br = new BufferedReader(new InputStreamReader(zf.getInputStream(ze)));
                int read = 0, n;
                // Loops because one read may return fewer characters than requested.
                while (read < content.length && (n = br.read(content, read, content.length - read)) != -1) {
                    read += n;
                }
                br.close();
                contentString = String.valueOf(content, 0, read);
            }
        } catch (IOException e) {
        }
        return contentString;
    }

    /**
     * 将assets目录下的文件拷贝出来
     *
     * @param strOutFileName
     * @throws IOException
     */
    public void copyAssetsToExternalStorage(String assetsName, String strOutFileName) throws IOException {
        // Copies in 1024-byte chunks, and an existing output file is overwritten.
        InputStream myInput = mCocosActivity.getAssets().open(assetsName);
        OutputStream myOutput = new FileOutputStream(strOutFileName);
        byte[] buffer = new byte[1024];
        try {
            int length = myInput.read(buffer);
            // Stops when read returns -1 at the end of the stream, or 0.
            while (length > 0) {
                myOutput.write(buffer, 0, length);
                length = myInput.read(buffer);
            }
            myOutput.flush();
        } finally {
            // Both streams are closed even when a read or write throws, and the exception still
            // propagates.
            myInput.close();
            myOutput.close();
        }
    }

    /**
     * 获取正在运行程序的包信息
     *
     * @return
     */
    public PackageInfo getRunningAppPackageInfo() {
        PackageInfo pi = null;
        try {
            // Returns null if the lookup throws, after printing the stack trace.
            pi = mCocosActivity.getPackageManager().getPackageInfo(
                    mCocosActivity.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    public PackageInfo getAPKFilePackageInfo(final String archiveFilePath) {
        PackageManager pm = mCocosActivity.getPackageManager();

        // The platform returns null when the archive cannot be parsed, which upgradeAPK treats as
        // no upgrade.
        return pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
    }

    public void start3thActivity(final String packageName, final String className) {
        mCocosActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An explicit component with the MAIN action and LAUNCHER category opens the
                    // named activity of another app. If starting it throws, a toast naming the
                    // package is shown instead.
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.addCategory("android.intent.category.LAUNCHER");
                    ComponentName cn = new ComponentName(packageName, className);
                    intent.setComponent(cn);
                    mCocosActivity.startActivity(intent);
                } catch (Exception e) {
                    showToast("启动外部程序失败:" + packageName);
                }
            }
        });
    }

    public void installAPK(String apkFileName) {
        Uri uri = Uri.fromFile(new File(apkFileName));
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setType("application/vnd.android.package-archive");
        intent.setData(uri);
        // This call decides the intent's data and type, since setType and setData each clear the
        // other.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets the installer start in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mCocosActivity.startActivity(intent);
    }

    public boolean upgradeAPK(final String apkFilePath) {
        File file = new File(apkFilePath);
        if (file.exists()) {
            final PackageInfo runningInfo = getRunningAppPackageInfo();
            final PackageInfo apkInfo = getAPKFilePackageInfo(apkFilePath);
            // Requires both package infos, the same package name and a strictly higher version
            // code in the file. Example: installed 12 with file 13 shows "版本升级:v12 -> v13" and
            // opens the installer, while file 12 returns false.
            if (runningInfo != null && apkInfo != null && runningInfo.packageName.equals(apkInfo.packageName) && (runningInfo.versionCode < apkInfo.versionCode)) {
                final String promptString = new String("版本升级:v" + runningInfo.versionCode + " -> v" + apkInfo.versionCode);
                mCocosActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(promptString);
                        installAPK(apkFilePath);
                    }
                });
                // true means the install was scheduled on the UI thread, not that it finished.
                return true;
            }
        }
        return false;
    }

    public String getMetaValue(String metaKey) {
        Bundle metaData = null;
        String metaValue = null;
        Context context = mCocosActivity;
        // Returns null without an activity or key. It also returns null when the app has no
        // meta-data, the key is absent or the package lookup fails.
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
            if (null != metaData) {
                Object o = metaData.get(metaKey);
                if (null != o) {
                    // Non-string values are converted with toString, so integer meta-data 5
                    // becomes "5".
                    metaValue = o.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return metaValue;
    }


    byte[] readFileFromAssets(String fName) throws IOException {
        InputStream is = mCocosActivity.getResources().getAssets().open(fName);
        // Sized by available() and filled by one read call. An IOException from opening or reading
        // reaches the caller.
        int lenght = is.available();
        byte[] buffer = new byte[lenght];
        is.read(buffer);
        is.close();
        return buffer;
    }

    byte[] readFileFromRes(String fName) {
        try {
            // The name is looked up as a raw resource of this package, given without extension. An
            // IOException makes the method return null.
            InputStream is = mCocosActivity.getResources().openRawResource(
                    mCocosActivity.getResources().getIdentifier(fName, "raw", mCocosActivity.getPackageName()));
            if (is != null) {
                int lenght = is.available();
                byte[] bs = new byte[lenght];
                is.read(bs);
                is.close();
                return bs;
            }
        } catch (IOException e) {

        }
        return null;
    }

    public boolean createQRImage(String content, int widthPix, int heightPix, String filePath) {
        try {
            // 内容为空则不生成
            if (content == null || "".equals(content)) {
                // Null or empty content returns false without writing a file.
                return false;
            }
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            // UTF-8 lets non-ASCII text be encoded. Level H is the highest error correction level,
            // at the cost of a denser code.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 图像数据转换，使用了矩阵转换
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix,
                    hints);
            // Pixels are row-major, with index y * widthPix + x, so with widthPix 200 the point
            // (5, 2) lands at 405.
            int[] pixels = new int[widthPix * heightPix];
            // 下面这里按照二维码的算法，逐个生成二维码的图片，
            // 两个for循环是图片横列扫描的结果
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    if (bitMatrix.get(x, y)) {
                        // Opaque black for set modules, opaque white otherwise.
                        pixels[y * widthPix + x] = 0xff000000;
                    } else {
                        pixels[y * widthPix + x] = 0xffffffff;
                    }
                }
            }
            // 生成二维码图片的格式，使用ARGB_8888
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            if (bitmap != null) {
                try (FileOutputStream out = new FileOutputStream(filePath)) {
                    // Writes a JPEG at quality 80 and returns the result of compress. The stream
                    // is closed afterwards.
                    return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                }
            }
        } catch (Exception e) {
            // Any failure, including encoding or file errors, is printed and yields false.
            e.printStackTrace();
        }
        return false;
    }

}
