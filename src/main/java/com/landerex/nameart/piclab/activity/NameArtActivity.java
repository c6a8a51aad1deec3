/*
 * Runs the name-art editor: a background image, an optional frame overlay, and a stack of
 * draggable text templates and image stickers inside stickerContainer, which are flattened into a
 * PNG on save. Startup either builds a blank 1024-unit canvas around one text (create-art mode) or
 * rebuilds a saved Project theme. In the theme case, stored positions and sizes are converted from
 * bitmap space (bitmapWidth/bitmapHeight) to on-screen canvas pixels once the canvas has been laid
 * out. Tool fragments call back through the listener interfaces, and most of those callbacks act
 * on selectedView and selectedTextInfo, which addTextSticker or selectTextByTag must set first.
 * The layerItems list mirrors the stacked views by tag, with index 0 front-most, and drives layer
 * ordering and locking. Save and back first pass through an optional interstitial whose callbacks
 * resume pendingAction.
 */
package com.landerex.nameart.piclab.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.landerex.nameart.customAd.CustomBanner;
import com.landerex.nameart.piclab.MyApplication;
import com.landerex.nameart.piclab.stickerview.StickerView;
import com.yalantis.ucrop.UCrop;
import com.yourname.pub.camera.R;

import ads.interstitial.AdCallback;
import ads.interstitial.AdManager;
import app.editor.adapter.ColorAdapter;
import app.editor.adapter.GradientAdapter;
import app.editor.adapter.LayerAdapter;
import app.ui.background.BackgroundCategoryFragment;
import app.ui.exit.EditorExitBottomSheet;
import app.ui.exit.SaveArtBottomSheet;
import app.frame.FrameCategoryFragment;
import app.pattern.PatternCategoryFragment;
import app.shadow.ShadowFragment;
import app.sticker.ui.StickerCategoryFragment;
import app.ui.fragments.ColorCategoryFragment;
import app.ui.fragments.FontStyleFragment;
import com.artapp.base.main.fragment.threed.ThreeDFragment;
import app.ui.touch.ItemDragCallback;
import keyboard.listeners.ColorPickerListener;
import keyboard.listeners.SliderListener;
import keyboard.listeners.StringListener;
import keyboard.listeners.StringPairListener;
import keyboard.listeners.ThemeEventListener;
import app.project.model.Project;
import app.project.model.TextItem;
import app.sticker.DrawableSticker;
import com.artapp.base.main.sticker.Sticker;
import app.touch.MultiTouchListener;
import app.utils.FileUtils;
import app.utils.Logger;
import app.utils.MediaUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Each implemented interface is a callback channel from a tool fragment, the sticker view or the
 * layer adapter. They all land here, so one activity instance owns the selection state and the
 * view stack that those callbacks change.
 */
