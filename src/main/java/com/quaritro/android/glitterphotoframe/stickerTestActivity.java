/*
 * Edits one photo in a single screen: onCreate reads a bitmap from the app's private file
 * "photoBitmap", and initViews shows it in an ImageView that the onTouch gesture code drags,
 * pinch-scales and rotates through a shared Matrix. A frame image, drawable and text stickers in a
 * StickerView, and an effect that blends a translucent overlay onto a snapshot of the photo are
 * all chosen from horizontal lists that share one frameRecycler or the effect list. Save and share
 * both flatten the imageLayout drawing cache through captureWorkspace; saving writes a JPEG on a
 * background task, then scans it and shows an interstitial ad. initViews must run after
 * photoBitmap, stickerView, recyclerLayout and effectLayout are assigned, and the effect menu must
 * be tapped, filling stickerBitmap, before changeBackground runs.
 */
package com.quaritro.android.glitterphotoframe;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.quaritro.android.glitterphotoframe.adapter.ColorAdapter;
import com.quaritro.android.glitterphotoframe.adapter.FontAdapter;
import com.quaritro.android.glitterphotoframe.adapter.FrameAdapter;
import com.quaritro.android.glitterphotoframe.adapter.ItemClickListener;
import com.quaritro.android.glitterphotoframe.adapter.LayerAdapter;
import com.quaritro.android.glitterphotoframe.image.ImageUtil;
import com.quaritro.android.glitterphotoframe.util.DisplayUtil;
import com.typeface.fonts.FontProvider;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Acts as the touch listener only for stickerImageView, which initViews registers; stickers are
 * handled by the StickerView itself.
 */
public class stickerTestActivity extends AppCompatActivity implements View.OnTouchListener {
    /**
     * Built and loaded in initViews, then shown from the save task once the media scan of the
     * written file completes.
     */
    public static InterstitialAd interstitialAd;
    /**
     * Set in initViews from the decoded photo's pixel size.
     */
    float photoWidth;
    float photoHeight;
    /**
     * Snapshot of the displayed image taken when the effect menu opens; changeBackground always
     * layers over this same snapshot, so picking effect 0 then effect 1 gives photo plus overlay 1
     * only, while reopening the menu first snapshots the blended result and the next effect stacks
     * on it.
     */
    Bitmap stickerBitmap;
    private RecyclerView effectRecycler;
    private ImageView stickerImageView;
    private ArrayList<Integer> colorList;
    private Typeface selectedTypeface;
    ImageView frameImageView;
    RecyclerView frameRecycler;
    AdView adView;
    FrameAdapter frameAdapter;
    RelativeLayout imageLayout;
    RelativeLayout recyclerLayout;
    RelativeLayout effectLayout;
    StickerView stickerView;
    Bitmap photoBitmap;
    /**
     * matrix is the image matrix applied after every touch event; savedMatrix holds it at the
     * start of a gesture, and each MOVE rebuilds from savedMatrix so offsets and scales are
     * measured from the gesture start rather than accumulated per event.
     */
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    // We can be in one of these 3 states
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * DRAG after the first finger goes down, ZOOM once a second finger lands more than 5 px away,
     * NONE when any finger lifts.
     */
    int mode = NONE;
    /**
     * Degrees applied to the view on the latest ZOOM move; recomputed each move, never accumulated
     * here.
     */
    float rotation = 0;
    // Remember some things for zooming
    PointF startPoint = new PointF();
    /**
     * Pivot for scaling, the midpoint of the two fingers at POINTER_DOWN.
     */
    PointF midPoint = new PointF();
    /**
     * Finger spacing at POINTER_DOWN, the denominator of every scale in the following ZOOM moves.
     */
    float oldDist = 1f;
    /**
     * Angle of the finger line at POINTER_DOWN, subtracted from the current angle to get the
     * twist.
     */
    private float startAngle = 0f;
    /**
     * Indexed directly by the tapped adapter position in bindItemClick, so order here is the order
     * shown; initViews uses index 10, the eleventh entry, as the starting frame.
     */
    int[] frameIds = {R.drawable.frame1, R.drawable.frame2,
            R.drawable.frame3, R.drawable.frame4,
            R.drawable.frame5, R.drawable.frame6, R.drawable.frame7,
            R.drawable.frame8, R.drawable.frame9, R.drawable.frame10,
            R.drawable.frame11, R.drawable.frame12, R.drawable.frame13,
            R.drawable.frame14, R.drawable.frame15, R.drawable.frame16,
            R.drawable.frame17, R.drawable.frame18, R.drawable.frame19,
            R.drawable.frame20, R.drawable.frame21, R.drawable.frame22,
            R.drawable.frame23, R.drawable.frame24, R.drawable.frame25};

