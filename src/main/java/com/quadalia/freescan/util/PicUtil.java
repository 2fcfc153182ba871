package com.quadalia.freescan.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Camera photos for the profile picture: where they go and telling the gallery about them.
 */
public class PicUtil {

    /**
     * A file Uri for name + ".jpg" in the public DCIM/Camera folder, or null when the folder
     * can't be made.
     */
    public static Uri createPhotoUri(String name) {
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        if (!storageDir.isDirectory() && !storageDir.mkdirs()) {
            return null;
        }
        return Uri.fromFile(new File(storageDir, name + ".jpg"));
    }

    public static void notifyGalleryAddPic(Context context, Uri uri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(mediaScanIntent);
    }
}