public class NameArtActivity extends AppCompatActivity implements View.OnClickListener,
        ThemeEventListener, StickerView.TouchInterface, StringPairListener,
        ColorPickerListener, SliderListener, ColorAdapter.ColorSelectListener,
        GradientAdapter.GradientSelectListener, StringListener, LayerAdapter.LayerLockListener, LayerAdapter.LayerMoveCallback {
    public static int lastSelectedLayer = -1, lastSelectedIndex = -1;
    public static String bgPathCache = "", stickerPathCache = "", fontPathCache = "", textPathCache = "";
    public ConstraintLayout bgConstraintLayout, textEditorLayout;
    public ConstraintLayout layerConstraintLayout, layerListLayout;
    public ConstraintLayout stickerContainer;
    public FrameLayout stickerRootFrame;
    public RecyclerView layerRecyclerView;
    public Toolbar toolbar;
    public ImageView canvasImage, frameBgImage, layerCloseButton, layerOpenButton;
    public ImageView bgIcon, frameIcon, stickerIcon, shadowIcon, fontIcon, colorIcon, patternIcon, threeDIcon;
    public TextView bgLabel, frameLabel, stickerLabel, shadowLabel, fontLabel, colorLabel, patternLabel, threeDLabel;
    public LinearLayout bgOptionLayout, frameOptionLayout, stickerOptionLayout, textOptionLayout,
            shadowOptionLayout, fontOptionLayout, colorOptionLayout, threeDOptionLayout, patternOptionLayout;
    public LayerAdapter layerAdapter;
    public MyApplication app;
    /**
     * Pixel size of the first theme sticker file, filled by readImageBounds without decoding its
     * pixels; it is read when restoreThemeStickers builds a layout size through scaleWidth and
     * scaleHeight.
     */
    public float imageHeight, imageWidth;
    /**
     * The four paths and the text come from the launching intent in readIntentExtras and stay null
     * when the matching extra is absent; fontPath and stickerPath are the folders searched by
     * findFontFile and findStickerFile.
     */
    public String bgPath, fontPath, artText, stickerPath, saveFrom;
    /**
     * shadowEnabled decides whether each new or restored text shows its mirrored copy. It starts
     * false, is forced true in create-art mode and follows the shadow toggle through onToggled.
     */
    public boolean shadowEnabled = false, isCreateArt = false;
    public Project themeInfo;
    /**
     * The style record of the text the user last picked. It stays null until selectTextByTag finds
     * a style with the same tag, and several panels show a toast instead of acting while it is
     * null.
     */
    public Project.TextStyle selectedTextInfo;
    /**
     * Root FrameLayout of the current text template, set by addTextSticker, restoreTextStickers
     * and selectTextByTag. Most text-styling callbacks dereference it without a null check, so
     * they must only fire after some text exists.
     */
    public View selectedView;
    /**
     * Canvas size captured once in the first layout pass; only scaleWidth and scaleHeight read
     * these, while the other conversions query canvasImage directly at call time.
     */
    public int canvasWidth, canvasHeight;
    /**
     * Size of the coordinate space that theme positions and sizes are stored in. It is 1024 x 1024
     * for create-art and solid-colour themes; otherwise it is the size of the loaded background
     * bitmap.
     */
    public int bitmapWidth, bitmapHeight;
    /**
     * The StickerView most recently bound. addImageSticker, addStickerView and unlockImageLayer
     * each reassign it, so it only points at the sticker the user touched if none of those ran
     * since.
     */
    public StickerView activeSticker;


    //Layer
    public List<TextItem> layerItems, layerItemsBackup;

    //---------------------------------------------------------Ads Section Start-----------------------------------------------------------------

    public TextView saveButton;
    public ImageView backButton;

    /**
     * Values stored in pendingAction so that one ad callback can resume either a save or a back
     * press after the interstitial.
     */
    public static final int ACTION_SAVE = 2001;
    public static final int ACTION_BACK = 2002;
    /**
     * Set just before an interstitial may be shown, then read by handlePendingAction once the ad
     * closes, fails or is skipped. It keeps its last value afterwards.
     */
    public int pendingAction;

    /**
     * Dismiss, close and a failed ad all resume the stored action.
     */
    public AdCallback adCloseListener = new AdCallback() {

        @Override
        public void onAdDismissed() {
            handlePendingAction();
        }

        @Override
        public void onAdFailed() {
            handlePendingAction();
        }

        @Override
        public void onAdClosed() {
            handlePendingAction();
        }
    };
    //---------------------------------------------------------Ads Section End-----------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The system UI flags are applied to the window before super.onCreate and before the
        // content view is set.
        hideSystemBars();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name_art);
        loadBanners();
        // init reads both the bound views and the intent fields, and setClickListeners attaches to
        // the bound views, so bindViews, readIntentExtras, init and setClickListeners must run in
        // this order.
        bindViews();
        readIntentExtras();
        init();
        setClickListeners();
    }

    /**
     * Each banner slot is configured with remote-config key names; the first key picks the ad type
     * for that slot, and the remaining keys name the unit ids to use.
     */
    public final void loadBanners() {
        ((CustomBanner) findViewById(R.id.customTopBanner)).configure(this, "remote_name_art_activity_banner_type", "remote_banner_id", "remote_native_id", "remote_fb_banner_id", "remote_fb_native_id");

        ((CustomBanner) findViewById(R.id.customBottomBanner)).configure(this, "remote_name_art_activity_native_type", "remote_banner_id", "remote_native_id", "remote_fb_banner_id", "remote_fb_native_id");
    }

    /**
     * Looks up every view field the rest of the activity uses. The text tool's icon and label are
     * kept only as locals, because nothing later changes their state.
     */
    public final void bindViews() {
        threeDIcon = findViewById(R.id.ivThreeD);
        colorIcon = findViewById(R.id.ivColor);
        patternIcon = findViewById(R.id.ivPattern);
        fontIcon = findViewById(R.id.ivFont);
        shadowIcon = findViewById(R.id.ivShadow);
        bgIcon = findViewById(R.id.ivBG);
        frameIcon = findViewById(R.id.ivFrame);
        stickerIcon = findViewById(R.id.ivSticker);
        ImageView textIcon = findViewById(R.id.ivText);
        threeDLabel = findViewById(R.id.tvThreeD);
        colorLabel = findViewById(R.id.tvColor);
        patternLabel = findViewById(R.id.tvPattern);
        fontLabel = findViewById(R.id.tvFont);
        shadowLabel = findViewById(R.id.tvShadow);
        bgLabel = findViewById(R.id.tvBG);
        frameLabel = findViewById(R.id.tvFrame);
        stickerLabel = findViewById(R.id.tvSticker);
        TextView txtLabel = findViewById(R.id.tvText);
        saveButton = findViewById(R.id.tvSave);
        backButton = findViewById(R.id.ivBack);
        canvasImage = findViewById(R.id.ivBackground);
        frameBgImage = findViewById(R.id.ivFrameBg);
        bgOptionLayout = findViewById(R.id.linBg);
        frameOptionLayout = findViewById(R.id.linFrame);
        stickerOptionLayout = findViewById(R.id.linSticker);
        textOptionLayout = findViewById(R.id.linText);
        patternOptionLayout = findViewById(R.id.linTEPattern);
        shadowOptionLayout = findViewById(R.id.linTEShadow);
        threeDOptionLayout = findViewById(R.id.linTE3D);
        colorOptionLayout = findViewById(R.id.linTEColor);
        fontOptionLayout = findViewById(R.id.linTEFont);
        stickerRootFrame = findViewById(R.id.frameRootSticker);
        stickerContainer = findViewById(R.id.flDynamicStickerFrame);
        bgConstraintLayout = findViewById(R.id.constraintBg);
        textEditorLayout = findViewById(R.id.constraintTextEditor);
        layerConstraintLayout = findViewById(R.id.constraintLayer);
        layerRecyclerView = findViewById(R.id.rvLayerView);
        layerOpenButton = findViewById(R.id.ivLayerOpen);
        layerCloseButton = findViewById(R.id.ivLayerClose);
        layerListLayout = findViewById(R.id.constraintRvLayer);
    }

    /**
     * In create-art mode only the starting text is read. In theme mode the "BUNDLE" extra must be
     * present, and each of its four keys is copied only when non-null, so a missing key leaves its
     * field null.
     */
    public final void readIntentExtras() {
        // Any exception while reading the extra is rethrown unchecked, which ends onCreate at this
        // point.
        try {
            saveFrom = getIntent().getStringExtra("isSaveFrom");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        isCreateArt = getIntent().getBooleanExtra("is_create_art", false);

        if (isCreateArt) {
            artText = getIntent().getStringExtra("real_txt");
        } else {
            Bundle info = getIntent().getBundleExtra("BUNDLE");

            if (info.getString("THEME_INFO_BG_PATH") != null) {
                bgPath = info.getString("THEME_INFO_BG_PATH");
            }
            if (info.getSerializable("THEME_INFO_TEXT_DATA") != null) {
                themeInfo = ((Project) info.getSerializable("THEME_INFO_TEXT_DATA"));
            }
            if (info.getString("THEME_INFO_FONT_PATH") != null) {
                fontPath = info.getString("THEME_INFO_FONT_PATH");
            }
            if (info.getString("THEME_INFO_STICKER_PATH") != null) {
                stickerPath = info.getString("THEME_INFO_STICKER_PATH");
            }
        }
    }

    public final void init() {
        setSupportActionBar(toolbar);
        // Publishes this instance through a static field on MyApplication, so other components can
        // reach the running editor.
        MyApplication.nameArtActivity = NameArtActivity.this;
        app = MyApplication.getApplication();
        layerItems = new ArrayList<>();
        layerItemsBackup = new ArrayList<>();

        // Opens on the text-editing bar with the colour panel selected, rather than on the
        // background tools.
        textEditorLayout.setVisibility(View.VISIBLE);
        bgConstraintLayout.setVisibility(View.GONE);
        showTextColorPanel();
        // Sizes and content depend on the laid-out canvas, so wait for the first layout pass
        canvasImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                canvasWidth = canvasImage.getWidth();
                canvasHeight = canvasImage.getHeight();

                // Removing the listener makes the setup run only on the first layout pass. Later
                // layouts would otherwise add the texts and stickers again. Older API levels only
                // offer the deprecated removal method.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    canvasImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    canvasImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                if (isCreateArt) {
                    shadowEnabled = true;
                    themeInfo = new Project();
                    // Create-art mode has no source image, so a virtual 1024 x 1024 bitmap space
                    // is used. With a 720 px canvas, 512 units become 360 px.
                    bitmapWidth = 1024;
                    bitmapHeight = 1024;

                    // Coming from the background changer with a preview ready, the preview becomes
                    // the canvas, the background option is hidden, and the frame option is
                    // highlighted instead.
                    if (MediaUtils.previewBitmap != null && "BG_CHANGER".equals(saveFrom)) {
                        canvasImage.setImageBitmap(MediaUtils.previewBitmap);
                        bgOptionLayout.setVisibility(View.GONE);

                        if (getCurrentFragment() instanceof FrameCategoryFragment) {
                            return;
                        }
                        bgIcon.setImageResource(R.drawable.ic_bg_unselect);
                        frameIcon.setImageResource(R.drawable.ic_frame_select);
                        stickerIcon.setImageResource(R.drawable.ic_sticker_unselect);

                        bgLabel.setTextColor(getResources().getColor(R.color.option_color));
                        frameLabel.setTextColor(getResources().getColor(R.color.selected_color));
                        stickerLabel.setTextColor(getResources().getColor(R.color.option_color));
                    } else {
                        bgOptionLayout.setVisibility(View.VISIBLE);

                        if (getCurrentFragment() instanceof BackgroundCategoryFragment) {
                            return;
                        }
                        bgIcon.setImageResource(R.drawable.ic_bg_select);
                        frameIcon.setImageResource(R.drawable.ic_frame_unselect);
                        stickerIcon.setImageResource(R.drawable.ic_sticker_unselect);

                        bgLabel.setTextColor(getResources().getColor(R.color.selected_color));
                        frameLabel.setTextColor(getResources().getColor(R.color.option_color));
                        stickerLabel.setTextColor(getResources().getColor(R.color.option_color));
                    }

                    // The starting text is added with stickState true, so it is centred by
                    // constraints and shown selected with its border and icons.
                    addTextSticker(artText, true);
                } else {

                    // Reads the pixel size of the theme's first sticker file into imageWidth and
                    // imageHeight, before any sticker is placed.
                    if (themeInfo.getStickers() != null) {
                        readImageBounds(Uri.parse(stickerPath), stickerPath + File.separator + themeInfo.getStickers().get(0).getLabel());
                    }

                    if (themeInfo != null && themeInfo.getImageData() != null) {
                        // An image record named "Null" marks a solid-colour theme; its value is
                        // parsed as the colour string. The bitmap space is then fixed at 1024
                        // units because no image sets it.
                        if (themeInfo.getImageData().getName().equalsIgnoreCase("Null")) {
                            bitmapWidth = 1024;
                            bitmapHeight = 1024;
                            canvasImage.setBackgroundColor(Color.parseColor(themeInfo.getImageData().getValue()));
                            // Stickers go in before texts, so texts stack above them.
                            // setupLayerList then reverses the appended layer list so that index 0
                            // is front-most, and refreshLayerOrder re-stacks the views to match.
                            restoreThemeStickers(false);
                            restoreTextStickers();
                            setupLayerList();
                            refreshLayerOrder();
                        } else {
                            // With an image background, restoration waits for the bitmap inside
                            // loadBackgroundImage, because every stored coordinate is scaled by
                            // the bitmap's size.
                            loadBackgroundImage(bgPath, true);
                        }
                    }
                }
            }
        });
    }

    public final void setClickListeners() {
        bgOptionLayout.setOnClickListener(this);
        frameOptionLayout.setOnClickListener(this);
        stickerOptionLayout.setOnClickListener(this);
        textOptionLayout.setOnClickListener(this);
        patternOptionLayout.setOnClickListener(this);
        shadowOptionLayout.setOnClickListener(this);
        threeDOptionLayout.setOnClickListener(this);
        colorOptionLayout.setOnClickListener(this);
        fontOptionLayout.setOnClickListener(this);
        layerOpenButton.setOnClickListener(this);
        layerCloseButton.setOnClickListener(this);
        stickerRootFrame.setOnClickListener(this);
        // Only the save and back buttons get dedicated listeners. Every other control routes
        // through onClick and is told apart by view id.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pendingAction is recorded before any ad starts, so adCloseListener knows to open
                // the save sheet once the ad finishes.
                pendingAction = ACTION_SAVE;
                MyApplication.activityCount++;
                // A remote value of "0" turns this screen's interstitial off. The ad also needs
                // the global ad switch and a preloaded forward ad instance; if any of these is
                // missing, the save flow continues at once.
                if (!MyApplication.getApplication().getRemoteValue("remote_name_art_activity_inter_ad_on_off").equals("0")) {
                    if (AdManager.config.isEnabled()) {
                        if (MyApplication.getApplication().forwardInterAd != null) {
                            MyApplication.getApplication().forwardInterAd.setActivity(NameArtActivity.this);
                            // The callback is stored globally before the ad is shown, so a
                            // dismiss, close or failure routes back here. loadMobAd(false) right
                            // after the show call starts loading the next ad.
                            MyApplication.adCallback = adCloseListener;
                            MyApplication.getApplication().forwardInterAd.showInterstitialWhenReady();
                            MyApplication.getApplication().forwardInterAd.loadMobAd(false);
                        } else {
                            handlePendingAction();
                        }
                    } else {
                        handlePendingAction();
                    }
                } else {
                    handlePendingAction();
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    public final void showBottomSheet() {
        try {

            EditorExitBottomSheet bottomSheetDialogFragment = EditorExitBottomSheet.newInstance();
            bottomSheetDialogFragment.show(getSupportFragmentManager(), "BottomSheetDialogFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * super.onBackPressed is never called. Leaving the screen goes through handleEditorBack, which
     * closes a panel first and only offers to exit when none is open.
     */
    @Override
    public void onBackPressed() {
        pendingAction = ACTION_BACK;
        MyApplication.activityCount++;
        if (!MyApplication.getApplication().getRemoteValue("remote_name_art_activity_inter_ad_on_off").equals("0")) {
            if (AdManager.config.isEnabled()) {
                // Same gating as the save button, but using the backward interstitial.
                if (MyApplication.getApplication().backwardInterAd != null) {
                    MyApplication.getApplication().backwardInterAd.setActivity(this);
                    MyApplication.adCallback = adCloseListener;
                    MyApplication.getApplication().backwardInterAd.showInterstitialWithLoading();
                    MyApplication.getApplication().backwardInterAd.loadMobAd(false);
                } else {
                    handlePendingAction();
                }
            } else {
                handlePendingAction();
            }
        } else {
            handlePendingAction();
        }


    }


    /**
     * Any pendingAction other than the two constants does nothing, so a callback that arrives
     * before either button was pressed is ignored.
     */
    public final void handlePendingAction() {
        if (pendingAction == ACTION_SAVE) {
            showSaveDialog();
        } else if (pendingAction == ACTION_BACK) {
            handleEditorBack();
        }
    }

    /**
     * Each branch first checks whether its fragment is already the top editor panel and returns if
     * so, so a repeated tap neither rebuilds the panel nor restacks it. The icon and label colours
     * are switched by hand to mark the chosen tool.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.linBg) {
            if (!(getCurrentFragment() instanceof BackgroundCategoryFragment)) {
                bgIcon.setImageResource(R.drawable.ic_bg_select);
            } else {
                return;
            }
            frameIcon.setImageResource(R.drawable.ic_frame_unselect);
            stickerIcon.setImageResource(R.drawable.ic_sticker_unselect);
            bgLabel.setTextColor(getResources().getColor(R.color.selected_color));
            frameLabel.setTextColor(getResources().getColor(R.color.option_color));
            stickerLabel.setTextColor(getResources().getColor(R.color.option_color));
            BackgroundCategoryFragment fragment = BackgroundCategoryFragment.newInstance();
            fragment.setThemeListener(this);
            showEditorFragment(fragment, "bg");
        } else if (view.getId() == R.id.linText) {
            showChangeTextDialog();
        } else if (view.getId() == R.id.linSticker) {
            if (!(getCurrentFragment() instanceof StickerCategoryFragment)) {
                bgIcon.setImageResource(R.drawable.ic_bg_unselect);
            } else {
                return;
            }
            frameIcon.setImageResource(R.drawable.ic_frame_unselect);
            stickerIcon.setImageResource(R.drawable.ic_sticker_select);
            bgLabel.setTextColor(getResources().getColor(R.color.option_color));
            frameLabel.setTextColor(getResources().getColor(R.color.option_color));
            stickerLabel.setTextColor(getResources().getColor(R.color.selected_color));
            StickerCategoryFragment fragment = StickerCategoryFragment.newInstance();
            fragment.setListener(this);
            showEditorFragment(fragment, "sticker");
        } else if (view.getId() == R.id.linFrame) {
            if (!(getCurrentFragment() instanceof FrameCategoryFragment)) {
                bgIcon.setImageResource(R.drawable.ic_bg_unselect);
            } else {
                return;
            }
            frameIcon.setImageResource(R.drawable.ic_frame_select);
            stickerIcon.setImageResource(R.drawable.ic_sticker_unselect);
            bgLabel.setTextColor(getResources().getColor(R.color.option_color));
            frameLabel.setTextColor(getResources().getColor(R.color.selected_color));
            stickerLabel.setTextColor(getResources().getColor(R.color.option_color));
            FrameCategoryFragment fragment = FrameCategoryFragment.newInstance();
            fragment.setCallback(this);
            showEditorFragment(fragment, "frame");
        } else if (view.getId() == R.id.linTEPattern) {
            if (!(getCurrentFragment() instanceof PatternCategoryFragment)) {
                threeDIcon.setImageResource(R.drawable.ic_three_d_unselect);
                colorIcon.setImageResource(R.drawable.ic_color_unselect);
                patternIcon.setImageResource(R.drawable.ic_pattern_select);
                fontIcon.setImageResource(R.drawable.ic_font_style_unselect);
                shadowIcon.setImageResource(R.drawable.ic_shadow_unselect);

                threeDLabel.setTextColor(getResources().getColor(R.color.option_color));
                colorLabel.setTextColor(getResources().getColor(R.color.option_color));
                patternLabel.setTextColor(getResources().getColor(R.color.selected_color));
                fontLabel.setTextColor(getResources().getColor(R.color.option_color));
                shadowLabel.setTextColor(getResources().getColor(R.color.option_color));
            } else {
                return;
            }

            PatternCategoryFragment fragment = PatternCategoryFragment.newInstance();
            fragment.setPatternFilter(this);
            showEditorFragment(fragment, "pattern");
        } else if (view.getId() == R.id.linTEShadow) {
            if (!(getCurrentFragment() instanceof ShadowFragment)) {
                threeDIcon.setImageResource(R.drawable.ic_three_d_unselect);
                colorIcon.setImageResource(R.drawable.ic_color_unselect);
                patternIcon.setImageResource(R.drawable.ic_pattern_unselect);
                fontIcon.setImageResource(R.drawable.ic_font_style_unselect);
                shadowIcon.setImageResource(R.drawable.ic_shadow_select);

                threeDLabel.setTextColor(getResources().getColor(R.color.option_color));
                colorLabel.setTextColor(getResources().getColor(R.color.option_color));
                patternLabel.setTextColor(getResources().getColor(R.color.option_color));
                fontLabel.setTextColor(getResources().getColor(R.color.option_color));
                shadowLabel.setTextColor(getResources().getColor(R.color.selected_color));
            } else {
                return;
            }

            // The icons switch to the shadow tool even when no text is selected; in that case only
            // a toast is shown and no panel opens.
            if (selectedTextInfo != null) {
                ShadowFragment fragment = ShadowFragment.newInstance(selectedTextInfo);
                fragment.setListener(this);
                showEditorFragment(fragment, "shadow");
            } else {
                Toast.makeText(app, "Click on Text for Shadow", Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.linTE3D) {
            if (!(getCurrentFragment() instanceof ThreeDFragment)) {
                threeDIcon.setImageResource(R.drawable.ic_three_d_select);
                colorIcon.setImageResource(R.drawable.ic_color_unselect);
                patternIcon.setImageResource(R.drawable.ic_pattern_unselect);
                fontIcon.setImageResource(R.drawable.ic_font_style_unselect);
                shadowIcon.setImageResource(R.drawable.ic_shadow_unselect);

                threeDLabel.setTextColor(getResources().getColor(R.color.selected_color));
                colorLabel.setTextColor(getResources().getColor(R.color.option_color));
                patternLabel.setTextColor(getResources().getColor(R.color.option_color));
                fontLabel.setTextColor(getResources().getColor(R.color.option_color));
                shadowLabel.setTextColor(getResources().getColor(R.color.option_color));
            } else {
                return;
            }

            ThreeDFragment fragment = ThreeDFragment.newInstance(selectedTextInfo);
            fragment.setListener(this);
            showEditorFragment(fragment, "three_d");
        } else if (view.getId() == R.id.linTEColor) {
            // Colour editing needs a selected style to read its default colour from, so nothing
            // opens without one.
            if (selectedTextInfo != null) {
                showTextColorPanel();
            } else {
                Toast.makeText(app, "click on text to edit text", Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.linTEFont) {
            if (!(getCurrentFragment() instanceof FontStyleFragment)) {
                threeDIcon.setImageResource(R.drawable.ic_three_d_unselect);
                colorIcon.setImageResource(R.drawable.ic_color_unselect);
                patternIcon.setImageResource(R.drawable.ic_pattern_unselect);
                fontIcon.setImageResource(R.drawable.ic_font_style_selected);
                shadowIcon.setImageResource(R.drawable.ic_shadow_unselect);

                threeDLabel.setTextColor(getResources().getColor(R.color.option_color));
                colorLabel.setTextColor(getResources().getColor(R.color.option_color));
                patternLabel.setTextColor(getResources().getColor(R.color.option_color));
                fontLabel.setTextColor(getResources().getColor(R.color.selected_color));
                shadowLabel.setTextColor(getResources().getColor(R.color.option_color));
            } else {
                return;
            }

            FontStyleFragment fragment = FontStyleFragment.newInstance();
            fragment.setListener(this);
            showEditorFragment(fragment, "textGradientColor");
        } else if (view.getId() == R.id.ivLayerOpen) {
            // The layer panel opens only when at least one layer exists. Current editing is reset
            // first so selection borders and panels do not stay over the list.
            if (layerItems.size() > 0) {
                resetEditorState();
                showLayerPanel();
            }
        }
        else if (view.getId() == R.id.ivLayerClose) {
            hideLayerPanel();
        }
        else if (view.getId() == R.id.frameRootSticker) {
            resetEditorState();

            if (MediaUtils.previewBitmap != null && saveFrom != null) {
                if (saveFrom.equals("BG_CHANGER")) {
                    canvasImage.setImageBitmap(MediaUtils.previewBitmap);
                    bgOptionLayout.setVisibility(View.GONE);

                    if (!(getCurrentFragment() instanceof FrameCategoryFragment)) {
                        bgIcon.setImageResource(R.drawable.ic_bg_unselect);
                        frameIcon.setImageResource(R.drawable.ic_frame_select);
                        stickerIcon.setImageResource(R.drawable.ic_sticker_unselect);

                        bgLabel.setTextColor(getResources().getColor(R.color.option_color));
                        frameLabel.setTextColor(getResources().getColor(R.color.selected_color));
                        stickerLabel.setTextColor(getResources().getColor(R.color.option_color));
                        FrameCategoryFragment fragment = FrameCategoryFragment.newInstance();
                        fragment.setCallback(this);
                        showEditorFragment(fragment, "frame");
                    }
                }
            } else {
                bgOptionLayout.setVisibility(View.VISIBLE);

                if (!(getCurrentFragment() instanceof BackgroundCategoryFragment)) {
                    bgIcon.setImageResource(R.drawable.ic_bg_select);
                    frameIcon.setImageResource(R.drawable.ic_frame_unselect);
                    stickerIcon.setImageResource(R.drawable.ic_sticker_unselect);

                    bgLabel.setTextColor(getResources().getColor(R.color.selected_color));
                    frameLabel.setTextColor(getResources().getColor(R.color.option_color));
                    stickerLabel.setTextColor(getResources().getColor(R.color.option_color));
                    BackgroundCategoryFragment fragment = BackgroundCategoryFragment.newInstance();
                    fragment.setThemeListener(this);
                    showEditorFragment(fragment, "bg");
                }
            }
        }
    }

    /**
     * Input that is empty after trimming is rejected with a toast. Otherwise the text is added
     * untrimmed, at the container's top-left, without selection decorations.
     */
    public final void showChangeTextDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppAlertDialog);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.change_text_dialog, null);
        final AppCompatEditText messageText = dialogView.findViewById(R.id.txtmsg);
        Button okButton = dialogView.findViewById(R.id.btnok);
        ImageView cancelButton = dialogView.findViewById(R.id.btncancel);
        builder.setView(dialogView);
        final Dialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageText.getText().toString().trim().isEmpty()) {
                    Toast.makeText(NameArtActivity.this,
                            getResources().getString(R.string.please_enter_text), Toast.LENGTH_SHORT).show();
                } else {
                    addTextSticker(messageText.getText().toString(), false);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Returns early when the colour panel is already on top; otherwise marks the colour tool and
     * opens a ColorCategoryFragment wired for both solid colours and gradients.
     */
    public final void showTextColorPanel() {
        if (!(getCurrentFragment() instanceof ColorCategoryFragment)) {
            threeDIcon.setImageResource(R.drawable.ic_three_d_unselect);
            colorIcon.setImageResource(R.drawable.ic_color_select);
            patternIcon.setImageResource(R.drawable.ic_pattern_unselect);
            fontIcon.setImageResource(R.drawable.ic_font_style_unselect);
            shadowIcon.setImageResource(R.drawable.ic_shadow_unselect);

            threeDLabel.setTextColor(getResources().getColor(R.color.option_color));
            colorLabel.setTextColor(getResources().getColor(R.color.selected_color));
            patternLabel.setTextColor(getResources().getColor(R.color.option_color));
            fontLabel.setTextColor(getResources().getColor(R.color.option_color));
            shadowLabel.setTextColor(getResources().getColor(R.color.option_color));
        } else {
            return;
        }
        ColorCategoryFragment fragment = ColorCategoryFragment.newInstance();
        fragment.setColorData(this);
        fragment.setGradientData(this);
        showEditorFragment(fragment, "textColor");
    }

    /**
     * Unlike showTextColorPanel, there is no guard against the panel already being open. It always
     * hides the sticker's controls and the layer panel, switches to the text bar, and opens a
     * fresh colour panel.
     */
    public void openTextColorEditor() {
        if (activeSticker != null) {
            activeSticker.hideControls();
        }
        hideLayerPanel();
        popFragmentBackStack();
        bgConstraintLayout.setVisibility(View.GONE);
        textEditorLayout.setVisibility(View.VISIBLE);
        threeDIcon.setImageResource(R.drawable.ic_three_d_unselect);
        colorIcon.setImageResource(R.drawable.ic_color_select);
        patternIcon.setImageResource(R.drawable.ic_pattern_unselect);
        fontIcon.setImageResource(R.drawable.ic_font_style_unselect);
        shadowIcon.setImageResource(R.drawable.ic_shadow_unselect);

        threeDLabel.setTextColor(getResources().getColor(R.color.option_color));
        colorLabel.setTextColor(getResources().getColor(R.color.selected_color));
        patternLabel.setTextColor(getResources().getColor(R.color.option_color));
        fontLabel.setTextColor(getResources().getColor(R.color.option_color));
        shadowLabel.setTextColor(getResources().getColor(R.color.option_color));

        ColorCategoryFragment fragment = ColorCategoryFragment.newInstance();
        fragment.setColorData(this);
        fragment.setGradientData(this);
        showEditorFragment(fragment, "textColor");
    }

    public void saveArt() {
        saveComposedImage();
    }

    /**
     * submit() loads off the main thread, so the ready bitmap is posted back with runOnUiThread
     * before it touches the view. Both callbacks return true, which tells Glide the result was
     * handled. A failed load leaves the previous frame in place.
     */
    public final void loadFrameImage(String imagePath) {
        Glide.with(this).asBitmap().load(imagePath).override(1024, 1024).listener(new RequestListener<Bitmap>() {

            @Override
            public boolean onResourceReady(final Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                try {

                    // The request is capped at 1024 x 1024, matching the 1024-unit coordinate
                    // space used elsewhere.
                    Logger.debug("loadBitmap", "Load");

                    NameArtActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            frameBgImage.setImageBitmap(resource);
                        }


                    });
                } catch (Exception e) {
                    Logger.debug("loadBitmap", "Ex -> " + e.getMessage());
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                return true;
            }
        }).submit();
    }

    /**
     * isAddView is true only for the first theme load. Later background swaps keep the existing
     * texts and stickers, and only change the image and the bitmap space.
     */
    public final void loadBackgroundImage(String path, final boolean isAddView) {

        Glide.with(this).asBitmap().load(path).override(1024, 1024).listener(new RequestListener<Bitmap>() {

            @Override
            public boolean onResourceReady(final Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                try {

                    Logger.debug("loadBitmap", "Load");

                    NameArtActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            canvasImage.setImageBitmap(resource);

                            // The new bitmap's size becomes the coordinate space. Any later
                            // conversion from stored theme units uses these values, so they must
                            // be set before the restore calls below.
                            bitmapWidth = resource.getWidth();
                            bitmapHeight = resource.getHeight();
                            Logger.debug("loadBitmap", "bitmapWidth -> " + bitmapWidth);
                            Logger.debug("loadBitmap", "bitmapHeight -> " + bitmapHeight);

                            if (isAddView) {
                                Logger.debug("loadBitmap", "addView -> ");

                                restoreThemeStickers(false);
                                restoreTextStickers();
                                setupLayerList();
                                refreshLayerOrder();
                            }
                        }
                    });
                } catch (Exception e) {
                    Logger.debug("loadBitmap", "Ex -> " + e.getMessage());
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                return true;
            }
        }).submit();
    }

    /**
     * With inJustDecodeBounds only the header is read, and no pixels are allocated. BitmapFactory
     * leaves outWidth and outHeight at -1 when the file cannot be decoded.
     */
    public final void readImageBounds(Uri stickerUri, String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        imageHeight = options.outHeight;
        imageWidth = options.outWidth;

        Logger.debug("imageHeightWidth", "Height -> " + imageHeight);
        Logger.debug("imageHeightWidth", "Width -> " + imageWidth);

        Logger.debug("imageHeightWidth", "Height -> " + scaleWidth(imageWidth));
        Logger.debug("imageHeightWidth", "Width -> " + scaleHeight(imageHeight));
    }

    /**
     * Converts from the fixed 1024-unit space, not from bitmapHeight: 512 on a 1280 px tall canvas
     * gives 640.
     */
    public final float scaleHeight(float height) {
        return (height * canvasHeight) / 1024;
    }

    /**
     * Same conversion across the width: 256 on a 720 px wide canvas gives 180.
     */
    public final float scaleWidth(float width) {
        return (width * canvasWidth) / 1024;
    }

    /**
     * The current top panel is popped before the new one is added, so each tool panel replaces the
     * previous one instead of piling up. addToBackStack lets Back close the panel. popBackStack is
     * asynchronous but is queued ahead of this commit, so the two run in order.
     */
    public final void showEditorFragment(Fragment fragment, String tag) {
        FragmentTransaction fragmentTransaction = null;
        popFragmentBackStack();
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Set custom animations for the transaction
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        fragmentTransaction.add(R.id.frameContainerEditor, fragment, tag);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Pops only the top entry, and does nothing when the back stack is empty.
     */
    public final void popFragmentBackStack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * The layer panel is hidden, and text borders and sticker selections are cleared before
     * capture, so that editing controls do not end up in the saved image.
     */
    public final void saveComposedImage() {
        layerConstraintLayout.setVisibility(View.GONE);
        deselectAllStickers();
        stopStickerEditing();

        for (int i = 0; i < stickerRootFrame.getChildCount(); i++) {

            Logger.debug("childView", "View -> " + stickerRootFrame.getChildAt(i));
        }
        // Captures the root frame, which holds the background, the frame overlay and every
        // sticker, at its on-screen size. The result is then stretched to 1080 x 1080.
        Bitmap bitmap = captureView(stickerRootFrame);

        Bitmap resizedbitmap = resizeBitmap(bitmap, 1080, 1080);

        saveBitmapToFile(resizedbitmap);
    }

    public final void saveBitmapToFile(Bitmap bitmap) {
        try {

            File folder;
            File outputFile;
            FileOutputStream fos;

            // The output folder is Download/<app name> on external storage, created on first use.
            folder = new File(Environment.getExternalStorageDirectory() + "/Download/"
                    + getResources().getString(R.string.app_name));
            if (!folder.exists()) {
                folder.mkdirs();
            }

            // The millisecond timestamp makes the name unique per save; a file with the same name
            // is deleted first. If that delete throws, the save is abandoned.
            long tsLong = Calendar.getInstance().getTimeInMillis();

            outputFile = new File(folder, "IMG_" + tsLong + ".png");

            try {
                if (outputFile.exists()) {
                    outputFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            try {
                fos = new FileOutputStream(outputFile);
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                // The media scan makes the new file visible to gallery apps.
                MediaScannerConnection.scanFile(this, new String[]{outputFile.getAbsolutePath()}, null, null);

                Intent intent = new Intent(NameArtActivity.this, CreationViewerActivity.class);
                intent.putExtra("img_path", outputFile.getAbsolutePath());
                intent.putExtra("isFromMain", false);


                // Image caches and the shared statics are reset before the viewer opens and this
                // screen finishes. A failure anywhere above only prints a stack trace, and the
                // editor stays open.
                app.clearImageCache();
                MyApplication.getApplication().resetNameArtStatics();

                startActivity(intent);
                finish();

            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * The save sheet itself drives what happens next; this activity's saveArt method performs the
     * actual capture and write.
     */
    public final void showSaveDialog() {
        SaveArtBottomSheet bottomSheetDialogFragment = new SaveArtBottomSheet();
        bottomSheetDialogFragment.show(getSupportFragmentManager(), "saveMyArt");
    }

    /**
     * Performs the same cleanup as a successful save, but leaves without writing anything.
     */
    public void exitActivity() {
        app.clearImageCache();
        MyApplication.getApplication().resetNameArtStatics();

        finish();
    }

    /**
     * Back is handled in layers. Inside the shadow panel, an open colour picker returns to the
     * shadow controls first. Any other open panel is popped, and only with no panels left is the
     * exit sheet shown.
     */
    public final void handleEditorBack() {
        Fragment fragment = getCurrentFragment();

        if (fragment instanceof ShadowFragment) {
            ShadowFragment shadowFragment = (ShadowFragment) fragment;

            if (shadowFragment.isColorPickerVisible()) {
                shadowFragment.showShadowPanel();
            } else {
                popFragmentBackStack();
            }
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            showBottomSheet();
        }
    }

    /**
     * Called after the user drags rows in the layer list; the view stack is re-ordered to match
     * the new list order.
     */
    @Override
    public void onLayersChanged() {
        Logger.debug("LayerItemList", "List -> " + layerItems);
        refreshLayerOrder();
    }

    /**
     * Maps an EXIF orientation value to the matrix that displays the image upright.
     * ORIENTATION_NORMAL, UNDEFINED and any other unlisted value return the input bitmap
     * unchanged.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return bitmap;
        }
        try {
            // The input is recycled only after the rotated copy exists, so callers must not use
            // the bitmap they passed in. If createBitmap runs out of memory, null is returned and
            // the input is left unrecycled.
            Bitmap bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            bitmap.recycle();
            return bmRotated;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes at full resolution, then applies the file's EXIF orientation. If reading EXIF fails,
     * whatever was decoded is returned unrotated, which may be null.
     */
    public Bitmap loadRotatedBitmap(String path) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(path);
            ExifInterface exif = new ExifInterface(new File(path));
            int rotationAngle = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            bitmap = rotateBitmap(bitmap, rotationAngle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * Scales x and y independently, so aspect ratio is not kept: a 720 x 720 capture scales by 1.5
     * in both axes to 1080 x 1080, while a 720 x 900 one is squashed vertically.
     */
    public static Bitmap resizeBitmap(Bitmap bmp, int w, int h) {
        Bitmap scaledBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(scaledBitmap);
        Matrix matrix = new Matrix();
        matrix.setScale((float) w / bmp.getWidth(), (float) h / bmp.getHeight());
        canvas1.drawBitmap(bmp, matrix, new Paint());
        return scaledBitmap;
    }

    /**
     * The view must already be laid out; Bitmap.createBitmap throws for a zero width or height.
     */
    public final Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * With isPixelSize false the size is taken from bitmap space into canvas pixels: width = 256
     * on a 720 px wide canvas over a 1024 px bitmap gives 180. With isPixelSize true, width and
     * height are used as pixel sizes directly.
     */
    public final DrawableSticker createStickerDrawable(float width, float height, String filePath, boolean isPixelSize, String imagePath, String sticker, boolean isScale) {
        BitmapFactory.Options options;

        Logger.debug("imageStickerView", "Imagesticker width and height befour W:" + width + "H:" + height);

        int dimension;
        int dimension2;

        Logger.debug("imageStickerView", "bitmapwidth :" + bitmapWidth + " height:" + bitmapHeight);
        Logger.debug("imageStickerView", "bitmapwidth :" + canvasImage.getWidth() + "bitmapheight:" + canvasImage.getHeight());

        // The conversion uses canvasImage's current size against the current bitmap space, so it
        // depends on the background having loaded first.
        if (!isPixelSize) {
            dimension = (int) ((width * ((float) canvasImage.getWidth())) / ((float) bitmapWidth));
            dimension2 = (int) ((height * ((float) canvasImage.getHeight())) / ((float) bitmapHeight));
        } else {
            dimension = (int) width;
            dimension2 = (int) height;
        }

        Logger.debug("imageStickerView", "Imagesticker width and height after W:" + dimension + "H:" + dimension2);

        Bitmap bitmap1;
        Bitmap bitmap;
        try {
            options = new BitmapFactory.Options();
            // Only the log line uses this joined path; the bitmap is decoded from imagePath, and
            // filePath only becomes the sticker's name.
            String str = imagePath + File.separator + sticker;
            Logger.debug("imageStickerView", "image path:" + str + filePath);

            String fullPath = imagePath + File.separator + filePath;

            // With isScale the bitmap goes through MediaUtils.scaleBitmap. Otherwise it is
            // stretched to exactly dimension x dimension2 with filtering.
            if (isScale) {
                bitmap1 = MediaUtils.scaleBitmap(loadRotatedBitmap(imagePath), dimension, dimension2);
            } else {
                bitmap = loadRotatedBitmap(imagePath);

                bitmap1 = Bitmap.createScaledBitmap(bitmap, dimension, dimension2, true);
            }

        } catch (Exception e) {
            Logger.debug("imageStickerView", "ERROR   " + e);
            bitmap1 = null;
        }
        // The label is imagePath plus one more than the current child count: "/s/a.png" with three
        // children gives "/s/a.png4". That label becomes the view tag and the layer key.
        int childCount = stickerContainer.getChildCount() + 1;
        return new DrawableSticker(new BitmapDrawable(getResources(), bitmap1), false, filePath, imagePath + childCount);
    }

    @Override
    public void onPositionChanged(int radius, int color) {
        // A shadow with no offset acts as a glow, whose blur radius follows the slider.
        TextView tvNormal = selectedView.findViewById(R.id.normalText);

        tvNormal.setShadowLayer(radius, 0, 0, color);
    }

    /**
     * Fixed radius 2 with the same x and y offset, so the shadow moves diagonally.
     * onOffsetChanged does the same.
     */
    @Override
    public void onSizeChanged(int pos, int color) {
        TextView tvNormal = selectedView.findViewById(R.id.normalText);

        tvNormal.setShadowLayer(2, pos, pos, color);
    }

    @Override
    public void onRangeChanged(int pos, int color) {
        // Moves the shadow horizontally only, with the same fixed radius of 2 used by
        // onSizeChanged.
        TextView tvNormal = selectedView.findViewById(R.id.normalText);

        tvNormal.setShadowLayer(2, pos, 0, color);
    }

    @Override
    public void onOffsetChanged(int pos, int color) {
        TextView tvNormal = selectedView.findViewById(R.id.normalText);

        tvNormal.setShadowLayer(2, pos, pos, color);
    }

    @Override
    public void onPaddingChanged(int pos, int color) {
        // Same effect as onPositionChanged: the slider value becomes the blur radius with no
        // offset.
        TextView tvNormal = selectedView.findViewById(R.id.normalText);

        tvNormal.setShadowLayer(pos, 0, 0, color);
    }

    @Override
    public void onStartChanged(float degree) {
        // Tilts the whole template about its horizontal axis by the given degrees; onEndChanged
        // does the same about the vertical axis.
        FrameLayout threeDTemplateMain = selectedView.findViewById(R.id.constraintRootView);

        threeDTemplateMain.setRotationX(degree);
    }

    @Override
    public void onEndChanged(float degree) {
        FrameLayout t3DtemplateMain = selectedView.findViewById(R.id.constraintRootView);

        t3DtemplateMain.setRotationY(degree);
    }

    @Override
    public void onChanged(String name, String via) {
        // The via string says what the picked file is for. "bg" swaps the background but keeps all
        // stickers and texts. Unknown values are ignored.
        if (via.equalsIgnoreCase("bg")) {
            loadBackgroundImage(name, false);
        } else {
            if (via.equalsIgnoreCase("stickers")) {
                // Sticker-pack images use their own pixel size as bitmap-space units. A 300 x 200
                // image over a 1024 bitmap on a 720 px wide canvas is 210 px wide, with the height
                // scaled by the canvas height the same way.
                Bitmap bitmap = BitmapFactory.decodeFile(name);
                File sticker = new File(name);
                addImageSticker(sticker, 0, 0, createStickerDrawable(bitmap.getWidth(), bitmap.getHeight(), sticker.getName(), false, name, sticker.getName(), false));
            } else {
                if (via.equalsIgnoreCase("frame")) {

                    loadFrameImage(name);
                } else {
                    if (via.equalsIgnoreCase("STICKERS_FROM_LOCAL")) {
                        // Gallery stickers get a fixed 512-unit box, converted to canvas pixels
                        // and scaled with MediaUtils.scaleBitmap.
                        BitmapFactory.decodeFile(name);
                        File sticker = new File(name);
                        addImageSticker(sticker, 0, 0, createStickerDrawable(512, 512, sticker.getName(), false, name, sticker.getName(), true));
                    }
                }
            }
        }
    }

    @Override
    public void onSelected(String type) {
        // Clearing the background in create-art mode leaves an empty canvas. In theme mode it
        // restores the theme's own image or solid colour. Nothing happens if there is no theme.
        if (type.equalsIgnoreCase("bg")) {
            if (isCreateArt) {
                canvasImage.setImageDrawable(null);
            } else {
                if (themeInfo == null) {
                    return;
                }
                if (!themeInfo.getImageData().getName().equalsIgnoreCase("Null")) {
                    loadBackgroundImage(bgPath, false);
                    return;
                }
                canvasImage.setImageDrawable(null);
                canvasImage.setBackgroundColor(Color.parseColor(themeInfo.getImageData().getValue()));
            }
            canvasImage.invalidate();
        } else if (type.equalsIgnoreCase("frame")) {
            frameBgImage.setImageDrawable(null);
        } else if (type.equalsIgnoreCase("stickers")) {
            // Clearing stickers restores the theme's original stickers rather than leaving none;
            // see clearImageStickers.
            clearImageStickers();
        }
    }

    public final void clearImageStickers() {
        try {
            // The loop starts one past the last index, where getChildAt returns null and fails the
            // instanceof check. Walking downward means each removal shifts only children that were
            // already visited.
            for (int childCount = stickerContainer.getChildCount(); childCount >= 0; childCount--) {
                View childAt = stickerContainer.getChildAt(childCount);
                // Image stickers are the ConstraintLayout children; text templates are
                // FrameLayouts and are left alone.
                if (childAt instanceof ConstraintLayout) {
                    stickerContainer.removeView(childAt);
                    ((StickerView) childAt.findViewById(R.id.stickerViewLayout)).clearStickers();
                    removeLayerItem(childAt.getTag().toString());
                }
            }
            // Re-adds the theme's stickers, with isFromAddImage true so the layer adapter
            // refreshes as each one is added.
            restoreThemeStickers(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLockChanged(boolean isLocked, final TextItem layerItem) {
        applyLayerChange(layerItem, isLocked);
    }

    @Override
    public void onStickerTouched(Sticker sticker) {
        // Touching an image sticker clears every text template's selection decorations and hides
        // the layer panel.
        deselectAllStickers();
        hideLayerPanel();
    }

    @Override
    public void onLayerRemoved(String filePath) {
        removeLayerItem(filePath);
    }

    @Override
    public void onToggled(boolean enabled) {
        shadowEnabled = enabled;
        TextView tvNormal = selectedView.findViewById(R.id.normalText);
        TextView tvShadow = selectedView.findViewById(R.id.shadowText);
        ConstraintLayout shadowTextZ = selectedView.findViewById(R.id.constraintShadowView);

        // Enabling the shadow makes room for the reflection. For vertical text, updateLineSpacing
        // halves both the size and the stored spacing. The offset shadow layer is cleared so it
        // does not stack with the reflection.
        if (enabled) {
            int halfTextSize = (int) (tvNormal.getTextSize() / 2.0f);
            updateLineSpacing(tvNormal, tvShadow, halfTextSize, true);
            tvNormal.setShadowLayer(0, 0, 0, 0);

            tvShadow.setVisibility(View.VISIBLE);
            shadowTextZ.setVisibility(View.VISIBLE);
        } else {
            // Disabling restores the stored size converted to canvas pixels: 80 units on a 720 px
            // canvas over a 1024 bitmap gives 56 px. updateLineSpacing only applies it to vertical
            // text.
            int textSize = (int) ((((float) (canvasImage.getWidth() * (selectedTextInfo.getTextSize()))) / bitmapWidth));

            updateLineSpacing(tvNormal, tvShadow, textSize, false);

            tvShadow.setVisibility(View.GONE);
            shadowTextZ.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProgress(int progress) {
        // The slider value becomes the reflection's top margin in pixels, which sets the gap
        // between the text and its mirrored copy.
        setShadowMargin(progress);
    }

    /**
     * Both views get the same typeface so the copy matches. A path that is not a readable font
     * throws from createFromFile. Nothing changes when no text is selected.
     */
    @Override
    public void onValue(String path) {
        if (selectedView == null) {
            return;
        }
        TextView tvShadow = selectedView.findViewById(R.id.shadowText);
        TextView tvNormal = selectedView.findViewById(R.id.normalText);

        Typeface font = Typeface.createFromFile(path);
        tvShadow.setTypeface(font);
        tvNormal.setTypeface(font);
    }

    @Override
    public void onColorSelected(final int color, String id) {
        // Both copies are changed together so the reflection keeps matching the text. Without a
        // selected style only a toast is shown.
        if (selectedTextInfo != null) {
            Logger.info("onTextStyleChange", "Not Null");
            TextView tvShadow = selectedView.findViewById(R.id.shadowText);
            TextView tvNormal = selectedView.findViewById(R.id.normalText);

            // "set_default" drops any pattern or gradient shader and goes back to the style's
            // stored colour; the reflection gets its fading gradient rebuilt from that colour.
            if (id.equalsIgnoreCase("set_default")) {
                tvShadow.getPaint().setShader(null);
                tvNormal.getPaint().setShader(null);

                if (selectedTextInfo != null) {
                    String textColor = getTextColorHex(selectedTextInfo);

                    tvShadow.setTextColor(Color.parseColor(textColor));
                    tvNormal.setTextColor(Color.parseColor(textColor));
                    applyTextGradient(tvShadow, textColor);
                } else {
                    Toast.makeText(app, "click on text to edit text", Toast.LENGTH_SHORT).show();
                }
            } else {
                tvShadow.getPaint().setShader(null);
                tvNormal.getPaint().setShader(null);
                // The alpha byte is masked off before formatting, because applyTextGradient adds
                // its own alpha prefix: 0xFF3366CC becomes "#3366CC".
                applyTextGradient(tvShadow, String.format("#%06X", (color & 0xFFFFFF)));
                tvShadow.setTextColor(color);
                tvNormal.setTextColor(color);
            }
            tvShadow.invalidate();
            tvNormal.invalidate();
        } else {
            Logger.info("onTextStyleChange", "Null");
            Toast.makeText(app, "Please Select Text", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 0 gives lower case, 1 upper-cases the first character and lowers the rest, 2 gives upper
     * case, and any other value keeps the text as given. Case 1 needs non-empty text, or substring
     * throws.
     */
    public final void applyTextCase(int textCase, TextView tvShadow, String text) {
        switch (textCase) {
            case 0:
                tvShadow.setText(text.toLowerCase());
                break;
            case 1:
                String capitalizeCaseText = text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
                tvShadow.setText(capitalizeCaseText);
                break;
            case 2:
                tvShadow.setText(text.toUpperCase());
                break;
            default:
                tvShadow.setText(text);
        }
    }

    /**
     * The string must be a "#RRGGBB" colour. Each stop replaces the "#" with an alpha prefix, so
     * "#FFFFFF" gives stops from "#10FFFFFF" to "#95FFFFFF". That makes the reflection fade from
     * faint to denser over one text height.
     */
    public final void applyTextGradient(TextView tvShadow, String textColor) {
        Shader gradientFading = new LinearGradient(0, 0, 80, 20,
                new int[]{
                        Color.WHITE,
                        Color.TRANSPARENT
                }, new float[]{0f, 1f}, Shader.TileMode.CLAMP);
        // The shader set here is overwritten by the vertical gradient before anything draws.
        tvShadow.getPaint().setShader(gradientFading);

        Shader gradient = new LinearGradient(0, 0, 0, tvShadow.getTextSize(),
                new int[]{
                        Color.parseColor(textColor.replace("#", "#10")),
                        Color.parseColor(textColor.replace("#", "#20")),
                        Color.parseColor(textColor.replace("#", "#40")),
                        Color.parseColor(textColor.replace("#", "#90")),
                        Color.parseColor(textColor.replace("#", "#95"))
                }, null, Shader.TileMode.CLAMP);
        tvShadow.getPaint().setShader(gradient);
    }

    /**
     * Puts each character on its own line, with no separator after the last: "ABC" becomes three
     * lines A, B and C. The same text case is then applied to both views.
     */
    public final void applyVerticalText(String text, TextView tvShadow, TextView tvNormal, Project.TextStyle textInfo) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i <= text.length() - 1; i++) {
            if (i != text.length() - 1) {
                builder.append(text.charAt(i)).append(System.getProperty("line.separator"));
            } else {
                builder.append(text.charAt(i));
            }
        }

        applyTextCase(textInfo.getTextCase(), tvShadow, builder.toString());
        applyTextCase(textInfo.getTextCase(), tvNormal, builder.toString());
    }

    /**
     * An empty middle colour gives a two-stop gradient. The gradient goes on the selected view's
     * main text, and the reflection gets the same stops at alpha 75 of 255, about 29 percent.
     */
    private void applyTextGradient(TextView tvShadow, String topColor, String middleColor, String bottomColor) {
        if (!middleColor.equals("")) {
            Shader gradient = new LinearGradient(0, 0, 0, tvShadow.getTextSize(),
                    new int[]{
                            Color.parseColor(topColor),
                            Color.parseColor(middleColor),
                            Color.parseColor(bottomColor),
                    }, null, Shader.TileMode.CLAMP);
            ((TextView) selectedView.findViewById(R.id.normalText)).getPaint().setShader(gradient);

            Shader gradientFading = new LinearGradient(0, 0, 0, tvShadow.getTextSize(),
                    new int[]{
                            ColorUtils.setAlphaComponent(Color.parseColor(topColor), 75),
                            ColorUtils.setAlphaComponent(Color.parseColor(middleColor), 75),
                            ColorUtils.setAlphaComponent(Color.parseColor(bottomColor), 75),
                    }, null, Shader.TileMode.CLAMP);
            tvShadow.getPaint().setShader(gradientFading);
        } else {
            Shader gradient = new LinearGradient(0, 0, 0, tvShadow.getTextSize(),
                    Color.parseColor(topColor), Color.parseColor(bottomColor), Shader.TileMode.CLAMP);
            ((TextView) selectedView.findViewById(R.id.normalText)).getPaint().setShader(gradient);

            Shader gradientFading = new LinearGradient(0, 0, 0, tvShadow.getTextSize(),
                    ColorUtils.setAlphaComponent(Color.parseColor(topColor), 75),
                    ColorUtils.setAlphaComponent(Color.parseColor(bottomColor), 75),
                    Shader.TileMode.CLAMP);
            tvShadow.getPaint().setShader(gradientFading);
        }
    }

    @Override
    public void onFactorChanged(float opacity) {
        // Sets both copies to the same opacity, so this also undoes a separate reflection opacity
        // from onScaleChanged.
        TextView tvShadow = selectedView.findViewById(R.id.shadowText);
        TextView tvNormal = selectedView.findViewById(R.id.normalText);
        tvShadow.setAlpha(opacity);
        tvNormal.setAlpha(opacity);
        tvShadow.invalidate();
        tvNormal.invalidate();
    }

    /**
     * Nothing changes when no text is selected.
     */
    @Override
    public void onPairChanged(String url, String via) {
        if (selectedView == null) {
            return;
        }
        TextView tvNormal = selectedView.findViewById(R.id.normalText);
        TextView tvShadow = selectedView.findViewById(R.id.shadowText);

        if (via.equalsIgnoreCase("pattern")) {

            // Both copies tile the pattern image in each direction. The reflection composes it
            // with a uniform white at alpha 75 using SRC_IN, so it shows the pattern at about 29
            // percent opacity.
            Bitmap bitmapOriginal = BitmapFactory.decodeFile(url);
            Shader gradientFading = new LinearGradient(0, 0, bitmapOriginal.getWidth(), 0,
                    ColorUtils.setAlphaComponent(Color.parseColor("#FFFFFF"), 75),
                    ColorUtils.setAlphaComponent(Color.parseColor("#FFFFFF"), 75),
                    Shader.TileMode.CLAMP);

            Shader textShader = new BitmapShader(bitmapOriginal, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            Shader normalShader = new BitmapShader(bitmapOriginal, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

            ComposeShader composeShader = new ComposeShader(gradientFading, textShader, PorterDuff.Mode.SRC_IN);

            tvNormal.getPaint().setShader(normalShader);
            tvShadow.getPaint().setShader(composeShader);
        } else if (via.equalsIgnoreCase("set_default")) {
            tvShadow.getPaint().setShader(null);
            tvNormal.getPaint().setShader(null);

            String textColor = getTextColorHex(selectedTextInfo);

            if (textColor != null) {
                tvShadow.setTextColor(Color.parseColor(textColor));
                tvNormal.setTextColor(Color.parseColor(textColor));
                applyTextGradient(tvShadow, textColor);
            } else {
                Toast.makeText(app, "click on text to edit text", Toast.LENGTH_SHORT).show();
            }
        }

        tvNormal.invalidate();
        tvShadow.invalidate();
    }

    /**
     * An eight-character colour string is cut to its first seven characters ("#1A2B3CF" gives
     * "#1A2B3C"); other lengths are returned as stored. A null style shows a toast and returns
     * null.
     */
    public final String getTextColorHex(Project.TextStyle textInfo) {
        if (textInfo != null) {
            if (textInfo.getTextColor().length() == 8) {
                String colorCode = textInfo.getTextColor();
                return colorCode.charAt(0) + colorCode.substring(1, 7);
            } else {
                return textInfo.getTextColor();
            }
        } else {
            Toast.makeText(this, "Click on text to edit text", Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    /**
     * Nothing changes when no text is selected.
     */
    @Override
    public void onGradientSelected(final String color1, final String color2, final String color3, String id) {
        if (selectedView == null) {
            return;
        }
        TextView tvShadow = selectedView.findViewById(R.id.shadowText);
        TextView tvNormal = selectedView.findViewById(R.id.normalText);

        if (id.equalsIgnoreCase("set_default")) {
            tvShadow.getPaint().setShader(null);
            tvNormal.getPaint().setShader(null);

            if (selectedTextInfo != null) {
                String textColor = getTextColorHex(selectedTextInfo);

                tvShadow.setTextColor(Color.parseColor(textColor));
                tvNormal.setTextColor(Color.parseColor(textColor));
                applyTextGradient(tvShadow, textColor);
            } else {
                Toast.makeText(app, "Please Select Text Sticker", Toast.LENGTH_SHORT).show();
            }
        } else {
            applyTextGradient(tvShadow, color1, color2, color3);
        }
        tvShadow.invalidate();
        tvNormal.invalidate();
    }

    /**
     * Only the shadow copy changes; a later onFactorChanged resets it to match the text.
     */
    @Override
    public void onScaleChanged(float opacity) {
        TextView tvShadow = selectedView.findViewById(R.id.shadowText);
        tvShadow.setAlpha(opacity);
        tvShadow.invalidate();
    }

    /**
     * A no-op for horizontal text. textSize becomes the new text size in pixels. The
     * stored line spacing is passed as extra pixels between lines, with a multiplier of 1.
     */
    public final void updateLineSpacing(TextView tvNormal, TextView tvShadow, int textSize, final boolean isEnable) {
        if (selectedTextInfo.getOrientation().equalsIgnoreCase("vertical")) {
            tvNormal.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tvShadow.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            float spacingAdd = selectedTextInfo.getLineSpacing();
            if (isEnable) {
                spacingAdd /= 2;
            }
            tvNormal.setLineSpacing(spacingAdd, 1.0f);
            tvShadow.setLineSpacing(spacingAdd, 1.0f);
            tvNormal.invalidate();
            tvShadow.invalidate();
        }
    }

    public final void setShadowMargin(int progress) {
        // The cast requires the shadow container's parent to be a LinearLayout, and the margin is
        // set in raw pixels.
        ConstraintLayout shadowText = selectedView.findViewById(R.id.constraintShadowView);
        LinearLayout.LayoutParams loadMargin = (LinearLayout.LayoutParams) shadowText.getLayoutParams();

        loadMargin.topMargin = progress;
        shadowText.setLayoutParams(loadMargin);
        shadowText.invalidate();
    }

    // Spreads the free height evenly over the characters of a vertical text
    public final int computeLineSpacing(int measuredHeight, int targetHeight, int lineCount, int screenHeight) {
        // Integer division spreads the free height over the characters: target 600, measured 400
        // and 5 characters give 40 px per line. A negative result tightens the lines when the text
        // is taller than its box.
        return (targetHeight - measuredHeight) / lineCount;
    }

    /**
     * TextItem fields carry layer data under their own names: the name is "TEXT" or "IMAGE", color
     * holds the display text, font holds the view tag that later lookups match on, and text holds
     * the image file path.
     */
    public final void addLayerItem(String name, String data, String filepath, String tag, View view, boolean isAdd) {
        TextItem layerItem = new TextItem();

        layerItem.setSelected(false);
        layerItem.setName(name);
        layerItem.setColor(data);
        layerItem.setFont(tag);
        layerItem.setText(filepath);
        layerItem.setView(view);

        // Restores append items and reverse the whole list afterwards in setupLayerList. New items
        // are inserted at index 0, which is the front-most position in the reversed list.
        if (isAdd) {
            layerItems.add(layerItem);
        } else {
            layerItems.add(0, layerItem);
        }
    }

    /**
     * Matches the tag without regard to case, removes only the first match, and notifies the
     * adapter at that same index so the list row animates out.
     */
    public final void removeLayerItem(String tag) {
        try {
            for (int i = 0; i < layerItems.size(); i++) {
                TextItem layerItem = layerItems.get(i);
                if (layerItem.getFont().equalsIgnoreCase(tag)) {
                    layerItems.remove(layerItem);
                    if (layerAdapter != null) {
                        layerAdapter.notifyItemRemoved(i);
                    }
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void addImageSticker(File sticker, int left, int top, DrawableSticker drawableSticker) {
        // A throwaway StickerView serves only as the parent for generating layout params, since
        // attachToRoot is false; the inflated layout is then added to stickerContainer.
        ConstraintLayout stickerLayout = (ConstraintLayout) LayoutInflater.from(this).inflate(R.layout.layout_sticker_view, new StickerView(this), false);
        activeSticker = stickerLayout.findViewById(R.id.stickerViewLayout);
        activeSticker.setOnTouchInterface(this);
        activeSticker.setSticker(drawableSticker, left, top);
        stickerLayout.setX(left);
        stickerLayout.setY(top);
        stickerLayout.setTag(drawableSticker.getLabel());
        stickerContainer.addView(stickerLayout);
        // A new image layer goes to index 0, the top of the layer list, matching its place above
        // the earlier views.
        addLayerItem("IMAGE", "", sticker.getAbsolutePath(), drawableSticker.getLabel(), stickerContainer, false);

        refreshLayerAdapter();
    }

    public final void addTextSticker(String text, final boolean stickState) {
        // The tag suffix is one more than the current child count, so "Ann" added with two
        // children tagged "Ann3". The same tag links the view, its style and its layer row.
        int childCount = stickerContainer.getChildCount() + 1;
        // A single-element array gives the layout listener below a final reference to the style it
        // finishes filling in.
        final Project.TextStyle[] textStyle = new Project.TextStyle[1];
        textStyle[0] = new Project.TextStyle();
        final List texts = new ArrayList();
        textStyle[0].setText(text);
        textStyle[0].setFontName("font_bold.TTF");
        textStyle[0].setColor("#FFFFFF");
        // The stored size is the pixel value of the _20ssp dimension, not a bitmap-space value.
        textStyle[0].setTextSize((int) getResources().getDimension(R.dimen._20ssp));
        textStyle[0].setX(0);
        textStyle[0].setY(0);
        textStyle[0].setOrientation("Horizontal");
        textStyle[0].setTextCase(0);
        textStyle[0].setAngle(0);
        textStyle[0].setShadowEnabled(shadowEnabled);

        FrameLayout childTemplateLayout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.shadow_child_view, null);
        RelativeLayout stickerView = childTemplateLayout.findViewById(R.id.relViews);
        ImageView changeTextIcon = childTemplateLayout.findViewById(R.id.ivChangeText);
        ImageView deleteTextIcon = childTemplateLayout.findViewById(R.id.delete_text);
        final TextView tvNormal = childTemplateLayout.findViewById(R.id.normalText);
        final TextView tvShadow = childTemplateLayout.findViewById(R.id.shadowText);
        ConstraintLayout constraintShadowView = childTemplateLayout.findViewById(R.id.constraintShadowView);

        int size = (int) getResources().getDimension(R.dimen._20ssp);

        if (shadowEnabled) {
            tvShadow.setVisibility(View.VISIBLE);
            constraintShadowView.setVisibility(View.VISIBLE);
        } else {
            tvShadow.setVisibility(View.GONE);
            constraintShadowView.setVisibility(View.GONE);
        }

        // Edits the selected view's text rather than this template's own text, so the template
        // must have been selected first. The result returns with request code 101.
        changeTextIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tvShadow = selectedView.findViewById(R.id.shadowText);

                Intent intent = new Intent(NameArtActivity.this, EditTextActivity.class);
                intent.putExtra("current_text", tvShadow.getText());
                startActivityForResult(intent, 101);
            }
        });
        // Removing the template also closes any open panel and returns to the background bar. The
        // layer row is dropped by the removed view's tag.
        deleteTextIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    stickerContainer.removeView(selectedView);
                    popFragmentBackStack();

                    bgConstraintLayout.setVisibility(View.VISIBLE);
                    textEditorLayout.setVisibility(View.GONE);
                    stickerContainer.invalidate();
                    removeLayerItem(selectedView.getTag().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        Typeface boldFont = ResourcesCompat.getFont(this, R.font.font_bold);
        tvNormal.setText(text);
        tvNormal.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        tvNormal.setTypeface(boldFont);
        tvNormal.setTextColor(Color.WHITE);
        tvNormal.setPadding(0, 0, 0, 0);
        tvNormal.setIncludeFontPadding(false);

        tvShadow.setText(text);
        tvShadow.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        tvShadow.setTypeface(boldFont);
        tvShadow.setTextColor(Color.WHITE);
        // A 180-degree turn about the X axis flips the copy upside down, so it reads as a
        // reflection beneath the text.
        tvShadow.setRotationX(180.0f);
        tvShadow.setPadding(0, 0, 0, 0);
        tvShadow.setIncludeFontPadding(false);
        applyTextGradient(tvShadow, "#FFFFFF");
        Logger.debug("addNewText", "text dimen -> " + tvNormal.getTextSize());


        // Records the measured text size and adds the new text to the theme once laid out
        tvNormal.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {


                Logger.debug("addNewText", "text dimen width -> " + tvNormal.getWidth());
                Logger.debug("addNewText", "text dimen height -> " + tvNormal.getHeight());


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    tvNormal.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    tvNormal.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // Width and height are recorded in view pixels after layout. The style is appended
                // to the theme only at this point, so themeInfo must be non-null by the time the
                // layout pass runs.
                textStyle[0].setWidth(tvNormal.getWidth());
                textStyle[0].setHeight(tvNormal.getHeight());

                // Copies the existing texts and appends, so the new style is last. selectTextByTag
                // finds it by its tag.
                if (themeInfo.getTexts() != null) {
                    texts.addAll(themeInfo.getTexts());
                }

                texts.add(textStyle[0]);

                themeInfo.setTexts(texts);

                Logger.debug("newTextInfoBeanList", "New TextInfo List -> " + themeInfo.getTexts());
            }
        });

        // Texts added from the dialog start at the container's top-left. The starting create-art
        // text is instead centred by constraints below.
        if (!stickState) {
            childTemplateLayout.setX(0);
            childTemplateLayout.setY(0);
        }

        childTemplateLayout.setTag(tvNormal.getText().toString() + childCount);
        textStyle[0].setTag(tvNormal.getText().toString() + childCount);
        // This listener receives the template view as well, unlike the two-argument form used for
        // restored and unlocked texts.
        childTemplateLayout.setOnTouchListener(new MultiTouchListener(this, tvNormal.getText().toString() + childCount, childTemplateLayout));

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // The new template becomes selectedView, but selectedTextInfo is not changed here; it
        // still refers to whatever style was selected before.
        selectedView = childTemplateLayout;

        // With stickState the view is constrained to all four parent edges, which centres it, and
        // shown selected with its border and icons.
        if (stickState) {
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            stickerView.setBackgroundResource(R.drawable.border_text_template_item);
            deleteTextIcon.setVisibility(View.VISIBLE);
            changeTextIcon.setVisibility(View.VISIBLE);
        } else {
            stickerView.setBackground(null);
            deleteTextIcon.setVisibility(View.INVISIBLE);
            changeTextIcon.setVisibility(View.INVISIBLE);
        }
        stickerContainer.addView(childTemplateLayout, layoutParams);
        addLayerItem("TEXT", tvNormal.getText().toString(), "", tvNormal.getText().toString() + childCount, stickerContainer, false);
        refreshLayerAdapter();
    }

    /**
     * Rebuilds each stored text in list order, converting its box, size and position from bitmap
     * space to canvas pixels. Each template is added above the previous ones and appended to the
     * layer list.
     */
    public final void restoreTextStickers() {
        for (int i = 0; i < themeInfo.getTexts().size(); i++) {
            int childCount = stickerContainer.getChildCount() + 1;
            Project.TextStyle textInfo = themeInfo.getTexts().get(i);

            FrameLayout childTemplateLayout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.shadow_child_view, null);
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;

            float textBoxWidth = textInfo.getWidth();
            float textBoxHeight = textInfo.getHeight();

            // Box size in canvas pixels: a 400-unit width on a 720 px canvas over a 1024 bitmap
            // gives 281.
            float scaledX = (int) ((canvasImage.getWidth() * textBoxWidth) / bitmapWidth);
            float scaledY = (int) ((canvasImage.getHeight() * textBoxHeight) / bitmapHeight);
            int textWidth = (int) (((float) (canvasImage.getWidth() * (textInfo.getTextSize()))) / bitmapWidth);

            RelativeLayout stickerView = childTemplateLayout.findViewById(R.id.relViews);
            ImageView changeTextIcon = childTemplateLayout.findViewById(R.id.ivChangeText);
            ImageView deleteTextIcon = childTemplateLayout.findViewById(R.id.delete_text);
            final TextView tvNormal = childTemplateLayout.findViewById(R.id.normalText);
            final TextView tvShadow = childTemplateLayout.findViewById(R.id.shadowText);
            ConstraintLayout constraintShadowView = childTemplateLayout.findViewById(R.id.constraintShadowView);

            // This fixed padding, in pixels, is subtracted from the stored position before
            // scaling, so the template's content rather than its outer edge lands on the stored
            // point.
            int padding = getResources().getDimensionPixelSize(R.dimen._8sdp) + getResources().getDimensionPixelSize(R.dimen._5sdp);

            String colorCode = getTextColorHex(textInfo);

            changeTextIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tvShadow = selectedView.findViewById(R.id.shadowText);
                    Intent intent = new Intent(NameArtActivity.this, EditTextActivity.class);
                    intent.putExtra("current_text", tvShadow.getText());
                    startActivityForResult(intent, 101);
                }
            });

            deleteTextIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        stickerContainer.removeView(selectedView);

                        popFragmentBackStack();

                        bgConstraintLayout.setVisibility(View.VISIBLE);
                        textEditorLayout.setVisibility(View.GONE);
                        stickerContainer.invalidate();
                        removeLayerItem(selectedView.getTag().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // When the theme has no stickers, the last text is shown selected and becomes
            // selectedView. In every other case no restored text is decorated.
            if (themeInfo.getStickers() == null) {
                if (i == (themeInfo.getTexts().size() - 1)) {
                    selectedView = childTemplateLayout;
                    stickerView.setBackgroundResource(R.drawable.border_text_template_item);
                    deleteTextIcon.setVisibility(View.VISIBLE);
                    changeTextIcon.setVisibility(View.VISIBLE);
                } else {
                    stickerView.setBackground(null);
                    deleteTextIcon.setVisibility(View.INVISIBLE);
                    changeTextIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                stickerView.setBackground(null);
                deleteTextIcon.setVisibility(View.INVISIBLE);
                changeTextIcon.setVisibility(View.INVISIBLE);
            }

            Typeface typeface = loadTypeface(textInfo.getFontName());

            if (typeface != null) {
                tvNormal.setTypeface(typeface);
                tvShadow.setTypeface(typeface);
            }

            // Vertical text is stacked one character per line into both views before measuring.
            if (textInfo.getOrientation().equalsIgnoreCase("vertical")) {
                applyVerticalText(textInfo.getText(), tvNormal, tvShadow, textInfo);
            } else {
                applyTextCase(textInfo.getTextCase(), tvNormal, textInfo.getText());
            }

            tvNormal.setTextColor(Color.parseColor(colorCode));
            tvNormal.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textWidth);
            tvNormal.setGravity(Gravity.CENTER);
            // Measuring with an unspecified size gives the text's natural width or height at the
            // new size, which the spacing below is fitted against.
            tvNormal.measure(0, 0);

            if (!textInfo.getOrientation().equalsIgnoreCase("vertical")) {
                int width = tvNormal.getMeasuredWidth();
                Logger.warning("width", String.valueOf(width));
                applyTextCase(textInfo.getTextCase(), tvShadow, textInfo.getText());
                // Spare width is spread as letter spacing, measured in ems per character: a 300 px
                // box, 240 px of text and a 30 px size give a factor of 2. For "NAME" that is 0.5
                // em, about 60 px in total. Letter spacing needs API 21, and a negative factor is
                // ignored.
                float extraSpace = scaledX - width;
                float widthFactor = extraSpace / textWidth;
                if (widthFactor > 0.0f && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tvNormal.setLetterSpacing(widthFactor / textInfo.getText().length());
                    tvShadow.setLetterSpacing(widthFactor / textInfo.getText().length());
                }
            } else {
                int normalTextHeight = tvNormal.getMeasuredHeight();
                Logger.warning("width", String.valueOf(normalTextHeight));
                float spacing = computeLineSpacing(normalTextHeight, (int) scaledY, textInfo.getText().length(), screenHeight);
                // The computed spacing is written back into the style so updateLineSpacing can
                // reuse it when the shadow is toggled.
                textInfo.setLineSpacing(spacing);
                tvNormal.setLineSpacing(spacing, 1.0f);
                tvShadow.setLineSpacing(spacing, 1.0f);
            }

            tvShadow.setRotationX(180.0f);
            tvShadow.setGravity(Gravity.CENTER);
            tvShadow.setTextColor(Color.parseColor(colorCode));
            tvShadow.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textWidth);

            applyTextGradient(tvShadow, colorCode);

            if (shadowEnabled) {
                tvShadow.setVisibility(View.VISIBLE);
                constraintShadowView.setVisibility(View.VISIBLE);
            } else {
                tvShadow.setVisibility(View.GONE);
                constraintShadowView.setVisibility(View.GONE);
            }

            double canvasWidth = canvasImage.getWidth();
            float leftPrev = textInfo.getX();
            double maxWidth = bitmapWidth;
            double canvasHeight = canvasImage.getHeight();
            float yPos = textInfo.getY();

            // Position example: a stored x of 512 with 32 px padding on a 720 px canvas over a
            // 1024 bitmap gives (512 - 32) * 720 / 1024 = 337.
            double scalledwidth = (canvasWidth * (leftPrev - padding)) / maxWidth;
            double scalledheight = (canvasHeight * (yPos - padding)) / bitmapHeight;

            childTemplateLayout.setX((int) scalledwidth);
            childTemplateLayout.setY((int) scalledheight);
            // Bringing each text to the front as it is added keeps later texts above earlier ones
            // and above any stickers.
            childTemplateLayout.bringToFront();

            childTemplateLayout.setTag(tvNormal.getText().toString() + childCount);
            textInfo.setTag(tvNormal.getText().toString() + childCount);
            childTemplateLayout.setOnTouchListener(new MultiTouchListener(this, tvNormal.getText().toString() + childCount));

            ConstraintLayout.LayoutParams textLayoutParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT);

            stickerContainer.addView(childTemplateLayout, textLayoutParams);

            addLayerItem("TEXT", textInfo.getText(), "", tvNormal.getText().toString() + childCount, stickerContainer, true);
        }
    }

    /**
     * Returns null when no file in the font folder matches the name, or when the matched file is
     * not a font that createFromFile can read; callers then keep the default typeface.
     */
    public final Typeface loadTypeface(String fontPath) {
        Typeface typeface = null;
        try {
            String fontFullPath = findFontFile(fontPath);
            if (!fontFullPath.isEmpty()) {
                typeface = Typeface.createFromFile(fontFullPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return typeface;
    }

    /**
     * Returns the first file whose name equals the font name ignoring case, or contains it
     * exactly. listFiles has no set order, so with several partial matches the winner can vary. An
     * unreadable folder gives "".
     */
    public final String findFontFile(String fontName) {
        File folder = new File(fontPath);
        File[] files = folder.listFiles();

        if (files != null) {
            for (File file : files) {
                String fileName = file.getName();

                if (fileName.equalsIgnoreCase(fontName) || fileName.contains(fontName)) {
                    return file.getAbsolutePath();
                }
            }
        }

        return "";
    }

    /**
     * Same search as findFontFile, but case-insensitive for partial matches as well; "" means no
     * match.
     */
    public final String findStickerFile(String stickerName) {
        File folder = new File(stickerPath);
        File[] files = folder.listFiles();

        for (File file : files) {
            String fileName = file.getName();

            if (fileName.toLowerCase().equalsIgnoreCase(stickerName.toLowerCase())
                    || fileName.toLowerCase().contains(stickerName.toLowerCase())) {
                return file.getAbsolutePath();
            }
        }

        return "";
    }

    /**
     * Finds the layer whose tag exactly equals the selected view's tag, replaces its display text,
     * and refreshes only that row.
     */
    public final void updateSelectedText(String txt) {
        for (int i = 0; i < layerItems.size(); i++) {
            TextItem layerItem = layerItems.get(i);

            if (layerItem.getFont().equals(selectedView.getTag().toString())) {
                layerItem.setColor(txt);
                layerAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Places each theme sticker at its stored position converted to canvas pixels, and appends it
     * to the layer list. The adapter is refreshed per sticker only when re-adding after a clear;
     * the first load builds the list later in setupLayerList.
     */
    public final void restoreThemeStickers(boolean isFromAddImage) {
        if (themeInfo.getStickers() != null) {
            for (int i = 0; i < this.themeInfo.getStickers().size(); i++) {
                Project.Sticker sticker = this.themeInfo.getStickers().get(i);

                String str = stickerPath + File.separator + sticker.getLabel();
                StringBuilder sb = new StringBuilder();

                new FrameLayout.LayoutParams((int) scaleWidth(imageWidth), (int) scaleHeight(imageHeight));

                // Example: x = 300 on a 720 px canvas over a 1024 bitmap places the sticker at 210
                // px.
                int width = (int) ((((double) canvasImage.getWidth()) * (sticker.getX())) / ((double) bitmapWidth));
                int height = (int) ((sticker.getY() * ((double) canvasImage.getHeight())) / ((double) bitmapHeight));

                // A folder file whose name matches the label is used first; otherwise the path is
                // assembled from stickerPath and the label as stored.
                if (findStickerFile(sticker.getLabel()).isEmpty()) {
                    sb.append(stickerPath).append(File.separator).append(sticker.getLabel());
                } else {
                    sb.append(findStickerFile(sticker.getLabel()));
                }

                DrawableSticker drawableSticker = createStickerDrawable((float) sticker.getWidth(), (float) sticker.getHeight(), sticker.getLabel(), false, sb.toString(), themeInfo.getStickers().get(0).getLabel(), false);
                Logger.debug("textStickerPosition", "XPos Sticker -> " + width);
                Logger.debug("textStickerPosition", "YPos Sticker -> " + height);

                addStickerView(width, height, drawableSticker, str);

                Logger.debug("stickerTag", "Tag -> " + drawableSticker.getLabel());

                addLayerItem("IMAGE", "", sb.toString(), drawableSticker.getLabel(), stickerContainer, true);
                if (isFromAddImage) {
                    refreshLayerAdapter();
                }
            }
        }
    }

    /**
     * Unlike addImageSticker, the position goes only to setSticker and no layer item is created,
     * because restoreThemeStickers adds that itself.
     */
    public final void addStickerView(int x, int y, DrawableSticker drawableSticker, String filePath) {
        ConstraintLayout stickerLayout = (ConstraintLayout) LayoutInflater.from(this)
                .inflate(R.layout.layout_sticker_view, new StickerView(this), false);
        activeSticker = stickerLayout.findViewById(R.id.stickerViewLayout);
        activeSticker.setOnTouchInterface(this);
        activeSticker.setSticker(drawableSticker, x, y);
        stickerLayout.setTag(drawableSticker.getLabel());
        stickerContainer.addView(stickerLayout);
    }

    /**
     * The top fragment in the editor container. onClick and the init code use it to tell whether a
     * tool panel is already open.
     */
    public Fragment getCurrentFragment() {
        Fragment currentFragment = getSupportFragmentManager()
                .findFragmentById(R.id.frameContainerEditor);
        Logger.debug("currentFragment", "Fragment -> " + currentFragment);

        return currentFragment;
    }

    /**
     * From KitKat on, the navigation bar is hidden and returns only temporarily after a swipe.
     * From Marshmallow, dark status-bar icons are requested as well.
     */
    public void hideSystemBars() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(8);
        } else if (currentapiVersion >= Build.VERSION_CODES.KITKAT) {
            int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            if (currentapiVersion >= Build.VERSION_CODES.M) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    /**
     * The visibility check makes a second call while the panel is open a no-op. The open button
     * hides at once, and the panel slides in.
     */
    public final void showLayerPanel() {
        if (layerListLayout.getVisibility() == View.GONE) {
            layerListLayout.setVisibility(View.VISIBLE);
            layerOpenButton.setVisibility(View.GONE);

            Animation transition = AnimationUtils.loadAnimation(this, R.anim.lefttoright);
            layerListLayout.startAnimation(transition);

            transition.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    layerListLayout.clearAnimation();
                    layerListLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * The panel stays visible until the slide-out animation ends; only then is it gone and the
     * open button shown again.
     */
    public final void hideLayerPanel() {
        if (layerListLayout.getVisibility() == View.VISIBLE) {
            Animation animationOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.righttoleft);
            layerListLayout.startAnimation(animationOut);
            animationOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    layerListLayout.clearAnimation();
                    layerListLayout.setVisibility(View.GONE);
                    layerOpenButton.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Image layers are the ConstraintLayout children. Every child whose tag matches, ignoring
     * case, is raised to the top of the stack.
     */
    public final void bringImageLayerToFront(TextItem layerItem) {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View view = stickerContainer.getChildAt(i);
            if (view instanceof ConstraintLayout) {
                ConstraintLayout layerChild = (ConstraintLayout) view;

                if (layerItem.getFont().equalsIgnoreCase(layerChild.getTag().toString())) {
                    layerChild.bringToFront();
                    layerChild.invalidate();
                    stickerContainer.invalidate();
                }
            }
        }
    }

    /**
     * Text layers are the FrameLayout children, matched by tag the same way.
     */
    public final void bringTextLayerToFront(TextItem layerItem) {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View view = stickerContainer.getChildAt(i);

            if (view instanceof FrameLayout) {
                FrameLayout layerChild = (FrameLayout) view;

                if (layerItem.getFont().equalsIgnoreCase(layerChild.getTag().toString())) {
                    layerChild.bringToFront();
                    layerChild.invalidate();
                    stickerContainer.invalidate();
                }
            }
        }
    }

    /**
     * Clears the selection inside each image sticker. Text templates are handled by
     * deselectAllStickers instead.
     */
    public final void stopStickerEditing() {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View view = stickerContainer.getChildAt(i);
            if (view instanceof ConstraintLayout) {
                StickerView stickerViewChild = view.findViewById(R.id.stickerViewLayout);
                if (stickerViewChild != null) {

                    stickerViewChild.clearSelection();
                }
            }
        }
    }

    /**
     * Walks from the last item to the first, raising each one, so index 0 ends on top: [t2, t1,
     * s2, s1] raises s1, s2, t1 and finally t2.
     */
    public final void refreshLayerOrder() {
        for (int i = (layerItems.size() - 1); i >= 0; i--) {


            TextItem layerItem = layerItems.get(i);
            if (layerItem.getName().equalsIgnoreCase("IMAGE")) {
                bringImageLayerToFront(layerItem);

            } else if (layerItem.getName().equalsIgnoreCase("TEXT")) {
                bringTextLayerToFront(layerItem);
            }
        }
    }

    /**
     * The backup receives the items in their pre-reverse order, and is appended to on each call.
     * Reversing puts the most recently stacked view at index 0. The adapter and the drag helper
     * share the same live list.
     */
    public final void setupLayerList() {
        layerItemsBackup.addAll(layerItems);
        Collections.reverse(layerItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        layerRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDivider = new DividerItemDecoration(this, layoutManager.getOrientation());
        layerRecyclerView.addItemDecoration(itemDivider);
        layerAdapter = new LayerAdapter(this, layerItems, this, this);
        ItemDragCallback itemDragCallback = new ItemDragCallback(layerAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragCallback);
        itemTouchHelper.attachToRecyclerView(layerRecyclerView);
        layerRecyclerView.setAdapter(layerAdapter);
    }

    /**
     * The list is built on first use; after that the whole adapter is refreshed.
     */
    public final void refreshLayerAdapter() {

        if (layerAdapter != null) {

            layerAdapter.notifyDataSetChanged();
        } else {

            setupLayerList();
        }
    }

    /**
     * isSelected() marks a locked layer. Locking removes the touch listener so the text cannot be
     * dragged, and unlocking attaches a fresh MultiTouchListener.
     */
    public final void enableTextTouch(TextItem layerItem) {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View view = stickerContainer.getChildAt(i);
            if (view instanceof FrameLayout && layerItem.getFont().equalsIgnoreCase(stickerContainer.getChildAt(i).getTag().toString())) {
                view.setOnTouchListener(layerItem.isSelected() ? null : new MultiTouchListener(this, layerItem.getFont()));
            }
        }
    }

    /**
     * Each image child's sticker view becomes activeSticker in turn, so after the loop it refers
     * to the last image child, not necessarily to the one that was unlocked.
     */
    public final void unlockImageLayer(TextItem layerItem) {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View view = stickerContainer.getChildAt(i);
            if (view instanceof ConstraintLayout) {
                ConstraintLayout layerChild = (ConstraintLayout) stickerContainer.getChildAt(i);
                activeSticker = layerChild.findViewById(R.id.stickerViewLayout);

                // isSelected() is the lock: a locked sticker is not editable.
                if (layerItem.getFont().equalsIgnoreCase(stickerContainer.getChildAt(i).getTag().toString())) {
                    activeSticker.setEditable(!layerItem.isSelected());
                }
            }
        }
    }

    /**
     * Only text templates lose their border and their edit and delete icons; image stickers are
     * cleared by stopStickerEditing.
     */
    public void deselectAllStickers() {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            if (stickerContainer.getChildAt(i) instanceof FrameLayout) {
                stickerContainer.getChildAt(i).findViewById(R.id.relViews).setBackground(null);
                stickerContainer.getChildAt(i).findViewById(R.id.delete_text).setVisibility(View.INVISIBLE);

                stickerContainer.getChildAt(i).findViewById(R.id.ivChangeText).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Only FrameLayout children are counted, and the text style carrying the same tag as the view
     * becomes selectedTextInfo, whatever the order of the children or of themeInfo.getTexts(). The
     * tag must match exactly, unlike the case-insensitive layer lookups.
     */
    public void selectTextByTag(String txtTag) {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            if (stickerContainer.getChildAt(i) instanceof FrameLayout) {
                if (stickerContainer.getChildAt(i).getTag().equals(txtTag)) {
                    // If two styles share the tag, the later one in the list wins.
                    for (Project.TextStyle textInfo : themeInfo.getTexts()) {
                        if (txtTag.equals(textInfo.getTag())) {
                            selectedTextInfo = textInfo;
                        }
                    }
                    selectedView = stickerContainer.getChildAt(i);
                    stickerContainer.getChildAt(i).findViewById(R.id.relViews).setBackgroundResource(R.drawable.border_text_template_item);

                    stickerContainer.getChildAt(i).findViewById(R.id.delete_text).setVisibility(View.VISIBLE);
                    stickerContainer.getChildAt(i).findViewById(R.id.ivChangeText).setVisibility(View.VISIBLE);
                } else {

                    stickerContainer.getChildAt(i).findViewById(R.id.relViews).setBackground(null);
                    stickerContainer.getChildAt(i).findViewById(R.id.delete_text).setVisibility(View.INVISIBLE);

                    stickerContainer.getChildAt(i).findViewById(R.id.ivChangeText).setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 100 is a picked photo: a square crop of it is started, written to a fixed cache
        // file that each crop overwrites.
        if (data != null && resultCode == RESULT_OK) {
            if (requestCode == 100) {
                File sourceFile = new File(MyApplication.getApplication().getOriginalImages().get(0).imagePath);
                try {
                    Uri mInputUri = null;
                    Uri mOutputUri = null;

                    mInputUri = Uri.fromFile(sourceFile);
                    mOutputUri = Uri.fromFile(new File(getCacheDir(), "destination.jpg"));
                    UCrop uCrop = UCrop.of(mInputUri, mOutputUri);

                    UCrop.Options options = new UCrop.Options();
                    options.setFreeStyleCropEnabled(false);
                    options.setHideBottomControls(true);
                    uCrop.withOptions(options);
                    uCrop.withAspectRatio(1, 1);
                    uCrop.start(NameArtActivity.this);

                } catch (Exception e) {
                    try {


                        e.printStackTrace();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // Runs for every successful result that carries data, including the ones handled
            // above; it does nothing when the intent has no crop output.
            handleCropResult(data);
        }
        // Request 101 is checked regardless of the result code. A cancel that returns no data
        // leaves the text as it was.
        if (requestCode == 101) {
            TextView tvShadow = selectedView.findViewById(R.id.shadowText);
            TextView tvNormal = selectedView.findViewById(R.id.normalText);

            if (data != null) {
                String editedText = data.getStringExtra("edited_text");
                tvShadow.setText(editedText);
                tvNormal.setText(editedText);

                if (editedText != null) {
                    // Line breaks are stripped only for the layer label, so "A\nB" is listed as
                    // "AB" while both views keep the breaks.
                    editedText = editedText.replaceAll("\n", "");
                    updateSelectedText(editedText);
                }
            }
        } else if (requestCode == 1001) {
            try {
                String imagePath = MyApplication.getApplication().getOriginalImages().get(0).imagePath;
                BitmapFactory.decodeFile(imagePath);
                File mainFile = new File(imagePath);

                addImageSticker(mainFile, 0, 0,
                        createStickerDrawable(512,
                                512, mainFile.getName(), false, imagePath, mainFile.getName(), true));

                File sourceFile = null;

                if (app.getOriginalImages().size() > 0) {
                    sourceFile = new File(app.getOriginalImages().get(0).getImagePath());
                }

                FileUtils.copyFileFromCache(
                        mainFile,
                        sourceFile.getName(),
                        MediaUtils.getStickerImagesDirectory(this));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the cropped image as the new background, then copies the crop into the background
     * images folder under the name of the first original image.
     */
    public final void handleCropResult(Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            try {
                final Bitmap croppedImage = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                Glide.with(this)
                        .load(croppedImage)
                        .into(canvasImage);


                File sourceFile = null;

                if (app.getOriginalImages().size() > 0) {
                    sourceFile = new File(app.getOriginalImages().get(0).getImagePath());
                }

                String cachepath = resultUri.getPath();
                File file = new File(cachepath);

                FileUtils.copyFileFromCache(
                        file,
                        sourceFile.getName(),
                        MediaUtils.getBgImagesDirectory(this));


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the editor to its idle state: no text decorated, no sticker selected, no tool panel
     * open, the layer panel hidden, and the background bar shown.
     */
    public final void resetEditorState() {
        deselectAllStickers();
        popFragmentBackStack();

        bgConstraintLayout.setVisibility(View.VISIBLE);
        textEditorLayout.setVisibility(View.GONE);
        deselectAllStickers();
        stopStickerEditing();
        hideLayerPanel();
    }

    /**
     * The loop runs once per child of the root frame, and each pass applies the lock to the one
     * layer item: touch handling for text, editability for images.
     */
    public final void applyLayerChange(TextItem layerItem, final boolean isLocked) {
        for (int i = 0; i < stickerRootFrame.getChildCount(); i++) {
            stickerRootFrame.getChildAt(i);

            if (layerItem.getName().equalsIgnoreCase("IMAGE")) {
                unlockImageLayer(layerItem);
            } else if (layerItem.getName().equalsIgnoreCase("TEXT")) {
                enableTextTouch(layerItem);
            }
        }
    }
}