    /**
     * Positions from the sticker list map straight into this array, so the list shows exactly
     * these entries in this order.
     */
    int[] stickerIds = {
            R.drawable.sticker1, R.drawable.sticker2,
            R.drawable.sticker3, R.drawable.sticker4, R.drawable.sticker5,
            R.drawable.sticker6, R.drawable.sticker7, R.drawable.sticker8,
            R.drawable.sticker9, R.drawable.sticker10, R.drawable.sticker11,
            R.drawable.sticker12, R.drawable.sticker13, R.drawable.sticker14,
            R.drawable.sticker15, R.drawable.sticker16, R.drawable.sticker17,
            R.drawable.sticker18, R.drawable.sticker19, R.drawable.sticker20,
            R.drawable.sticker21, R.drawable.sticker22, R.drawable.sticker23,
            R.drawable.sticker24, R.drawable.sticker26, R.drawable.sticker27,
            R.drawable.sticker28, R.drawable.sticker29, R.drawable.sticker30 };
    /**
     * Thumbnails for the effect list; the overlay actually drawn for each position comes from the
     * matching case in changeBackground, so both must keep the same order and the same length of
     * twelve.
     */
    private int[] layerIds = {  R.drawable.layer1, R.drawable.layer2,
            R.drawable.layer3,  R.drawable.layer4, R.drawable.layer5,
            R.drawable.layer6, R.drawable.layer7, R.drawable.layer8,
            R.drawable.layer9, R.drawable.layer10, R.drawable.layer11, R.drawable.layer12
    };
    /**
     * Colour handed to the next text sticker; updated by showTextPopup and the colour picker and
     * kept between popups.
     */
    private int textColor = Color.WHITE;
    /**
     * Filled in onCreate; FontAdapter positions index into it, so its order is the order of the
     * font picker.
     */
    ArrayList<Typeface> fontList = new ArrayList<>();

    /**
     * Straight-line distance between pointers 0 and 1, for example (0,0) and (30,40) give 50; the
     * event must carry at least two pointers.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
/**
 * Renders the layered drawable into a fresh ARGB bitmap at the drawable's intrinsic size, so the
 * result's size follows the layers, not the view.
 */
private Bitmap layerToBitmap(LayerDrawable layerDrawable){
    int w = layerDrawable.getIntrinsicWidth();
    int h = layerDrawable.getIntrinsicHeight();

    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
    layerDrawable.draw(canvas);
    return bitmap;
}
    /**
     * The cast holds because every path that fills stickerImageView here uses setImageBitmap,
     * which wraps the bitmap in a BitmapDrawable.
     */
    private Bitmap getImageBitmap(ImageView imgView) {
        return ((BitmapDrawable) imgView.getDrawable()).getBitmap();
    }

    /**
     * Only sets the bitmap; the view's current matrix and rotation stay as they are.
     */
    private void showBitmap(Bitmap bitmap) {
        stickerImageView.setImageBitmap(bitmap);
    }

