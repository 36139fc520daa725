package com.quaritro.android.glitterphotoframe.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /**
     * Writes the bitmap as a JPEG on external storage, where the app that receives the Uri can
     * read it. Each call overwrites the previous one.
     */
    public static Uri getBitmapUri(Context context, Bitmap bitmap) {
        // Fixed name, so the file is replaced on every share.
        File imageFile = new File(context.getExternalCacheDir(), "share.jpg");
        try {
            FileOutputStream out = new FileOutputStream(imageFile);
            // Quality 100, the top of the 0 to 100 range.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returned even when writing failed, so it may point to an older or missing file.
        return Uri.fromFile(imageFile);
    }
}
