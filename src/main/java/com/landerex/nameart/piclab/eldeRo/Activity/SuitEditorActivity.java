/*
 * Cuts the person out of the first picked photo and lets the user place that cut-out over a chosen
 * background, then passes the composed screen on to the next editor. onCreate runs init, which
 * builds the segmentation analyzer, the wait dialog, the category list and the preferences, before
 * LoadImageTask and loadCategories, because both use those objects. LoadImageTask decodes, shrinks
 * and turns the photo upright into MediaUtils.previewBitmap, then starts removeBackground, whose
 * success listener puts the foreground into MediaUtils.cachedBitmap and backImage. Background
 * categories come from a cached JSON file or from the server and fill a tabbed ViewPager. Save,
 * erase and back each set pendingAction, may show an interstitial, and end in openNextScreen,
 * which reads that code.
 */
package com.landerex.nameart.piclab.eldeRo.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.TaskStackBuilder;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;

import ads.interstitial.AdCallback;
import ads.interstitial.AdManager;
import app.eldero.editor.EditorState;
import eldero.fragment.BgSelectFragment;
import app.eldero.gesture.MoveGestureDetector;
import app.eldero.gesture.RotateGestureDetector;
import app.eldero.gesture.TapGestureDetector;
import eldero.model.BgPayload;
import app.eldero.sticker.StickerView;
import keyboard.listeners.ThemeEventListener;
import app.network.RetrofitClient;
import app.storage.FileStorage;
import app.touch.MultiTouchListener;
import app.utils.AnimationHelper;
import app.utils.BitmapSaver;
import app.utils.MediaUtils;
import app.utils.PrefsManager;
import app.binding.SuitEditorBinding;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting;
import com.landerex.nameart.customAd.CustomBanner;
import com.landerex.nameart.overlay.GraphicOverlay;
import com.landerex.nameart.piclab.MyApplication;
import com.landerex.nameart.piclab.activity.NameArtActivity;
import com.landerex.nameart.piclab.retrofit.FrameApi;
import com.yourname.pub.camera.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The interface callbacks split as follows: onSelected clears suitIcon, onChanged loads a URL into
 * it, onTouch never consumes a touch, and onClick handles the bottom-bar buttons registered in
 * setupListeners.
 */
public class SuitEditorActivity extends AppCompatActivity implements ThemeEventListener, View.OnTouchListener, View.OnClickListener{

    public SuitEditorBinding binding;
    /**
     * Created in init and stopped in onDestroy; removeBackground needs it, so init must run before
     * LoadImageTask.
     */
    public MLImageSegmentationAnalyzer segmentationAnalyzer;
    public Task<MLImageSegmentation> segmentationTask;
    public Bitmap sourceBitmap;
    public Animation slideInAnimation,slideOutAnimation,pulseAnimation;
    /**
     * preloadDialog covers photo loading and segmentation, and the segmentation listeners dismiss
     * it. saveDialog is created anew for each SaveImageTask.
     */
    public ProgressDialog preloadDialog, progressDialog, saveDialog;
    public MLFrame mlFrame;
    public GraphicOverlay overlay;
    public ArrayList<BgPayload> categories;
    public PrefsManager prefs;
    /**
     * Set to true only in the segmentation success listener. The erase and flip buttons do nothing
     * while it is false.
     */
    public boolean hasCutout;
    public RotateGestureDetector rotateDetector;
    public ScaleGestureDetector scaleDetector;
    public float rotation = 0.0F;
    /**
     * Multiplied on each pinch by ScaleListener and kept within 0.1 to 10.
     */
    public float scale = 1.0F;
    public int alpha=255;
    /**
     * Set in init to half the screen width and the screen height divided by 2.4. For a 1080 by
     * 2160 screen that gives 540 and 900.
     */
    public float centerX=0, centerY=0;

    public Bitmap maskBitmap = null;
    public Bitmap stickerBitmap;
    public MoveGestureDetector dragDetector;
    public TapGestureDetector tapDetector;
    public Matrix matrix;

    /**
     * Static, so the selection survives into later instances of this screen. selectSticker and the
     * sticker edit callback keep at most one sticker per instance in edit mode.
     */
    public static StickerView previousSticker, selectedSticker;
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Holds the stickers in the order they were added. onBringToFront moves a sticker to the end
     * of this list.
     */
    public static ArrayList<View> stickerViews;
    public ViewGroup stickerContainer;
    public MyApplication app;
    /**
     * Stays null until LoadImageTask.onPostExecute sets it to true.
     */
    public Boolean loaded;
    /**
     * 101 leads to the name-art screen, 102 to the erase editor and 103 to the discard dialog.
     * openNextScreen reads it once the interstitial closes or fails, or straight away when no ad
     * is shown.
     */
    public int pendingAction;

    /**
     * Repeats the field defaults and creates the shared matrix.
     */
    public SuitEditorActivity() {
        matrix = new Matrix();
        this.hasCutout = false;
        this.rotation = 0.0F;
        this.scale = 1.0F;
        this.maskBitmap = null;
    }