    /**
     * Calculate the mid point of the first two fingers
     */
    private void setMidPoint(PointF point, MotionEvent event) {
        // Averages the two pointers, for example (100,200) and (300,400) give (200,300), used as
        // the scaling pivot.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Opens a full-screen popup with a text field, a colour row and a font row, forces the
     * keyboard up, and on Done turns the text into a sticker using whatever textColor and
     * selectedTypeface hold at that moment; the color argument is stored first so Done uses it
     * even if no colour is tapped.
     */
    private void showTextPopup(String stickerText, int color) {
        textColor = color;
        final View textPopupView = ((LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.add_text_popup_window, null);

        final EditText addTextEditText = (EditText) textPopupView.findViewById(
                R.id.add_text_edit_text);
        TextView addTextDoneTextView = (TextView) textPopupView.findViewById
                (R.id.add_text_done_tv);

        RecyclerView addTextColorPickerRecyclerView = (RecyclerView)
                textPopupView.findViewById
                        (R.id.add_text_color_picker_recycler_view);

        addTextColorPickerRecyclerView.setLayoutManager(
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        addTextColorPickerRecyclerView.setHasFixedSize(true);

        // Color Picker

        ColorAdapter colorAdapter = new ColorAdapter(this, colorList);

        // Updates both the preview in the text field and textColor, so the sticker matches what
        // was shown.
        colorAdapter.setOnColorClickListener(new ColorAdapter.OnColorClickListener() {
            @Override
            public void onColorClick(int color) {
                addTextEditText.setTextColor(color);
                textColor = color;
            }
        });

        addTextColorPickerRecyclerView.setAdapter(colorAdapter);

        // Font Picker

        RecyclerView addTextFontRecyclerView = (RecyclerView) textPopupView.findViewById
                (R.id.add_text_font_picker_recycler_view);

        // Position indexes fontList, which the adapter was built from, so the typeface previewed
        // is the one stored.
        FontAdapter fontAdapter = new FontAdapter(this, fontList, new FontAdapter
                .OnFontClickListener() {
            @Override
            public void onFontClick(int position) {
                addTextEditText.setTypeface(fontList.get(position));
                selectedTypeface = fontList.get(position);
            }
        });
        addTextFontRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
                false));
        addTextFontRecyclerView.setHasFixedSize(true);

        addTextFontRecyclerView.setAdapter(fontAdapter);

        // Text is preloaded only when non-empty; -1 is the int value of Color.WHITE, so the
        // default white textColor is mapped to the white colour resource.
        if (!stickerText.isEmpty()) {
            addTextEditText.setText(stickerText);
            addTextEditText.setTextColor(color == -1 ? getResources().getColor(R.color.white) : color);
        }

        // Focusable so the EditText receives key input; MATCH_PARENT on both sides covers the
        // whole screen while editing.
        final PopupWindow pop = new PopupWindow(this);
        pop.setContentView(textPopupView);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setFocusable(true);
        pop.setBackgroundDrawable(null);
        pop.showAtLocation(textPopupView, Gravity.TOP, 0, 0);

        // Forces the keyboard open as the popup appears; the Done handler hides it again using the
        // clicked view's window token.
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        addTextDoneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedTypeface stays null until a font is tapped in some popup, and that value
                // is passed on as is.
                addTextSticker(addTextEditText.getText().toString(), textColor, selectedTypeface);
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                pop.dismiss();
            }
        });
    }

    /**
     * Sets text, colour, typeface and alignment before resizeText so the sizing is done with the
     * final values, then adds the sticker to the StickerView.
     */
    private void addTextSticker(String drawableText, int color, Typeface typeface) {
        TextSticker textSticker = new TextSticker(this);

        textSticker.setText(drawableText);
        textSticker.setTextColor(color);
        textSticker.setTypeface(typeface);
        textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        textSticker.resizeText();

        stickerView.addSticker(textSticker);
    }




    /**
     * Swaps in a fresh adapter so the shared recycler shows either frames or stickers;
     * bindItemClick must follow because the listener is attached to this new frameAdapter.
     */
    private void loadItems(int[] arrayIds, boolean isSticker) {
        frameAdapter = new FrameAdapter(arrayIds, this);
        frameRecycler.setAdapter(frameAdapter);
        bindItemClick(isSticker);
    }

    /**
     * Angle of the line from pointer 1 to pointer 0 in degrees, in the range -180 to 180; for
     * example a difference of (10,10) gives 45.
     */
    private float rotationAngle(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * isSticker is captured per adapter, so the tapped position indexes stickerIds or frameIds,
     * which must be the same array loadItems passed to the adapter.
     */
    private void bindItemClick(final boolean isSticker) {
        frameAdapter.setOnFrameClickListener(new FrameAdapter.OnFrameClickListener() {
            @Override
            public void onFrameClick(View view, int position) {
                if (isSticker) {


                    Drawable drawable = ContextCompat.getDrawable(stickerTestActivity.this, stickerIds[position]);
                    // Each tap adds a new sticker, so tapping the same item twice gives two
                    // copies.
                    stickerView.addSticker(new DrawableSticker(drawable));

                } else {
                    // Decodes the frame at full resource size and replaces the previous frame
                    // bitmap.
                    Bitmap bitmap =
                            BitmapFactory.decodeResource(getResources(),
                                    frameIds[position]);
                    frameImageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * Builds a debug line naming the action and, for each pointer, its id and integer coordinates,
     * then logs it.
     */
    private void logTouchEvent(MotionEvent motionEvent) {
        String names[] = {"DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE",
                "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?"
        };
        StringBuilder sb = new StringBuilder();
        int action = motionEvent.getAction();
        // Masking keeps the low byte as the action code, for example 0x0105 gives 5, POINTER_DOWN,
        // and shifting right gives 1 as the pointer part.
        int actionCode = action & MotionEvent.ACTION_MASK;
        sb.append("event ACTION_").append(names[actionCode]);
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN
                || actionCode == MotionEvent.ACTION_POINTER_UP) {
            sb.append("(pid ").append(
                    action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
            sb.append(")");
        }
        sb.append("[");
        for (int i = 0; i < motionEvent.getPointerCount(); i++) {
            sb.append("#").append(i);
            sb.append("(pid ").append(motionEvent.getPointerId(i));
            sb.append(")=").append((int) motionEvent.getX(i));
            sb.append(",").append((int) motionEvent.getY(i));
            if (i + 1 < motionEvent.getPointerCount())
                sb.append(";");
        }
        sb.append("]");
        Log.d("Touch Event", sb.toString());
    }

    /**
     * Requests a new interstitial; the ad can only be shown once this load has completed.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Requires photoBitmap, stickerView, recyclerLayout and effectLayout to be set already; shows
     * the photo and default frame, wires the four menu entries, loads ads and installs the sticker
     * icons and listener.
     */
    private void initViews() {
        frameImageView = (ImageView) findViewById(R.id.frame_image);
        frameRecycler = (RecyclerView) findViewById(R.id.recycler_view);
        photoWidth = photoBitmap.getWidth();
        photoHeight = photoBitmap.getHeight();
        float ratio = photoWidth / photoHeight;
        stickerImageView = (ImageView) findViewById(R.id.stikerImageview);
        // Index 10 picks the eleventh frame as the one shown before any choice.
        Bitmap bitmap =
                BitmapFactory.decodeResource(getResources(),
                        frameIds[10]);
        frameImageView.setImageBitmap(bitmap);

        showBitmap(photoBitmap);

        // MATRIX scale type is needed for setImageMatrix in onTouch to take effect.
        stickerImageView.setScaleType(ImageView.ScaleType.MATRIX);
        stickerImageView.setOnTouchListener(this);

        LinearLayout textLayout = (LinearLayout) findViewById(R.id.text_layout);
        LinearLayout frameLayout = (LinearLayout) findViewById(R.id.frame_layout);
        LinearLayout effectMenuLayout = (LinearLayout) findViewById(R.id.effect_relative);
        LinearLayout stickerLayout = (LinearLayout) findViewById(R.id.sticker_layout);
        LinearLayoutManager frameLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        frameRecycler.setLayoutManager(frameLayoutManager);
        // The recycler gets no adapter here, so the list stays empty until the frame or sticker
        // menu calls loadItems, which replaces this adapter.
        frameAdapter = new FrameAdapter(frameIds, this);

        // Each menu entry is wired only if the layout contains it.
        if (textLayout != null) {
            textLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Closes both panels and opens the text popup seeded with the app name and the
                    // current textColor.
                    effectLayout.setVisibility(View.GONE);
                    recyclerLayout.setVisibility(View.GONE);
                    showTextPopup(getResources().getString(R.string.app_name),  textColor);
                }
            });
        }

        if (frameLayout != null) {
            frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    effectLayout.setVisibility(View.GONE);
                    recyclerLayout.setVisibility(View.VISIBLE);
                    loadItems(frameIds, false);
                }
            });
        }
        // Snapshots the displayed bitmap before showing the effect panel, since changeBackground
        // reads stickerBitmap.
        if (effectMenuLayout != null) {
            effectMenuLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stickerBitmap = getImageBitmap(stickerImageView);
                    recyclerLayout.setVisibility(View.GONE);
                    effectLayout.setVisibility(View.VISIBLE);

                }
            });
        }
        if (stickerLayout != null) {
            stickerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    effectLayout.setVisibility(View.GONE);
                    recyclerLayout.setVisibility(View.VISIBLE);
                    loadItems(stickerIds, true);
                }
            });
        }

        // Loads the banner now and creates the interstitial with its unit id from resources,
        // loading it early so it can be ready after a save.
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen_ad));
        loadAd();

        // icons
        BitmapStickerIcon closeIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this,
                R.drawable.sticker_ic_close_white_18dp), 0);

        // Each icon is tied to its event so a tap deletes, zooms or flips the active sticker;
        // setIcons installs all three together.
        closeIcon.setIconEvent(new DeleteIconEvent());

        BitmapStickerIcon scaleIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this,
                R.drawable.sticker_ic_scale_white_18dp), 3);

        scaleIcon.setIconEvent(new ZoomIconEvent());

        BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this,
                R.drawable.sticker_ic_flip_white_18dp), 1);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());

        stickerView.setIcons(Arrays.asList(closeIcon, scaleIcon, flipIcon));

        // Stickers start editable; the save and share buttons lock the view and onResume unlocks
        // it.
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(Sticker sticker) {
                Log.d("sticker_newactivity", "onStickerAdded");
            }

            @Override
            public void onStickerClicked(Sticker sticker) {
                // Only a text sticker is passed back to replace and redrawn; other sticker types
                // just log.
                if (sticker instanceof TextSticker) {
                    stickerView.replace(sticker);
                    stickerView.invalidate();
                }
                Log.d("sticker_newactivity", "onStickerClicked");

            }

            @Override
            public void onStickerDeleted(Sticker sticker) {
                Log.d("sticker_newactivity", "onStickerDeleted");

            }

            @Override
            public void onStickerDragFinished(Sticker sticker) {
                Log.d("sticker_newactivity", "onStickerDragFinished");
            }

            @Override
            public void onStickerTouchedDown(Sticker sticker) {
                Log.d("sticker_newactivity", "onStickerTouchedDown");
            }

            @Override
            public void onStickerZoomFinished(Sticker sticker) {
                Log.d("sticker_newactivity", "onStickerZoomFinished");
            }

            @Override
            public void onStickerFlipped(Sticker sticker) {
                Log.d("sticker_newactivity", "onStickerFlipped");

            }

            @Override
            public void onStickerDoubleTapped(Sticker sticker) {
                Log.d("sticker_newactivity", "onDoubleTapped: double tap will be with two click");
            }
        });
    }

    /**
     * Flattens what imageLayout currently draws, frame, photo and stickers, into a new bitmap; the
     * copy is taken before destroyDrawingCache because that call releases the cached bitmap.
     */
    private Bitmap captureWorkspace() {
        // copy the image layout's drawing cache into a standalone bitmap
        imageLayout.setDrawingCacheEnabled(true);
        imageLayout.buildDrawingCache();
        Bitmap bitmap = imageLayout.getDrawingCache();
        Bitmap cacheBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageLayout.destroyDrawingCache();
        Canvas canvas = new Canvas(cacheBitmap);
        canvas.drawBitmap(cacheBitmap, 0, 0, null);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();


        return cacheBitmap;
    }


    /**
     * Builds a two-layer drawable, the stickerBitmap snapshot underneath and the overlay for the
     * tapped position on top at alpha 70 of 255, about 27 percent opacity, then renders it to a
     * bitmap and shows it; the shown result is what the next opening of the effect menu snapshots.
     */
    public void changeBackground(int position) {
        final Resources resources = getResources();
        Drawable[] layers = new Drawable[2];
        layers[0] = new BitmapDrawable(resources, stickerBitmap);
        // Positions 0 to 11 line up with the twelve entries of layerIds shown in the effect list.
        switch (position) {
            case 0:
                layers[1] = resources.getDrawable(R.drawable.wall1box);
                layers[1].setAlpha(70);
                break;
            case 1:
                layers[1] = resources.getDrawable(R.drawable.wall2box);
                layers[1].setAlpha(70);
                break;
            case 2:
                layers[1] = resources.getDrawable(R.drawable.wall3box);
                layers[1].setAlpha(70);
                break;
            case 3:
                layers[1] = resources.getDrawable(R.drawable.wall4box);
                layers[1].setAlpha(70);
                break;
            case 4:
                layers[1] = resources.getDrawable(R.drawable.wall5box);
                layers[1].setAlpha(70);
                break;
            case 5:
                layers[1] = resources.getDrawable(R.drawable.wall6box);
                layers[1].setAlpha(70);
                break;
            case 6:
                layers[1] = resources.getDrawable(R.drawable.wall7box);
                layers[1].setAlpha(70);

                break;
            case 7:
                layers[1] = resources.getDrawable(R.drawable.wall8box);
                layers[1].setAlpha(70);
                break;
            case 8:
                layers[1] = resources.getDrawable(R.drawable.wall9box);
                layers[1].setAlpha(70);
                break;
            case 9:
                layers[1] = resources.getDrawable(R.drawable.wall10box);
                layers[1].setAlpha(70);
                break;
            case 10:
                layers[1] = resources.getDrawable(R.drawable.wall11box);
                layers[1].setAlpha(70);
                break;
            case 11:
                layers[1] = resources.getDrawable(R.drawable.wall12box);
                layers[1].setAlpha(70);
                break;

        }
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        // setImageBitmap keeps getImageBitmap's BitmapDrawable cast valid for the next snapshot.
        stickerImageView.setImageBitmap(layerToBitmap(layerDrawable));
        stickerImageView.destroyDrawingCache();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * overridePendingTransition is called after finish so the slide animations apply to this exit.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // DisplayUtil is set up before anything reads the screen size below.
        DisplayUtil.init(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stickertestnew);
        // The add order, not the provider's numbering, sets each font's position in the picker.
        fontList.add(FontProvider.font2(this));
        fontList.add(FontProvider.font3(this));
        fontList.add(FontProvider.font4(this));
        fontList.add(FontProvider.font5(this));
        fontList.add(FontProvider.font6(this));
        fontList.add(FontProvider.font7(this));
        fontList.add(FontProvider.font8(this));
        fontList.add(FontProvider.font9(this));
        fontList.add(FontProvider.font10(this));
        fontList.add(FontProvider.font11(this));
        fontList.add(FontProvider.font1(this));
        fontList.add(FontProvider.font12(this));
        fontList.add(FontProvider.font14(this));
        fontList.add(FontProvider.font15(this));
        fontList.add(FontProvider.font16(this));
        fontList.add(FontProvider.font22(this));
        fontList.add(FontProvider.font18(this));
        fontList.add(FontProvider.font19(this));
        fontList.add(FontProvider.font20(this));
        fontList.add(FontProvider.font17(this));
        fontList.add(FontProvider.font21(this));
        fontList.add(FontProvider.font24(this));
        fontList.add(FontProvider.font13(this));
        fontList.add(FontProvider.font23(this));
        fontList.add(FontProvider.font25(this));
        // Add order sets each colour's position in the text colour picker.
        colorList = new ArrayList<>();
        colorList.add(getResources().getColor(R.color.black));
        colorList.add(getResources().getColor(R.color.blue_color_picker));
        colorList.add(getResources().getColor(R.color.brown_color_picker));
        colorList.add(getResources().getColor(R.color.green_color_picker));
        colorList.add(getResources().getColor(R.color.orange_color_picker));
        colorList.add(getResources().getColor(R.color.red_color_picker));
        colorList.add(getResources().getColor(R.color.red_orange_color_picker));
        colorList.add(getResources().getColor(R.color.sky_blue_color_picker));
        colorList.add(getResources().getColor(R.color.violet_color_picker));
        colorList.add(getResources().getColor(R.color.white));
        colorList.add(getResources().getColor(R.color.yellow_color_picker));
        colorList.add(getResources().getColor(R.color.yellow_green_color_picker));
        recyclerLayout = (RelativeLayout) findViewById(R.id.relative_recycler_view);
        imageLayout = (RelativeLayout) findViewById(R.id.relative_image);
        stickerView = (StickerView) findViewById(R.id.sticker_view);

        // Makes the image area square, with both sides set to the value DisplayUtil reports.
        imageLayout.getLayoutParams().width = DisplayUtil.getScreenSize(this);
        imageLayout.getLayoutParams().height = DisplayUtil.getScreenSize(this);
        effectLayout = (RelativeLayout) findViewById(R.id.relative_effect_view);
        LinearLayoutManager effectLayoutManager
                = new LinearLayoutManager(stickerTestActivity.this, LinearLayoutManager.HORIZONTAL, false);

        effectRecycler = (RecyclerView) findViewById(R.id.effectrecycler);
        effectRecycler.setHasFixedSize(true);
        effectRecycler.setLayoutManager(effectLayoutManager);
        LayerAdapter layerAdapter = new LayerAdapter(this, layerIds);
        effectRecycler.setAdapter(layerAdapter);
        // The tapped position goes straight to changeBackground, which picks the overlay for it.
        effectRecycler.addOnItemTouchListener(new ItemClickListener(this,
                new ItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        changeBackground(position);
                    }
                }));

        // The photo is read from the app's private files under the name "photoBitmap"; initViews
        // reads its width and height, so that file must exist.
        try {
            InputStream photoStream = openFileInput("photoBitmap");
            photoBitmap = BitmapFactory.decodeStream(photoStream);
            photoStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs only after the views and photo above are assigned, as initViews depends on them.
        initViews();
        Button btnClose = (Button) findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides only the frame and sticker panel; stickers and frame already applied
                // remain.
                recyclerLayout.setVisibility(View.GONE);

            }
        });
        Button effectBtnClose = (Button) findViewById(R.id.effect_btn_close);
        effectBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the effect panel; the blended image stays as shown.
                effectLayout.setVisibility(View.GONE);

            }
        });
        ImageView backImageBtn = (ImageView) findViewById(R.id.back_txt);
        if (backImageBtn != null) {
            backImageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        ImageView saveImageBtn = (ImageView) findViewById(R.id.txt_save);
        if (saveImageBtn != null) {
            saveImageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view is locked before the capture made while the task is constructed;
                    // onResume unlocks it.
                    stickerView.setLocked(true);

                    // Current milliseconds plus ".jpg" give a fresh name on each save.
                    String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";


                    // The folder under Pictures is named after the app; building the task captures
                    // the workspace right here on the UI thread, before execute.
                    SaveImageTask saveImageTask = new SaveImageTask(
                            getResources().getString(R.string.app_name),
                            fileName, null);
                    saveImageTask.execute();
                }
            });
        }

        ImageView shareImageBtn = (ImageView) findViewById(R.id.share_icon);
        if (shareImageBtn != null) {
            shareImageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stickerView.setLocked(true);
                    // The share text carries a store link built from this package name, and the
                    // stream is a URI that ImageUtil makes from a fresh capture.
                    final String appPackageName = getPackageName();
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.setType("image/jpeg");
                    share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appPackageName);

                    share.putExtra(Intent.EXTRA_STREAM, ImageUtil.getBitmapUri(stickerTestActivity.this, captureWorkspace()));

                    startActivity(Intent.createChooser(share, "Share via"));
                }
            });
        }
    }


    /**
     * Captures the workspace when built, writes it as a JPEG in doInBackground, and brackets the
     * work with a progress dialog shown in onPreExecute and dismissed in onPostExecute.
     */
    private class SaveImageTask extends AsyncTask<Void, Void, Integer> {

        private final String folderName, fileName;
        private final Bitmap bitmap;
        /**
         * Created in the constructor, so it posts to the thread that builds the task, the UI
         * thread in the save click handler.
         */
        private final Handler handler;
        private ProgressDialog progressDialog = new ProgressDialog(stickerTestActivity.this);


        public SaveImageTask(String folderName, String fileName, int width, int height, Bitmap bitmap) {
            this.folderName = folderName;
            this.fileName = fileName;
            // the passed bitmap is ignored; the current workspace is captured instead
            this.bitmap = captureWorkspace();
            this.handler = new Handler();
        }

        public SaveImageTask(String folderName, String fileName, Bitmap bitmap) {
            this(folderName, fileName, 0, 0, bitmap);
        }

        /**
         * Writes to Pictures/folderName/fileName at JPEG quality 100, then asks the media scanner
         * to index it; success is reported only from the scan callback, failure from the
         * IOException branch.
         */
        private void saveBitmap(String folderName, String fileName, Bitmap editedBitmap) {
            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

            File imageFile = new File(path, folderName + "/" + fileName);
            try {
                // Creates the app folder on first save; if it already exists the write goes ahead.
                imageFile.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(imageFile);
                editedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                // Closed before the scan, so the scanner reads the whole file.
                out.close();
                MediaScannerConnection.scanFile(stickerTestActivity.this, new String[]{imageFile.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {

                                // The toast and ad are posted through handler so they run on the
                                // thread that built the task rather than the scanner's callback
                                // thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        Toast.makeText(stickerTestActivity.this.getBaseContext(),
                                                "Image saved successfully!",
                                                Toast.LENGTH_LONG).show();
                                        // The interstitial is shown only after a completed scan,
                                        // never on the error path.
                                        interstitialAd.show();

                                    }
                                });
                            }
                        });

            } catch (IOException e) {
                e.printStackTrace();
                // The failure toast is posted the same way because this runs on the background
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(stickerTestActivity.this.getBaseContext(),
                                "Image could not be saved!",
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Delegates to saveInBackground, which always returns 0.
            return saveInBackground(params);
        }

        protected Integer saveInBackground(Void... params) {
            saveBitmap(folderName, fileName, bitmap);
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The dialog closes once the file is written, which can come before the scan
            // callback's toast.
            dismissDialog(result);
        }

        protected void dismissDialog(Integer result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            // The dialog appears before doInBackground starts and stays until onPostExecute.
            progressDialog.setMessage("Saving...");
            progressDialog.show();
            super.onPreExecute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Undoes the lock set by save and share, so stickers are editable again after returning
        // from the share chooser.
        stickerView.setLocked(false);
    }

    /**
     * Drives drag, pinch-scale and twist of the photo view from raw touch events, updating matrix
     * and applying it after every event.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ImageView imageView = (ImageView) view;
        // Set on each event so setImageMatrix below is honoured.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        logTouchEvent(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts from the current matrix and the first finger's position.
                savedMatrix.set(matrix);
                startPoint.set(event.getX(), event.getY());// set(Float x, Float y) is a
                // method in which the point is substituted with the passed values
                Log.d("sticker_newactivity", "mode=DRAG");
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                Log.d("sticker_newactivity", "oldDist=" + oldDist);
                // A second finger closer than 5 px does not start ZOOM, which also keeps oldDist,
                // the later divisor, away from zero.
                if (oldDist > 5f) {
                    savedMatrix.set(matrix);

                    setMidPoint(midPoint, event);
                    mode = ZOOM;
                    Log.d("sticker_newactivity", "mode=ZOOM");
                }
                // The start angle is recorded even when the spacing is too small to enter ZOOM.
                startAngle = rotationAngle(event);//here we are passing event i.e. Multiple touch event too
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // For example a DOWN at (100,100) and a move to (130,90) give a translation of
                    // (30,-10) from savedMatrix.
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - startPoint.x, event.getY()
                            - startPoint.y); // postTranslate(float dx, float dy);
                    // Post-concats the matrix to translate by the specified value
                } else if (mode == ZOOM) {
                    // The difference in degrees between the current finger line and the one at
                    // POINTER_DOWN. The event is in this view's own coordinates, which turn with
                    // it, so this is only the part of the twist that the view has not yet made.
                    rotation = rotationAngle(event) - startAngle;
                    float newDist = spacing(event);
                    Log.d("sticker_newactivity", "newDist=" + newDist);
                    // Keeps the 5 px floor on the current distance, so a near-zero spacing cannot
                    // collapse the scale toward 0.
                    if (newDist > 5f) {
                        matrix.set(savedMatrix);
                        // For example oldDist 100 and newDist 150 give a scale of 1.5 about
                        // midPoint; 50 would give 0.5.
                        float scale = (newDist / oldDist);//getting scale from old distance this distance -> between 2 fingers
                        matrix.postScale(scale, scale, midPoint.x, midPoint.y); // Post-concats the
                        // matrix to scale by sx =sy= scale and by the mid x,y co-ordinate
                    }
                    imageView.animate().rotationBy(rotation).setDuration(0).setInterpolator
                            (new LinearInterpolator()).start(); // rotation at View.
                    // rotationBy(float value) -> Specifies the amount by which this property
                    // value should change w.r.t. its current value.
                    // LinearInterpolator() -> An interpolator where the rate of change is constant
                }
                break;
            case MotionEvent.ACTION_UP: //primary finger goes up
            case MotionEvent.ACTION_POINTER_UP: //secondary fingers go up
                // Lifting either finger ends the gesture, so after a pinch the remaining finger
                // does not drag until a new DOWN.
                mode = NONE;
                Log.d("sticker_newactivity", "mode=NONE");
                break;
        }
        // Applied on every event, including DOWN and UP, where matrix is unchanged.
        imageView.setImageMatrix(matrix);
        // Returning true consumes the DOWN so this view keeps receiving the MOVE and UP events of
        // the gesture.
        return true;
    }

}
