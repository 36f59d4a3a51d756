package com.brinotia.updatelibrary;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import java.io.File;

public class ApkHelper {

    /**
     * The app's own download folder on external storage, or "" when there is none.
     */
    public static String getDownloadDir(Context context) {
        File dir = context.getExternalFilesDir("download");
        return dir == null || !(dir.isDirectory() || dir.mkdirs()) ? "" : dir.getAbsolutePath();
    }

    /**
     * Hands the APK to the package installer.
     */
    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