    /**
     * onPreExecute shows a wait dialog that cannot be cancelled. The segmentation listeners
     * started from doInBackground dismiss it, not onPostExecute.
     */
    public class LoadImageTask extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
            preloadDialog.setMessage("Please Wait...");
            preloadDialog.setCancelable(false);
            preloadDialog.show();
            Log.e("removess","pree");
        }
        public LoadImageTask() {
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                // The first entry in MyApplication.originalImages is the photo being edited. Any
                // exception from decoding, shrinking, EXIF rotation or starting segmentation ends
                // up in the catch below, including the one a null bitmap from an unreadable file
                // raises in scaleDownIfLarge.
                Bitmap bitmap = BitmapFactory.decodeFile(MyApplication.originalImages.get(0).imagePath);
                bitmap = scaleDownIfLarge(bitmap);
                MediaUtils.previewBitmap = rotateByExif(bitmap, MyApplication.originalImages.get(0).imagePath);
                // Starts the asynchronous analysis only, so doInBackground returns before the
                // cut-out exists.
                removeBackground();
            } catch (Exception e) {
                e.printStackTrace();
                // The photo could not be loaded: onPostExecute is skipped and the screen closes
                // as for a photo that cannot be cut; onDestroy dismisses the wait dialog.
                cancel(false);
                runOnUiThread(() -> {
                    Toast.makeText(SuitEditorActivity.this, "Selected image not able to cut, Please pick another photo", Toast.LENGTH_SHORT).show();
                    finish();
                });
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // loaded becomes true once segmentation has started, not when the cut-out is ready. It
            // is not set when the photo could not be loaded.
            loaded=true;

        }
    }


    /**
     * Only bitmaps larger than 10,000,000 bytes are changed: their width and height are halved.
     * For example, a 4000 by 3000 ARGB_8888 bitmap of 48,000,000 bytes becomes 2000 by 1500, which
     * is 12,000,000 bytes. Smaller bitmaps are returned as they came in, whatever their height.
     */
    public static Bitmap scaleDownIfLarge(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int size = getBitmapByteSize(bitmap);
        if (size > 10000000) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, false);
        } else if (size > 5000000) {
            if (bitmap.getHeight() > 3000) {
                bitmap.getWidth();
            }
        } else if (bitmap.getHeight() > 3000) {
            bitmap.getWidth();
        }
        return bitmap;
    }

    /**
     * Reads the EXIF orientation tag, with 0 as the default. It rotates only for the 90, 180 and
     * 270 values. Any other value, including the mirrored orientations, returns the input bitmap.
     * A 4000 by 3000 photo tagged ROTATE_90 comes back as 3000 by 4000.
     */
    public static Bitmap rotateByExif(Bitmap bitmap, String path) {
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(new File(path).getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        int attributeInt = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        if (attributeInt == ExifInterface.ORIENTATION_ROTATE_180) {
            return rotateBitmap(bitmap, 180.0f);
        }
        if (attributeInt == ExifInterface.ORIENTATION_ROTATE_90) {
            bitmap = rotateBitmap(bitmap, 90.0f);
        } else if (attributeInt != ExifInterface.ORIENTATION_ROTATE_270) {
            return bitmap;
        } else {
            return rotateBitmap(bitmap, 270.0f);
        }
        return bitmap;
    }

    /**
     * Filtering is on, and the resulting bitmap takes the bounds of the rotated image, so 90 and
     * 270 swap width and height.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Picks the size call available on the running API level. For a 4000 by 3000 ARGB_8888 bitmap,
     * rowBytes is 16,000, so the oldest branch gives 48,000,000. From KitKat on, the allocation
     * size can be larger than the pixel count needs when a bitmap reuses a bigger buffer.
     */
    public static int getBitmapByteSize(Bitmap bitmap) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt < Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
        if (sdkInt < Build.VERSION_CODES.KITKAT) {
            return bitmap.getByteCount();
        }
        return bitmap.getAllocationByteCount();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Offline, it only shows a toast and leaves the retry layout on screen.
     */
    private void onRetryClicked(View view) {
        if (MediaUtils.isNetworkAvailable(SuitEditorActivity.this)) {
            loadCategories();
        } else {
            Toast.makeText(this, getResources().getString(R.string.internet_not), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Increments the shared activity counter, then clears the image cache and finishes through
     * exitEditor before closing the dialog.
     */
    private void onDiscardConfirmed(DialogInterface dialog, int which) {
        MyApplication.activityCount++;
        exitEditor();
        dialog.cancel();
    }

    /**
     * Wired to the Button in the toolbar's action view in onCreateOptionsMenu.
     */
    private void onSaveClicked(View view) {
        new SaveImageTask().execute();
    }

    /**
     * Builds one BgSelectFragment per entry in categories, in list order, so the list must be
     * filled before setupViewPager attaches this adapter.
     */
    public class CategoryPagerAdapter extends FragmentPagerAdapter {
        public CategoryPagerAdapter(FragmentManager supportFragmentManager, Context context) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return new BgSelectFragment(categories.get(position));
        }

        @Override
        public int getCount() {
            int size = categories.size();
            Log.i("TagTest", "getCount : " + size);
            return size;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = categories.get(position).categoryName;
            Log.i("TagTest", "getPageTitle : " + title);
            return title;
        }

        /**
         * Inflated with no parent so that the TabLayout supplies the layout parameters when the
         * view is set as a custom tab view.
         */
        public View getTabView(int position) {
            View view = LayoutInflater.from(SuitEditorActivity.this).inflate(R.layout.frame_cat_tab, null);
            TextView textView = view.findViewById(R.id.tvThemeName);
            textView.setText(categories.get(position).categoryName);
            return view;
        }
    }

    /**
     * Captures firstLayout on the UI thread in onPreExecute. doInBackground only publishes that
     * capture to MediaUtils.previewBitmap, and onPostExecute starts the 101 navigation.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Bitmap> {
        private Bitmap bitmap;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            saveDialog = new ProgressDialog(SuitEditorActivity.this, R.style.AppAlertDialog);
            // set message of the dialog
            saveDialog.setMessage("Please Wait...");
            saveDialog.setIndeterminate(true);
            saveDialog.setCancelable(false);
            saveDialog.show();
            //create bitmap screen capture, here on the UI thread that draws the layout
            binding.firstLayout.setDrawingCacheEnabled(true);
            // Taken before the drawing cache is disabled on the next line.
            bitmap = Bitmap.createBitmap(binding.firstLayout.getDrawingCache());
            binding.firstLayout.setDrawingCacheEnabled(false);
        }

        @Override
        public Bitmap doInBackground(Void... voids) {

            // doInBackground returns null, so the onPostExecute parameter is always null; the
            // capture lives in the field and in MediaUtils.previewBitmap.
            Log.e("bitmap",String.valueOf(bitmap));
            MediaUtils.previewBitmap = bitmap;
            return null;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            saveDialog.dismiss();
            pendingAction=101;
            MyApplication.activityCount++;
            // An interstitial is shown only when the remote switch is not "0", ads are enabled and
            // the forward ad object exists. The callback is installed first so that closing or
            // failing the ad still reaches openNextScreen.
            if (!MyApplication.getApplication().getRemoteValue("remote_suit_editor_activity_inter_ad_on_off").equals("0") && AdManager.config.isEnabled() && MyApplication.getApplication().forwardInterAd != null) {
                MyApplication.getApplication().forwardInterAd.setActivity(SuitEditorActivity.this);
                MyApplication.adCallback = adCallback;
                MyApplication.getApplication().forwardInterAd.showInterstitialWhenReady();
            } else {
                openNextScreen();
            }
        }
    }

    /**
     * Shared through the static MyApplication.adCallback, which each ad path reassigns before
     * showing. Both closing and failing run the pending action, so navigation happens either way;
     * showing does nothing.
     */
    public AdCallback adCallback = new AdCallback() {
        @Override
        public void onAdClosed() {
            openNextScreen();
        }

        @Override
        public void onAdShown() {

        }

        @Override
        public void onAdFailed() {
            openNextScreen();
        }
    };



    /**
     * Clears the application's image cache before finishing, so the next screen does not get stale
     * images.
     */
    public final void exitEditor(){
        MyApplication.getApplication().clearImageCache();
        finish();
    }

    /**
     * Dispatches on pendingAction; any other value, including the default 0, does nothing. 101
     * opens the name-art screen with fixed extras and finishes this one. 102 opens EditImage for
     * request code 100 and keeps this activity, so onActivityResult reloads the cut-out. 103 shows
     * the discard dialog.
     */
    public final void openNextScreen() {

        if (pendingAction==101) {
            app.clearImageCache();
            Intent intent1 = new Intent(SuitEditorActivity.this, NameArtActivity.class);
            intent1.putExtra("is_create_art",true);
            intent1.putExtra("real_txt","Type Here!");
            intent1.putExtra("isSaveFrom","BG_CHANGER");
            startActivity(intent1);
            finish();
        } else if (pendingAction==102) {
            // The selectedIndex value of 1 makes a later init show EditorState.savedBitmap instead
            // of resetting to the default background.
            MediaUtils.selectedIndex=1;
            Intent intent = new Intent(SuitEditorActivity.this,EditImage.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 100);

        }  else if (pendingAction==103) {
            showDiscardDialog();
        }
    }

    /**
     * Adds a sticker that fills stickerContainer, records it in stickerViews and selects it.
     * Remove takes it off both the list and backImage's parent, which init set as
     * stickerContainer. Bring-to-front reorders only the list: with stickers A, B and C, bringing
     * A gives B, C, A, and a sticker already last stays where it is.
     */
    public void addSticker(final Bitmap bitmap) {
        final StickerView sticker = new StickerView(this);
        sticker.setOnTouchListener(null);
        sticker.setBitmap(bitmap);
        sticker.setOperationListener(new StickerView.StickerOperationListener() {
            @Override
            public void onRemove() {
                stickerViews.remove(sticker);
                ((ViewGroup) binding.backImage.getParent()).removeView(sticker);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                if (previousSticker != null) {
                   previousSticker.setInEdit(false);
                }
               selectedSticker.setInEdit(false);
               selectedSticker = stickerView;
               selectedSticker.setInEdit(true);
            }

            @Override
            public void onBringToFront(StickerView stickerView) {
                int indexOf = stickerViews.indexOf(stickerView);
                if (indexOf != stickerViews.size() - 1) {
                    ArrayList<View> list = stickerViews;
                    list.add(list.size(), list.remove(indexOf));
                }
            }
        });
        stickerContainer.addView(sticker, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        stickerViews.add(sticker);
        selectSticker(sticker);
    }

    @Override
    public void onSelected(String name) {
        // Clears the suit overlay; a later onChanged loads a new one through loadImageFromUrl.
        binding.suitIcon.setImageDrawable(null);
    }

    @Override
    public void onChanged(String backgroundUrl, String label) {
        loadImageFromUrl(backgroundUrl);
    }


    /**
     * DragListener, TapListener and TouchGestureListener override nothing, so their detectors get
     * the base callback behaviour.
     */
    public class DragListener extends MoveGestureDetector.MoveGestureCallback {
        public DragListener() {
        }
    }

    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        public ScaleListener() {
        }

        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            // The factor is relative to the previous event, so the product tracks the whole pinch.
            // For example, 8 times 1.5 gives 12, clamped to 10; 0.12 times 0.5 gives 0.06, raised
            // to 0.1.
            scale *= scaleGestureDetector.getScaleFactor();
            scale = Math.max(0.1f, Math.min(scale, 10.0f));
            return true;
        }
    }

    public class TapListener extends TapGestureDetector.TapGestureCallback {
        public TapListener() {
        }
    }

    public class TouchGestureListener extends RotateGestureDetector.RotateGestureCallback {
        public TouchGestureListener() {
        }
    }

    /**
     * Uses only binding, which onCreate inflates before calling this method. The erase, flip,
     * backgrounds and image-container views all go through onClick, while backImage gets its own
     * MultiTouchListener.
     */
    public final void setupListeners()
    {
        binding.toolbar.setNavigationOnClickListener(this::onBackClicked);
        binding.overviewPanel.retryButton.setOnClickListener(this::onRetryClicked);
        binding.eraseLayout.setOnClickListener(this);
        binding.flipLayout.setOnClickListener(this);
        binding.backgroundsLayout.setOnClickListener(this);
        binding.imageContainer.setOnClickListener(this);
        binding.backImage.setOnTouchListener(new MultiTouchListener());
    }
    /**
     * Sends MediaUtils.previewBitmap to the segmentation analyzer and handles the result
     * asynchronously. Every outcome dismisses preloadDialog. Only a foreground that is entirely
     * transparent closes the screen; a null result or a failure shows a toast and stays.
     */
    public final void removeBackground() {
        Log.i("TagTOP", "DripEffect removeBackground : ");
        if (!hasBitmap(MediaUtils.previewBitmap)) {
            Toast.makeText(getApplicationContext(), R.string.please_select_picture, Toast.LENGTH_SHORT).show();
            return;
        }
        // The frame wraps the already shrunk and rotated preview, so the foreground has the same
        // orientation as what the user sees.
        mlFrame = new MLFrame.Creator().setBitmap(MediaUtils.previewBitmap).create();
        segmentationTask = segmentationAnalyzer.asyncAnalyseFrame(mlFrame);
        segmentationTask.addOnSuccessListener(new OnSuccessListener<MLImageSegmentation>() {
            @Override
            public void onSuccess(MLImageSegmentation segmentation) {
                if (segmentation != null) {
                    MediaUtils.cachedBitmap = segmentation.getForeground();
                    // The foreground is written to the cut-photos folder before the emptiness
                    // check below, so an empty cut-out is also saved.
                    MediaUtils.saveImage(SuitEditorActivity.this, MediaUtils.cachedBitmap, MediaUtils.cutPhotosDir, MediaUtils.cutPhotosFolder);
                    hasCutout = true;
                    // Both Glide caches are skipped so backImage shows this bitmap and not an
                    // earlier cached result.
                    Glide.with(SuitEditorActivity.this).load(MediaUtils.cachedBitmap)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .into(binding.backImage);
                    Bitmap bitmap = MediaUtils.cachedBitmap;
                    if (bitmap != null) {
                        // a fully transparent foreground means nothing could be cut out
                        Bitmap emptyBitMap = Bitmap.createBitmap(bitmap.getWidth(), MediaUtils.cachedBitmap.getHeight(),
                                MediaUtils.cachedBitmap.getConfig());
                        // sameAs compares size, config and every pixel, so it is true only when no
                        // pixel of the foreground is visible.
                        if (MediaUtils.cachedBitmap.sameAs(emptyBitMap)) {
                            Toast.makeText(SuitEditorActivity.this, "Selected image not able to cut, Please pick another photo", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }

                    if (preloadDialog != null) {
                        preloadDialog.dismiss();
                    }

                } else {
                    Toast.makeText(SuitEditorActivity.this, "Selected image not able to cut, Please pick another photo", Toast.LENGTH_SHORT).show();
                    if (preloadDialog != null) {
                        preloadDialog.dismiss();
                    }
                }

            }
        });
        segmentationTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exc) {
                Toast.makeText(SuitEditorActivity.this, "Selected image not able to cut, Please pick another photo", Toast.LENGTH_SHORT).show();
                if (preloadDialog != null) {
                    preloadDialog.dismiss();
                }
            }
        });
    }

    public final boolean hasBitmap(Bitmap bitmap) {
        return bitmap != null;
    }
    /**
     * Uses the category JSON stored under "BGCategoryName" when it is less than an hour old or the
     * device is offline, and otherwise fetches from the server. The fetch saves a new file and
     * time, then calls this method again, which now finds a fresh cache. With no file and no
     * network, the retry layout is shown.
     */
    public final void loadCategories() {

        binding.overviewPanel.noInternetLayout.setVisibility(View.GONE);
        binding.overviewPanel.progressBar.setVisibility(View.VISIBLE);

        String catString = FileStorage.readJson(this, "BGCategoryName");
        if (catString != null) {
            // Clears the list because this method runs again after every fetch and retry; without
            // clearing, categories would be duplicated.
            if (categories.size() > 0) {
                categories.clear();
            }
            String nowTime = String.valueOf(System.currentTimeMillis());
            // The stored value is read as a string of epoch milliseconds for Long.parseLong; the
            // default is only used when no load time has been saved.
            String prevTime = prefs.getString("pref_last_load_time", "1570007491990");

            Date now = new Date(Long.parseLong(nowTime));
            Date lastLoad = new Date(Long.parseLong(prevTime));

            // use the cached categories if they are less than an hour old or there is no network
            if (TimeUnit.MILLISECONDS.toHours(now.getTime() - lastLoad.getTime()) < 1 || !MediaUtils.isNetworkAvailable(SuitEditorActivity.this)) {
                // toHours truncates, so a gap of 59 minutes counts as 0 and uses the cache, while
                // 61 minutes counts as 1 and triggers a fetch when online.
                categories.addAll(FileStorage.parseCategories(catString));
                binding.overviewPanel.progressBar.setVisibility(View.GONE);
                setupViewPager();
            } else fetchCategoriesFromServer();
        } else {
            if (MediaUtils.isNetworkAvailable(SuitEditorActivity.this)) {
                fetchCategoriesFromServer();
            } else {
                binding.overviewPanel.progressBar.setVisibility(View.GONE);
                binding.overviewPanel.noInternetLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Asks the server asynchronously for the category list. A success passes the body through Gson
     * into a JSONObject, stores the load time, saves the trimmed list and reloads from the file.
     * An unsuccessful response also shows a toast before the retry layout.
     */
    public final void fetchCategoriesFromServer() {

        Retrofit retrofit = RetrofitClient.getRetrofit();
        FrameApi frameApi = retrofit.create(FrameApi.class);
        Call<JsonObject> call = frameApi.getMainCategoryID(MediaUtils.compressionQuality);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    Log.e("Test", "onResponse");
                    Log.e("RetrofitResponce", "" + response.body());
                    try {
                        JSONObject json = new JSONObject(new Gson().toJson(response.body()));
                        // The time is stored before saving and reloading, so the loadCategories
                        // call that follows sees a gap under an hour and reads the new file rather
                        // than fetching again.
                        prefs.storeString("pref_last_load_time", String.valueOf(System.currentTimeMillis()));
                        saveCategoriesJson(json);
                        loadCategories();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(SuitEditorActivity.this, "Something went wrong try again later", Toast.LENGTH_SHORT).show();
                    binding.overviewPanel.progressBar.setVisibility(View.GONE);
                    binding.overviewPanel.noInternetLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                binding.overviewPanel.progressBar.setVisibility(View.GONE);
                // The same retry layout as with no cache and no network; its button calls
                // loadCategories again.
                binding.overviewPanel.noInternetLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Must run before setupListeners, LoadImageTask and loadCategories, because it creates the
     * analyzer, the wait dialog, the category list and the preferences they use. It also restores
     * any background or sticker left in EditorState and sets up the gesture detectors and the
     * pulse animation.
     */
    public final void init() {

        binding.toolbar.setTitle(getResources().getString(R.string.photo_suit_editor));
        binding.toolbar.setTitleTextColor(getResources().getColor(R.color.homeTextcolor));
        binding.toolbar.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        binding.toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));
        setSupportActionBar(binding.toolbar);

        // The analyzer settings are passed through as written; the analyzer made from them is used
        // by every removeBackground call on this screen.
        MLImageSegmentationSetting setting = new MLImageSegmentationSetting.Factory()
                .setAnalyzerType(0)
                .setExact(true)
                .setScene(2)
                .create();
        segmentationAnalyzer = MLAnalyzerFactory.getInstance().getImageSegmentationAnalyzer(setting);

        preloadDialog = new ProgressDialog(this);

        categories = new ArrayList<>();

        prefs = PrefsManager.getInstance(this);
        binding.overviewPanel.progressBar.setVisibility(View.GONE);

        slideInAnimation = AnimationHelper.slideUpAnimation(this);
        slideOutAnimation = AnimationHelper.slideDownAnimation(this);

        // Makes the image area square, with each side equal to the screen width: 1080 by 1080 on a
        // screen 1080 pixels wide.
        binding.imageContainer.setLayoutParams(new LinearLayout.LayoutParams(MediaUtils.getScreenWidth(getApplicationContext()), MediaUtils.getScreenWidth(getApplicationContext())));

        stickerViews = new ArrayList<>();
        getStatusBarHeight();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display defaultDisplay = this.getWindowManager().getDefaultDisplay();
        defaultDisplay.getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        getWindowManager().getDefaultDisplay();
        centerX = ((float) screenWidth) / 2.0f;
        centerY = ((float) screenHeight) / 2.4f;
        // A restoreFlag of 1 shows the saved background once and then clears the flag, so it is
        // not applied again.
        if (EditorState.restoreFlag == 1) {
            binding.effectImage.setImageBitmap(EditorState.savedBitmap);
            EditorState.restoreFlag = 0;
        }
        float desiredLengthDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0f, getResources().getDisplayMetrics());
        int Widthdp = ScreenUtil.getScreenWidthDp(this);
        stickerViews = new ArrayList<>();
        // backImage's parent receives the stickers, which makes them siblings of the cut-out.
        stickerContainer = (ViewGroup) binding.backImage.getParent();
        if (EditorState.resetFlag == 1) {
            EditorState.resetFlag = 0;
        }


        // setBackground also stores this bitmap as EditorState.savedBitmap.
        if (EditorState.pendingBitmap != null) {
            setBackground(EditorState.pendingBitmap);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);


        stickerBitmap = EditorState.savedStickerBitmap;
        if (EditorState.hasStickers) {
            if (previousSticker != null) {
                previousSticker.setInEdit(false);
            }
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
            }
        }
        // Restores the sticker bitmap saved in EditorState as a new, selected sticker.
        if (stickerBitmap != null) {
            addSticker(stickerBitmap);
        }
        scaleDetector = new ScaleGestureDetector(this, new ScaleListener());
        dragDetector = new MoveGestureDetector(this, new DragListener());
        tapDetector = new TapGestureDetector(this, new TapListener());
        rotateDetector = new RotateGestureDetector(this, new TouchGestureListener());

        if (EditorState.resetFlag == 1) {
            EditorState.resetFlag = 0;
        }

        // Shrinks to 90 percent around the view's centre. With three reversing repeats it runs
        // four times over 600 ms and finishes at full size.
        pulseAnimation = new ScaleAnimation(
                1.0f, 0.9f,   // start and end X scale
                1.0f, 0.9f,   // start and end Y scale
                Animation.RELATIVE_TO_SELF, 0.5f,  // pivot X point
                Animation.RELATIVE_TO_SELF, 0.5f); // pivot Y point
        pulseAnimation.setDuration(150);
        pulseAnimation.setInterpolator(new LinearInterpolator());
        pulseAnimation.setRepeatCount(3);
        pulseAnimation.setRepeatMode(Animation.REVERSE);

        // After the erase path set selectedIndex to 1, the saved background is kept. Otherwise the
        // default drawable replaces it; the identity matrix keeps its size unchanged.
        if (MediaUtils.selectedIndex == 1) {
            binding.effectImage.setImageBitmap(EditorState.savedBitmap);
        } else {
            EditorState.savedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg01);
            EditorState.savedBitmap = Bitmap.createBitmap(EditorState.savedBitmap, 0, 0,
                    EditorState.savedBitmap.getWidth(), EditorState.savedBitmap.getHeight(), new Matrix(), true);
        }
    }

    public static class ScreenUtil {

        /**
         * Screen width in dp, divided by 100.
         */
        public static int getScreenWidthDp(Context context) {
            // For example, 1080 pixels at a density of 2.625 is about 411 dp, which becomes 4
            // after dividing by 100 and truncating.
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
            return (int) (dpWidth / 100);
        }
    }

    /**
     * Looks up the platform's status bar height dimension and returns 0 when the resource is
     * missing.
     */
    public final int getStatusBarHeight() {
        int result = 0;

        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * Returning false leaves every touch to the view's other handlers.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    @Override
    public void onClick(View view) {
        // Toggles the category panel, sliding it in or out and switching the button's icon and
        // text colour to match its state.
        if (binding.backgroundsLayout.equals(view)) {
            if (binding.categoryNameLayout.getVisibility() == View.GONE) {
                binding.categoryNameLayout.setVisibility(View.VISIBLE);
                binding.categoryNameLayout.startAnimation(slideInAnimation);
                binding.backgroundImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_bg_background_press));
                binding.backgroundText.setTextColor(getResources().getColor(R.color.selected_color));
                return;
            }
            binding.categoryNameLayout.startAnimation(slideOutAnimation);
            binding.categoryNameLayout.setVisibility(View.GONE);
            binding.backgroundImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_bg_background_unpress));
            binding.backgroundText.setTextColor(getResources().getColor(R.color.icon_unpress));
        } else if (binding.eraseLayout.equals(view)) {
            // Erase opens EditImage with code 102, going through the forward interstitial when it
            // is enabled, and only once a cut-out exists.
            if (!hasCutout) {
                return;
            }
            pendingAction = 102;
            MyApplication.activityCount++;
            if (!MyApplication.getApplication().getRemoteValue("remote_suit_editor_activity_inter_ad_on_off").equals("0") && AdManager.config.isEnabled() && MyApplication.getApplication().forwardInterAd != null) {
                MyApplication.getApplication().forwardInterAd.setActivity(this);
                MyApplication.adCallback = adCallback;
                MyApplication.getApplication().forwardInterAd.showInterstitialWhenReady();
            } else {
                openNextScreen();
            }
        } else if (binding.flipLayout.equals(view)) {
            if (!hasCutout) {
                return;
            }
            // Stickers leave edit mode before the flip.
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
            }
            if (previousSticker != null) {
                previousSticker.setInEdit(false);
            }
            // mirror the cut-out horizontally
            Matrix flipMatrix = new Matrix();
            flipMatrix.postScale(-1.0F, 1.0F);
            Bitmap bitmap = ((BitmapDrawable) binding.backImage.getDrawable()).getBitmap();
            Bitmap flipped = MediaUtils.cachedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    flipMatrix, true);
            binding.backImage.setImageBitmap(flipped);
        }
    }

    /**
     * Takes both tracked stickers out of edit mode before putting the given one into it, so only
     * that one shows its edit state.
     */
    public final void selectSticker(StickerView stickerView) {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
        if (previousSticker != null) {
            previousSticker.setInEdit(false);
        }
        selectedSticker = stickerView;
        selectedSticker.setInEdit(true);
    }


    /**
     * Keeps only the id and name of each item in the "data" array and writes the result to the
     * file that loadCategories reads. A missing key throws and stops the whole save, so the file
     * is left as it was.
     */
    public void saveCategoriesJson(JSONObject json) {
        try {
            JSONArray jsonArray = json.getJSONArray("data");

            JSONArray newArray = new JSONArray();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);

                int frameCategory_ID = object.getInt("FrameCategory_Id");
                String categoryName = object.getString("Category_Name");

                JSONObject newObject = new JSONObject();

                newObject.put("FrameCategory_Id", frameCategory_ID);
                newObject.put("Category_Name", categoryName);
                newArray.put(newObject);
            }

            FileStorage.saveJson(getApplicationContext(), newArray.toString(), "BGCategoryName");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the bitmap at a target size of 1024 by 1024 with submit(), so there is no view
     * target. The listener posts the result to suitIcon on the UI thread. Both callbacks return
     * true, which tells Glide they handled the result, and a failed load leaves suitIcon
     * unchanged.
     */
    public final void loadImageFromUrl(String backgroundUrl) {
        Glide.with(SuitEditorActivity.this)
                .asBitmap()
                .load(backgroundUrl)
                .override(1024, 1024)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        try {
                            runOnUiThread(() -> showBitmap(bitmap));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return true;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return true;
                    }

                    private void showBitmap(Bitmap bitmap) {
                        binding.suitIcon.setImageBitmap(bitmap);
                    }
                })
                .submit();
    }
    /**
     * Must run after categories is filled. setupWithViewPager creates the tabs, so the custom tab
     * views can only be set after it; swipe paging is turned off, so tabs are changed by tapping
     * them.
     */
    public void setupViewPager() {
        CategoryPagerAdapter adapter = new CategoryPagerAdapter(getSupportFragmentManager(), this);
        binding.overviewPanel.viewPager.setOffscreenPageLimit(1);
        binding.overviewPanel.viewPager.setAdapter(adapter);
        binding.overviewPanel.bgTabLayout.setTabRippleColor(null);
        binding.overviewPanel.bgTabLayout.setupWithViewPager(binding.overviewPanel.viewPager);
        binding.overviewPanel.viewPager.setPagingEnabled(false);

        for (int x = 0; x < binding.overviewPanel.bgTabLayout.getTabCount(); x++) {
            View tabView = adapter.getTabView(x);
            // set custom view to tab
            binding.overviewPanel.bgTabLayout.getTabAt(x).setCustomView(tabView);
        }

        binding.overviewPanel.bgTabLayout.setVisibility(View.VISIBLE);

        binding.overviewPanel.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Bypasses both Glide caches, so the same URI always loads again.
     */
    public void loadBackgroundImage(Uri uri) {
        Glide.with(this).load(uri).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(binding.effectImage);
    }

    /**
     * Storing the bitmap in EditorState lets init, via the savedBitmap branch, show it again
     * later.
     */
    public final void setBackground(Bitmap bitmap) {
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
        EditorState.savedBitmap = bitmap;
        binding.effectImage.setImageDrawable(bitmapDrawable);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 100 is the EditImage request made in openNextScreen. The cut-out is reloaded from
        // whatever MediaUtils.cachedBitmap holds on return, skipping both caches.
        if (requestCode == 100) {
                Glide.with(SuitEditorActivity.this).load(MediaUtils.cachedBitmap)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(binding.backImage);

        }

        // This check does not look at requestCode and runs after the reload above.
        if (resultCode == RESULT_CANCELED) {
            binding.backImage.setImageBitmap(MediaUtils.overlayBitmap);
        }


    }

    /**
     * Only landscape recalculates the centre, taking the display's height for X and its width for
     * Y. For a display of 2160 by 1080 in landscape, that gives 540 and 900, the same as the
     * portrait values for a 1080 by 2160 screen.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        switch (configuration.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                Display display = getWindowManager().getDefaultDisplay();
                centerX = ((float) display.getHeight()) / 2.0f;
                centerY = ((float) display.getWidth()) / 2.4f;
                break;
        }
    }

    /**
     * The order matters: binding first, then the static MyApplication reference, banners, init,
     * listeners, photo loading and category loading. The final block flips the category panel the
     * same way the backgrounds button does, so the panel starts open if its layout had it hidden.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = SuitEditorBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        app=MyApplication.getApplication();
        MyApplication.suitEditorActivity=SuitEditorActivity.this;

        loadBanners();

        init();
        setupListeners();

        Uri uri = Uri.fromFile(new File(MyApplication.originalImages.get(0).imagePath));
        new LoadImageTask().execute();

        loadCategories();

        if (binding.categoryNameLayout.getVisibility() == View.GONE) {
            binding.categoryNameLayout.setVisibility(View.VISIBLE);

            binding.categoryNameLayout.startAnimation(slideInAnimation);
            binding.backgroundImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_bg_background_press));
            binding.backgroundText.setTextColor(getResources().getColor(R.color.selected_color));
        } else {
            binding.categoryNameLayout.startAnimation(slideOutAnimation);
            binding.categoryNameLayout.setVisibility(View.GONE);
            binding.backgroundImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_bg_background_unpress));
            binding.backgroundText.setTextColor(getResources().getColor(R.color.icon_unpress));
        }
    }


    /**
     * Dismisses any open dialogs so none remains attached to the destroyed window, stops the
     * analyzer, recycles the listed bitmaps through BitmapSaver and clears the overlay.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (preloadDialog != null) {
            preloadDialog.dismiss();  // dismiss the alert
        }
        if (progressDialog != null) {
            progressDialog.dismiss();  // dismiss the alert
        }
        if (segmentationAnalyzer != null) {
            try {
                segmentationAnalyzer.stop();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        BitmapSaver.recycleBitmaps(AnimationHelper.cachedBitmap, sourceBitmap, maskBitmap);
        if (overlay != null) {
            overlay.clear();
            overlay = null;
        }
    }

    /**
     * Dismisses and drops any save dialog when the screen comes back. Before any save, saveDialog
     * is null and the resulting exception is caught.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            saveDialog.dismiss();
            saveDialog=null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The save item's action view is a Button; its own click listener runs SaveImageTask.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_create_image_done, menu);
        MenuItem done = menu.findItem(R.id.action_save_image);
        Button saveBtn = (Button) MenuItemCompat.getActionView(done);
        saveBtn.setGravity(Gravity.CENTER);
        saveBtn.setOnClickListener(this::onSaveClicked);
        return true;
    }

    @Override
    public void onCreateSupportNavigateUpTaskStack(TaskStackBuilder builder) {
        super.onCreateSupportNavigateUpTaskStack(builder);
    }

    /**
     * Sets code 103. When the backward interstitial is shown, closing or failing it opens the
     * discard dialog through openNextScreen; without the ad, the screen finishes straight away
     * with no dialog.
     */
    @Override
    public void onBackPressed() {
        pendingAction=103;
        MyApplication.activityCount++;
        if (!MyApplication.getApplication().getRemoteValue("remote_suit_editor_activity_inter_ad_on_off").equals("0") && AdManager.config.isEnabled() && MyApplication.getApplication().backwardInterAd != null) {
            MyApplication.getApplication().backwardInterAd.setActivity(this);
            MyApplication.adCallback = adCallback;
            MyApplication.getApplication().backwardInterAd.showInterstitialWithLoading();
        } else {
            finish();
        }
    }

    /**
     * The dialog cannot be dismissed from outside. OK exits through onDiscardConfirmed; Stay Here
     * only closes the dialog.
     */
    public void showDiscardDialog(){
        AlertDialog.Builder discardDialog = new AlertDialog.Builder(this);
        discardDialog.setTitle(R.string.discard_title);
        discardDialog.setCancelable(false);
        discardDialog.setMessage(R.string.discard_msg);
        discardDialog.setPositiveButton("OK", (dialog, which) -> onDiscardConfirmed(dialog, which));
        discardDialog.setNegativeButton("Stay Here", (dialog, which) -> dialog.cancel());
        discardDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Takes stickers out of edit mode before capturing firstLayout into
        // MediaUtils.cachedBitmap, so their edit state is not drawn. It then clears the saved
        // background and sticker in EditorState so that a later init starts from the defaults.
        if (id == R.id.action_save_image) {
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
            }
            app.clearImageCache();
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
            }
            if (previousSticker != null) {
                previousSticker.setInEdit(false);
            }
            binding.firstLayout.setDrawingCacheEnabled(true);
            binding.firstLayout.buildDrawingCache();
            Bitmap drawingCache = binding.firstLayout.getDrawingCache();
            MediaUtils.cachedBitmap = Bitmap.createBitmap(drawingCache, 0, 0, drawingCache.getWidth(), drawingCache.getHeight());
            binding.firstLayout.destroyDrawingCache();
            EditorState.savedStickerBitmap = null;
            EditorState.savedBitmap = null;
            Log.i("TAGBG", "Image Save...");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Clearing after super means a recreated activity receives an empty bundle, including none of
     * the state super wrote.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.clear();
    }

    /**
     * Configures the top and bottom CustomBanner views with remote config key names; the two
     * differ only in the key that selects the banner type.
     */
    public final void loadBanners()
    {
        CustomBanner banner = findViewById(R.id.customTopBanner);
        banner.configure(this,
                "remote_suit_editor_activity_banner_type",
                "remote_banner_id", "remote_native_id",
                "remote_fb_banner_id", "remote_fb_native_id");

        CustomBanner nativeBanner = findViewById(R.id.customBottomBanner);
        nativeBanner.configure(this,
                "remote_suit_editor_activity_native_type",
                "remote_banner_id", "remote_native_id",
                "remote_fb_banner_id", "remote_fb_native_id");

    }
}
