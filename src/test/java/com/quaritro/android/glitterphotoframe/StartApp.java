package com.quaritro.android.glitterphotoframe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, the app's host here: the launcher's photo pick is answered
 * with the file named by -Dphoto, and the editor's screen is written to target/editor.png.
 * Run by name (see README); it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Starts the launcher, answers its pick with the photo and opens the editor that it starts.
     */
    static ActivityController<stickerTestActivity> openEditor(File photo) {
        // setup runs create, start and resume, so onCreate has already sent the pick.
        ShadowActivity launcher = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get());
        Intent pickIntent = launcher.getNextStartedActivity();
        // The result carries the photo as a file Uri, which openInputStream opens as well as a
        // content Uri.
        launcher.receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The launcher's next start is the editor, sent only after the copy succeeds.
        Intent editorIntent = launcher.getNextStartedActivity();
        assertEquals(stickerTestActivity.class.getName(), editorIntent.getComponent().getClassName());
        // The editor is built from the launcher's own intent, as the system would start it.
        return Robolectric.buildActivity(stickerTestActivity.class, editorIntent).setup();
    }

    @Test
    public void start() throws Exception {
        // -Dphoto must name a readable image; without it, new File(null) throws
        // NullPointerException.
        View screen = openEditor(new File(System.getProperty("photo"))).get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Relative to the working directory; the target folder must already exist.
        FileOutputStream out = new FileOutputStream("target/editor.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
