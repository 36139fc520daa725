/*
 * Drives the real launcher and editor under Robolectric. Before each test, openEditor writes a 200
 * by 100 PNG in one flat colour, lets StartApp answer MainActivity's pick with it, and stores the
 * editor and its key views in fields. Tests act only through clicks, synthetic MotionEvents and
 * popup views. They check results in pixels, image matrices, sticker corners, started intents and
 * the log tag sticker_newactivity. Helpers that touch views end with idle(), so work posted to the
 * main looper runs before any assertion.
 */
package com.quaritro.android.glitterphotoframe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each job of the editor, reached as the app reaches it: the launcher's pick answered with a
 * photo, then clicks and touches on the editor's views.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * One uniform colour, so any pixel inside the photo can be compared with it and blend results
     * can be computed per channel.
     */
    private static final int PHOTO_COLOR = Color.rgb(40, 120, 200);
    /**
     * Index 1 goes into the bits above ACTION_POINTER_INDEX_SHIFT, so the event says that pointer
     * 1 went down while pointer 0 stays down.
     */
    private static final int POINTER_1_DOWN = MotionEvent.ACTION_POINTER_DOWN
            | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private ActivityController<stickerTestActivity> controller;
    private stickerTestActivity activity;
    private View root;
    private View workspace;
    private ImageView photoView;
    private StickerView stickerView;

    @Before
    public void openEditor() throws Exception {
        // Written outside app storage, so the editor can only see it through MainActivity's copy
        // into photoBitmap.
        File photo = File.createTempFile("photo", ".png");
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PHOTO_COLOR);
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Goes through the launcher, so every test exercises the same pick, copy and start path as
        // the app.
        controller = StartApp.openEditor(photo);
        activity = controller.get();
        root = activity.getWindow().getDecorView();
        workspace = activity.findViewById(R.id.relative_image);
        photoView = (ImageView) activity.findViewById(R.id.stikerImageview);
        stickerView = (StickerView) activity.findViewById(R.id.sticker_view);
    }

    // The jobs

    @Test
    public void startShowsPhotoUnderFrame11InSquareWorkspace() {
        // The copy exists, and the shown bitmap has the source's 200 px width and colour, so the
        // editor shows the picked photo.
        assertTrue(activity.getFileStreamPath("photoBitmap").exists());
        Bitmap shown = bitmapOf(photoView);
        assertEquals(200, shown.getWidth());
        assertEquals(PHOTO_COLOR, shown.getPixel(10, 10));
        // Index 10 of frameIds is the eleventh frame, because the array is zero-based.
        assertFrame(10);
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // The workspace is square, with both sides equal to the screen width in pixels.
        assertEquals(screenWidth, workspace.getWidth());
        assertEquals(screenWidth, workspace.getHeight());
        assertTrue(((TextView) activity.findViewById(R.id.adView)).getText().length() > 0);
    }

    @Test
    public void frameMenuPutsTappedFrameOverPhotoAndCloseHidesList() {
        click(R.id.frame_layout);
        View list = activity.findViewById(R.id.relative_recycler_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Position 3 must give frameIds[3], so list positions map directly onto the frame array.
        item(root, R.id.recycler_view, 3).performClick();
        assertFrame(3);
        click(R.id.btn_close);
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void stickerMenuAddsStickerAtEachTap() {
        // addSticker already clicked this item once. A second click must add another sticker
        // rather than replace the first.
        View item = addSticker(2);
        item.performClick();
        assertEquals(2, stickerView.getStickers().size());
    }

    @Test
    public void textPopupAddsTextStickerInChosenColourAndFont() {
        View popupView = openTextPopup();
        EditText editText = (EditText) popupView.findViewById(R.id.add_text_edit_text);
        assertEquals(activity.getString(R.string.app_name), editText.getText().toString());
        // The popup's lists hold 12 colours and 25 fonts.
        assertEquals(12, itemCount(popupView, R.id.add_text_color_picker_recycler_view));
        assertEquals(25, itemCount(popupView, R.id.add_text_font_picker_recycler_view));
        // Colour position 1 must be blue_color_picker, and font position 2 must be
        // fontList.get(2), as the checks below require.
        item(popupView, R.id.add_text_color_picker_recycler_view, 1).performClick();
        item(popupView, R.id.add_text_font_picker_recycler_view, 2).performClick();
        editText.setText("Hello");
        popupView.findViewById(R.id.add_text_done_tv).performClick();

        // The latest popup is the text popup. Done must dismiss it and hide the soft keyboard.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertFalse(popup.isShowing());
        assertFalse(shadowOf((InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        assertEquals(1, stickerView.getStickers().size());
        TextSticker sticker = (TextSticker) stickerView.getStickers().get(0);
        assertEquals("Hello", sticker.getText());
        assertEquals(activity.getResources().getColor(R.color.blue_color_picker), sticker.getPaint().getColor());
        // assertSame requires the very Typeface object held in fontList, not an equal one loaded
        // again.
        assertSame(activity.fontList.get(2), sticker.getPaint().getTypeface());

        // The new sticker sits at the workspace centre, so this tap lands on it and must log a
        // click.
        tap(workspace, 160, 160);
        assertTrue(stickerLog().contains("onStickerClicked"));
    }

    @Test
    public void effectBlendsTappedOverlayOverPhotoTakenAtMenu() {
        click(R.id.effect_relative);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relative_effect_view).getVisibility());
        // tapItem is used because effect taps reach the editor through ItemClickListener, not a
        // click listener. Position 2 maps to wall3box, which is position + 1.
        tapItem(item(root, R.id.effectrecycler, 2));
        assertBlend(3);
        // Tapping item 0 after item 2 must give wall1box over the plain photo, not over the
        // earlier blend.
        tapItem(item(root, R.id.effectrecycler, 0));
        assertBlend(1);
        click(R.id.effect_btn_close);
        assertEquals(View.GONE, activity.findViewById(R.id.relative_effect_view).getVisibility());
    }

    @Test
    public void dragMovesPhotoAndTwoFingersZoomAndTurnIt() {
        touch(workspace, MotionEvent.ACTION_DOWN, 50, 50);
        touch(workspace, MotionEvent.ACTION_MOVE, 80, 40);
        touch(workspace, MotionEvent.ACTION_UP, 80, 40);
        // Dragging from (50, 50) to (80, 40) shifts the translation by (30, -10) and leaves the
        // scale at 1.
        assertPhotoMatrix(1, 30, -10);

        touch(workspace, MotionEvent.ACTION_DOWN, 100, 100);
        touch(workspace, POINTER_1_DOWN, 100, 100, 200, 100);
        // Pointer 1 moves from 200 to 250 while pointer 0 stays at 100, so the gap grows from 100
        // to 150, a ratio of 1.5. For y, 1.5 * (-10 - 100) + 100 = -65.
        touch(workspace, MotionEvent.ACTION_MOVE, 100, 100, 250, 100);
        // 1.5 times about the midpoint (150, 100): 30 becomes 1.5 * (30 - 150) + 150.
        assertPhotoMatrix(1.5f, -30, -65);
        touch(workspace, MotionEvent.ACTION_UP, 100, 100);

        // The finger line turns from 0 to 45 and then to 90 degrees.
        touch(workspace, MotionEvent.ACTION_DOWN, 200, 100);
        touch(workspace, POINTER_1_DOWN, 200, 100, 100, 100);
        touch(workspace, MotionEvent.ACTION_MOVE, 200, 100, 100, 0);
        touch(workspace, MotionEvent.ACTION_MOVE, 200, 100, 200, 0);
        // The angle is read from the view's rotation property, not from the image matrix, and
        // covers both 45 degree turns.
        assertEquals(90f, photoView.getRotation(), 0.01f);
    }

    @Test
    public void stickerIsSelectedDraggedFlippedZoomedAndDeleted() {
        addSticker(0);
        Sticker sticker = stickerView.getStickers().get(0);
        // 96 px wide, centred in the 320 px view: from 112 to 208.
        tap(workspace, 160, 160);
        // Two taps in a row at one point: the first selects the sticker, and together they form
        // the double tap the log must show.
        tap(workspace, 160, 160);
        // A shift of (20, 10) moves the left top from (112, 112) to (132, 122).
        drag(160, 160, 180, 170);
        assertSame(sticker, stickerView.getCurrentSticker());
        assertCorner(sticker, 132, 122);
        // The photo matrix stays at identity, so touches that hit a sticker must not move the
        // photo.
        assertPhotoMatrix(1, 0, 0);

        // The top right corner of the moved sticker is at 132 + 96 = 228 and y 122. A tap there
        // must flip the sticker.
        tap(workspace, 228, 122);
        assertTrue(sticker.isFlippedHorizontally());
        // From the right bottom corner, twice as far from the centre (180, 170).
        drag(228, 218, 276, 266);
        // The size doubles to 192 px about the fixed centre, so the left top becomes 180 - 96 = 84
        // and 170 - 96 = 74.
        assertCorner(sticker, 84, 74);
        // A tap on the new left top corner must remove the sticker.
        tap(workspace, 84, 74);
        assertTrue(stickerView.getStickers().isEmpty());

        String log = stickerLog();
        for (String callback : new String[]{"onStickerAdded", "onStickerTouchedDown", "onStickerClicked",
                "onDoubleTapped", "onStickerDragFinished", "onStickerFlipped", "onStickerZoomFinished",
                "onStickerDeleted"}) {
            // The callback name is the failure message, so a missing callback is named in the
            // report.
            assertTrue(callback, log.contains(callback));
        }
    }

    @Test
    public void lockedStickersLetTouchesThroughToPhoto() {
        addSticker(0);
        // Once the sticker is locked, a drag that starts on it must move the photo by (20, 10) and
        // leave the sticker at its start.
        stickerView.setLocked(true);
        drag(160, 160, 180, 170);
        assertCorner(stickerView.getStickers().get(0), 112, 112);
        assertPhotoMatrix(1, 20, 10);
    }

    @Test
    public void saveWritesWorkspaceToPicturesAndLocksStickersUntilResume() throws Exception {
        // Runs tasks inline, so the save has finished before the checks below.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        click(R.id.txt_save);
        assertTrue(stickerView.isLocked());
        // The saved file is found through the path handed to the media scanner.
        File saved = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getString(R.string.app_name)), saved.getParentFile());
        assertTrue(saved.getName().matches("\\d+\\.jpg"));
        assertWorkspace(Uri.fromFile(saved));

        // A pause and resume must unlock the stickers again.
        controller.pause().resume();
        assertFalse(stickerView.isLocked());
    }

    @Test
    public void shareSendsJpegOfWorkspaceWithStoreLink() throws Exception {
        click(R.id.share_icon);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        // The shared text must end with the app's own package id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + activity.getPackageName()));
        // The shared stream must decode to the same workspace image that the save test checks.
        assertWorkspace((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void backFinishesWithSlideAnimations() {
        click(R.id.back_txt);
        assertTrue(activity.isFinishing());
        // The back button must finish the activity and set both slide transitions.
        assertEquals(R.anim.slide_in_left, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.slide_out_right, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    // The rules that the jobs rest on

    @Test
    public void cancelledPickClosesLauncherAndOpensNoEditor() {
        // Removes the copy made in setup, so the check below proves that a cancelled pick writes
        // nothing.
        activity.deleteFile("photoBitmap");
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadowLauncher = shadowOf(launcher);
        // A cancel carries no data, so null matches what the picker returns.
        shadowLauncher.receiveResult(shadowLauncher.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(launcher.isFinishing());
        assertNull(shadowLauncher.getNextStartedActivity());
        assertFalse(activity.getFileStreamPath("photoBitmap").exists());
    }

    @Test
    public void emptyTextGivesSmallEmptySticker() {
        View popupView = openTextPopup();
        ((EditText) popupView.findViewById(R.id.add_text_edit_text)).setText("");
        popupView.findViewById(R.id.add_text_done_tv).performClick();
        TextSticker sticker = (TextSticker) stickerView.getStickers().get(0);
        assertEquals("", sticker.getText());
        // Empty text still adds a sticker, but one narrower than 5 px.
        assertTrue(sticker.getWidth() < 5);
    }

    @Test
    public void fingersUnder5pxApartDragInsteadOfZooming() {
        touch(workspace, MotionEvent.ACTION_DOWN, 100, 100);
        touch(workspace, POINTER_1_DOWN, 100, 100, 103, 100);
        touch(workspace, MotionEvent.ACTION_MOVE, 110, 100, 113, 100);
        // The fingers are 3 px apart and both move +10 in x, so the result is a plain shift of
        // (10, 0) with no zoom.
        assertPhotoMatrix(1, 10, 0);
    }

    @Test
    public void constrainedDragStopsStickerAtViewEdge() {
        addSticker(0);
        // A shift of (-140, 240) would put the left top at (-28, 352). It must clamp to 0 and 320
        // - 96 = 224.
        drag(160, 160, 20, 400);
        assertCorner(stickerView.getStickers().get(0), 0, 320 - 96);
    }

    // Helpers

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Runs the work posted by the click, such as shows and hides, before the caller asserts.
        idle();
    }

    private static void idle() {
        // Runs every task queued on the paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View addSticker(int position) {
        click(R.id.sticker_layout);
        View item = item(root, R.id.recycler_view, position);
        item.performClick();
        idle();
        return item;
    }

    private View openTextPopup() {
        click(R.id.text_layout);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static View item(View parent, int listId, int position) {
        idle();
        // findViewHolderForAdapterPosition returns null until layout has run, so idle() comes
        // first.
        return ((RecyclerView) parent.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static int itemCount(View parent, int listId) {
        return ((RecyclerView) parent.findViewById(listId)).getAdapter().getItemCount();
    }

    /**
     * Touches the view with one pointer per x, y pair.
     */
    private static void touch(View view, int action, float... xy) {
        // One pointer per x, y pair, so six floats make three pointers.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their indices, so POINTER_1_DOWN's index 1 refers to id 1.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long time = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and the source is a touchscreen so
        // handlers treat the event as a finger.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1,
                0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
        idle();
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Taps a list item through its list, as ItemClickListener takes it.
     */
    private static void tapItem(View item) {
        // The item's centre in its parent's coordinates, because the parent's listener hit-tests
        // with findChildViewUnder.
        tap((View) item.getParent(), item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f);
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        touch(workspace, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(workspace, MotionEvent.ACTION_MOVE, toX, toY);
        touch(workspace, MotionEvent.ACTION_UP, toX, toY);
    }

    private static String stickerLog() {
        StringBuilder log = new StringBuilder();
        // Joins every message logged under the editor's tag, one per line, so tests can search for
        // callback names.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("sticker_newactivity")) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }

    private static Bitmap bitmapOf(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private void assertFrame(int index) {
        // The frame's id comes from the activity's frameIds, so index and resource stay in step
        // with the app.
        Bitmap frame = BitmapFactory.decodeResource(activity.getResources(), activity.frameIds[index]);
        assertTrue(frame.sameAs(bitmapOf((ImageView) activity.findViewById(R.id.frame_image))));
    }

    private void assertPhotoMatrix(float scale, float dx, float dy) {
        float[] values = new float[9];
        photoView.getImageMatrix().getValues(values);
        // Only scale and translation are checked, so a rotation in the matrix would go unnoticed
        // here.
        assertEquals(scale, values[Matrix.MSCALE_X], 0.001f);
        assertEquals(dx, values[Matrix.MTRANS_X], 0.001f);
        assertEquals(dy, values[Matrix.MTRANS_Y], 0.001f);
    }

    private static void assertCorner(Sticker sticker, float left, float top) {
        // Elements 0 and 1 are the first mapped corner, which is the left top while the sticker is
        // unrotated.
        float[] corners = sticker.getMappedCorners();
        assertEquals(left, corners[0], 0.5f);
        assertEquals(top, corners[1], 0.5f);
    }

    /**
     * The photo is the plain photo with wall(number)box blended over it at alpha 70.
     */
    private void assertBlend(int number) {
        // The overlay's top left pixel is taken as its colour.
        int wall = BitmapFactory.decodeResource(activity.getResources(), activity.getResources()
                .getIdentifier("wall" + number + "box", "drawable", activity.getPackageName())).getPixel(0, 0);
        int shown = bitmapOf(photoView).getPixel(10, 10);
        // Alpha 70 out of 255 weights the overlay by 70 and the photo by 185. For red, that is
        // (wall red * 70 + 40 * 185) / 255.
        assertColor(Color.rgb((Color.red(wall) * 70 + Color.red(PHOTO_COLOR) * 185) / 255,
                (Color.green(wall) * 70 + Color.green(PHOTO_COLOR) * 185) / 255,
                (Color.blue(wall) * 70 + Color.blue(PHOTO_COLOR) * 185) / 255), shown);
    }

    /**
     * The Uri opens to a JPEG of the workspace: frame 11's border, the photo inside it, and the
     * white workspace past the photo's end.
     */
    private void assertWorkspace(Uri uri) throws Exception {
        InputStream in = activity.getContentResolver().openInputStream(uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap image = BitmapFactory.decodeStream(in, null, options);
        in.close();
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(workspace.getWidth(), image.getWidth());
        assertEquals(workspace.getHeight(), image.getHeight());
        Bitmap frame = BitmapFactory.decodeResource(activity.getResources(), R.drawable.frame11);
        // (5, 160) lies in the frame's border, (100, 50) inside the 200 by 100 photo, and (160,
        // 200) below its 100 px height, where the workspace is white.
        assertColor(frame.getPixel(5, 160), image.getPixel(5, 160));
        assertColor(PHOTO_COLOR, image.getPixel(100, 50));
        assertColor(Color.WHITE, image.getPixel(160, 200));
    }

    private static void assertColor(int expected, int actual) {
        String message = Integer.toHexString(expected) + " != " + Integer.toHexString(actual);
        // Allows 6 per channel, so JPEG loss and blend rounding still pass.
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) <= 6
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 6
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 6);
    }
}
