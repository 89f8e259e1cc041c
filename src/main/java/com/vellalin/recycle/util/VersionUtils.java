/*
 * Reads the installed version name, compares dotted version strings and runs an in-app update.
 * showUpdateDialog asks the user, downloadAPK fetches the package into the app's files directory
 * while a progress dialog shows, and installApk hands the file to the system installer. The static
 * apkFile and handler are shared by these calls. A lazily created singleton also exposes the
 * public Download directory as a File.
 */
package com.vellalin.recycle.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.vellalin.recycle.net.HttpHelper;
import com.vellalin.recycle.weight.DownLoadDialog;

import org.xutils.common.Callback;

import java.io.File;
import java.io.IOException;

public class VersionUtils {

    private static final String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    private static File apkFile = new File(filePath);
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    break;
                case 2:
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Instance fields, so they exist only on the singleton and are reached through getFile.
     */
    private String filePath2 = Environment.getExternalStorageDirectory() + "/Download/";
    private File files2 = new File(filePath2);
    public static int i = 0;
    private String nametemp;
    private String pathtemp;
    private File filestemp;

    public static VersionUtils getInstance() {
        return VersionUtilsHolder.mInstance;
    }

    public File getFile() {
        return files2;
    }

    /**
     * Returns "" if the package manager does not know this package.
     */
    public static String getVersion(Context context) {
        String version = "";
        PackageManager packMgr = context.getPackageManager();
        try {
            PackageInfo pInfo = packMgr.getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /** Compares dotted versions part by part as numbers, so "0.9.10" and "1.0.2.1" are newer than "0.9.5". */
    public static boolean isNewer(String version, String current) {
        // A missing part counts as 0, so "1.0" against "1.0.0" gives false, and equal versions
        // give false. A non-numeric part throws NumberFormatException.
        String[] a = version.split("\\."), b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    /**
     * Does not compare versions itself. Confirm dismisses the dialog and starts the download, and
     * cancel only dismisses it.
     */
    public static void showUpdateDialog(final Context context, String version, String content, final String apkUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("发现新版本：V" + version);
        builder.setMessage(content);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                downloadAPK(context, apkUrl);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    public static void downloadAPK(final Context context, String url) {
        // Stops with a toast unless external storage reports itself mounted.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(context, "sd卡不可用，更新失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // The target is always rccx.apk in the app's files directory. Any existing copy is deleted
        // first, so a leftover file is not mistaken for the new download.
        apkFile = new File(context.getFilesDir(), "rccx.apk");
        if (apkFile.exists()) {
            apkFile.delete();
        }
        final DownLoadDialog dialog = new DownLoadDialog(context);
        dialog.show();
        // On success the installer is launched before the progress dialog is dismissed. On error
        // the dialog is dismissed and a toast is shown.
        HttpHelper.downloadApk(url, context.getFilesDir().getAbsolutePath() + "/rccx.apk", new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                apkFile = result;
                handler.sendEmptyMessage(1);
                installApk(context, apkFile);
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                handler.sendEmptyMessage(2);
                Toast.makeText(context, "安装包下载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // The total > 0 check avoids dividing by zero when the size is unknown. The
                // product is computed in long, so 3 MB of 12 MB gives 25.
                int progress = total > 0 ? (int) (current * 100 / total) : 0;
                dialog.setProgress(progress);
            }
        });
    }

    /**
     * From Android N on, getUriForFile needs a provider declared under packageName +
     * ".fileprovider" whose paths cover the files directory; otherwise it throws
     * IllegalArgumentException.
     */
    private static void installApk(Context context, File apkFile) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // setFlags replaces all flags, so this path carries only the read grant.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            uri = Uri.fromFile(apkFile);
            // Before N the installer reads the file directly through a file URI, so the file is
            // made world-readable with a shell chmod.
            String command = "chmod 755 " + apkFile.getAbsolutePath();
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(command);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * The instance is created once, when getInstance first loads this holder class. JVM class
     * initialization serializes concurrent first calls.
     */
    private static class VersionUtilsHolder {
        public static VersionUtils mInstance = new VersionUtils();
    }

}
