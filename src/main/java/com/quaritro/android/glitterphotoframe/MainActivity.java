/*
 * Opens an image picker as soon as the screen is created. When the pick returns RESULT_OK, it
 * streams the chosen content into the private file photoBitmap and then starts
 * stickerTestActivity. Afterwards the screen finishes, including when the copy throws an
 * IOException.
 */
package com.quaritro.android.glitterphotoframe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Asks for a photo, copies it into the app-private file "photoBitmap" and opens the editor.
 */
public class MainActivity extends Activity {
    /**
     * Request code for the one picker that onCreate starts.
     */
    private static final int PICK_PHOTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("image/*");
        startActivityForResult(pickIntent, PICK_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick only closes this screen.
        if (resultCode == RESULT_OK) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream out = openFileOutput("photoBitmap", MODE_PRIVATE);
                byte[] buffer = new byte[8192];
                // Copies only count bytes per pass, so the last partial buffer adds no stale
                // bytes; for example, 20000 bytes arrive as 8192, 8192 and 3616. The loop stops
                // when read returns -1 at end of stream, or 0.
                for (int count; (count = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, count);
                }
                in.close();
                out.close();
                // Runs only after both streams are closed, so the output has been flushed to
                // photoBitmap before the editor starts.
                startActivity(new Intent(this, stickerTestActivity.class));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Outside the if, so a cancelled or failed pick also removes this screen.
        finish();
    }
}
