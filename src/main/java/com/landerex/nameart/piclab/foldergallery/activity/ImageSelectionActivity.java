/*
 * Lets the user fill a fixed number of image slots from the device's folders and hands the picks
 * back through the shared application object. onCreate stores the requested count as the global
 * selection limit, binds the views and starts LoadImagesTask. When that task completes it runs
 * init to build the slots and adapters, then setupListeners to wire them, so no listener is set on
 * a null adapter. The done and back actions each record a pendingAction and may show an
 * interstitial; adListener runs that action once the ad closes or fails. After any pause, onResume
 * reloads the folders and refreshes the adapters.
 */
package com.landerex.nameart.piclab.foldergallery.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.interstitial.AdCallback;
import ads.interstitial.AdManager;
import app.gallery.adapter.AlbumAdapter;
import app.gallery.adapter.FolderImageAdapter;
import app.photo.editor.core.gallery.adapter.ImageAdapter;
import app.gallery.adapter.OnItemClickListener;
import app.project.model.ImageData;
import app.utils.GridSpacingItemDecoration;
import app.utils.Logger;
import app.utils.MediaUtils;

import com.landerex.nameart.customAd.CustomBanner;
import com.landerex.nameart.piclab.MyApplication;
import com.landerex.nameart.piclab.activity.HomeActivity;
import com.landerex.nameart.piclab.eldeRo.Activity.SuitEditorActivity;
import com.yourname.pub.camera.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ImageSelectionActivity extends AppCompatActivity {
    public static ArrayList<ImageData> pickedImages = new ArrayList<>();
    public static boolean pendingRefresh = false;

    public RecyclerView imageAlbumList;
    public FolderImageAdapter imageAlbumAdapter;
    public ImageAdapter imageAdapter;
    public RecyclerView imagesList, albumList;
    public AlbumAdapter albumAdapter;
    public ImageButton doneButton;
    public MyApplication myApp;
    public boolean fromPreview = false;
    /**
     * selectedCount is only a scratch counter for init. noOfImages is the requested slot count,
     * read from the "NoOfImages" extra.
     */
    public int selectedCount = 0, noOfImages;
    public TextView counterText;
    public ProgressDialog progressDialog;
    public Toolbar toolbar;
    public boolean wasPaused = false;
    /**
     * This is the index the strip scrolls to after a grid tap: the last slot when all slots are
     * filled, otherwise the first empty one.
     */
    public int scrollPosition = 0;

    /**
     * Holds one entry per requested slot. An empty string marks an empty slot, and every count
     * below skips those entries.
     */
    public ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * init replaces this with the "isFrom" extra; until then the toolbar handler sees this
     * default.
     */
    public String from = "Frame";
    /**
     * 101 means done and 102 means back; dispatchPendingAction reads it after an interstitial.
     */
    public int pendingAction;


    /**
     * This is installed as the application's ad callback just before an interstitial is shown. The
     * recorded action then runs whether the ad was closed or failed to show.
     */
    public AdCallback adListener = new AdCallback() {
        @Override
        public void onAdShown() {
        }

        @Override
        public void onAdClosed() {
            dispatchPendingAction();
        }

        @Override
        public void onAdFailed() {
            dispatchPendingAction();
        }
    };


    /**
     * Must run after init, which creates the three adapters these listeners are set on.
     */
    public final void setupListeners() {

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Logger.error("checkdoneclick", "test : " + selectedPaths);
                pendingAction = 101;
                // Clearing first rebuilds the shared list from the slots, so repeated taps add no
                // duplicates and empty slots are dropped.
                myApp.getOriginalImages().clear();
                for (String image : selectedPaths) {
                    if (!image.equals("")) {

                        ImageData imageData = new ImageData();
                        imageData.setImagePath(image);
                        myApp.addOriginalImage(imageData);

                        Logger.info("TagImage", "done click ");
                    }
                }


                // Both tests reduce to an exact match: with a limit of 3 and two picks, the user
                // only gets the toast.
                if (myApp.getOriginalImages().size() >= MyApplication.selectionLimit && MyApplication.selectionLimit == myApp.getOriginalImages().size()) {

                    MyApplication.activityCount++;
                    // The interstitial is skipped, and onDoneClicked runs directly, when the
                    // remote switch is "0", ads are disabled or no forward ad exists.
                    if (!MyApplication.getApplication().getRemoteValue("remote_image_selection_activity_inter_ad_on_off").equals("0")) {
                        if (AdManager.AdConfig.isAdEnabled() && MyApplication.getApplication().forwardInterAd != null) {
                            MyApplication.getApplication().forwardInterAd.setActivity(ImageSelectionActivity.this);
                            MyApplication.adCallback = adListener;
                            MyApplication.getApplication().forwardInterAd.showInterstitialWhenReady();
                            MyApplication.getApplication().forwardInterAd.loadMobAd(false);
                        } else {
                            onDoneClicked();
                        }
                    } else {
                        onDoneClicked();
                    }

                } else {
                    Toast.makeText(ImageSelectionActivity.this, "Please select image", Toast.LENGTH_SHORT).show();
                }

            }
        });

        albumAdapter.setListener(new OnItemClickListener<Object>() {
            @Override
            public void onItemClick(View view, Object item) {
                // Picking an album only refreshes the grid; the slots are untouched.
                imageAlbumAdapter.notifyDataSetChanged();
            }
        });
        imageAlbumAdapter.setListener(new OnItemClickListener<Object>() {
            @Override
            public void onItemClick(View view, Object item) {
                imageAdapter.notifyDataSetChanged();

                // init sets scrollPosition and this handler does not update it, so the strip
                // returns to the same index after each grid tap.
                imagesList.getLayoutManager().scrollToPosition(scrollPosition);

                // This local shadows the field; the count is recomputed from the slots on every
                // tap.
                int selectedCount = 0;
                for (String image : selectedPaths) {
                    if (!image.equals("")) {
                        selectedCount++;
                    }
                }
                counterText.setText(selectedCount + "/" + MyApplication.selectionLimit);
                Logger.error("Couterr", selectedCount + "");

                if (selectedCount != 0) {
                    // The button only changes its look here; the done handler still checks the
                    // count itself.
                    doneButton.setBackground(getResources().getDrawable(R.drawable.btn_gradiant_circle_enable));
                } else {
                    doneButton.setBackground(getResources().getDrawable(R.drawable.btn_gradiant_circle_disable));
                }

            }
        });
        imageAdapter.setListener(new OnItemClickListener<Object>() {
            @Override
            public void onItemClick(View view, Object item) {

                // A tap in the strip refreshes the grid so its contents follow the current slots.
                imageAlbumAdapter.notifyDataSetChanged();
                int selectedCount = 0;
                for (String image : selectedPaths) {
                    if (!image.equals("")) {
                        selectedCount++;
                    }
                }

                counterText.setText(selectedCount + "/" + MyApplication.selectionLimit);

                if (selectedCount != 0) {
                    doneButton.setBackground(getResources().getDrawable(R.drawable.btn_gradiant_circle_enable));
                } else {
                    doneButton.setBackground(getResources().getDrawable(R.drawable.btn_gradiant_circle_disable));
                }
            }
        });


    }

    /**
     * Reads myApp for the counter, so onCreate must assign myApp first.
     */
    public final void bindViews() {
        albumList = findViewById(R.id.rvAlbum);
        counterText = findViewById(R.id.tvCounter);
        imageAlbumList = findViewById(R.id.rvImageAlbum);
        imagesList = findViewById(R.id.rvImages);
        RelativeLayout rootLayout = findViewById(R.id.root_layout);
        doneButton = findViewById(R.id.btnDone);
        toolbar = findViewById(R.id.tbImageSelection);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From the background changer, the toolbar goes straight to the home screen with
                // no ad. Otherwise it takes the back path with its interstitial.
                if (from.equalsIgnoreCase("BG_CHANGER")) {
                    Intent intent = new Intent(ImageSelectionActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    onBackPressed();
                }
            }
        });
        // Shows the count left from an earlier visit, before the slots are built.
        counterText.setText(myApp.getOriginalImages().size() + "/" + MyApplication.selectionLimit);

    }

    public final void initBanners() {

        CustomBanner customTopBanner = findViewById(R.id.customTopBanner);
        // The top and bottom banners take their layout type from different remote keys but share
        // the same ad id keys.
        customTopBanner.configure(
                this,
                "remote_image_selection_activity_banner_type",
                "remote_banner_id",
                "remote_native_id",
                "remote_fb_banner_id",
                "remote_fb_native_id"
        );

        CustomBanner customBottomBanner = findViewById(R.id.customBottomBanner);
        customBottomBanner.configure(
                this,
                "remote_add_text_activity_native_type",
                "remote_banner_id",
                "remote_native_id",
                "remote_fb_banner_id",
                "remote_fb_native_id"
        );
    }

    /**
     * Reached from the done path, either directly or after the ad. An empty shared list stops here
     * with a message.
     */
    public final void onDoneClicked() {
        if (myApp.getOriginalImages().size() <= 0) {
            MediaUtils.showToast(this, getString(R.string.msg_atleast_one_img));
            return;
        }

        if (from.equalsIgnoreCase("BG_CHANGER")) {
            openSuitEditor();
        } else {
            Logger.error("checkdoneclick", "else call : " + myApp.getOriginalImages().size());
            finishWithResult();
        }
    }


    /**
     * The result intent carries no extras; the picks are only in the application's original images
     * list.
     */
    public final void finishWithResult() {
        if (MediaUtils.folderPath.equalsIgnoreCase("frameEditor")) {
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }
        setResult(Activity.RESULT_OK, new Intent());
        finish();

    }

    public final void cancelSelection() {
        // From the frame editor the caller gets a cancel result; any other source starts the home
        // screen instead.
        if (from.equalsIgnoreCase("frameEditor")) {

            setResult(Activity.RESULT_CANCELED);
        } else {
            Intent intent = new Intent(ImageSelectionActivity.this, HomeActivity.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Any other value, such as the initial 0, does nothing.
     */
    public final void dispatchPendingAction() {
        if (pendingAction == 101) {
            onDoneClicked();
        } else if (pendingAction == 102) {
            cancelSelection();
        }
    }

    public final void openSuitEditor() {
        Intent intent = new Intent(ImageSelectionActivity.this, SuitEditorActivity.class);
        intent.putExtra("isFromBackPress", false);
        // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing editor in the task
        // instead of stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @SuppressLint("NewApi")
    public final void init() {
        from = getIntent().getStringExtra("isFrom");
        Logger.info("TagTest", "value :: " + from);
        // Creates the empty slots; every count in this activity depends on there being one entry
        // per requested image.
        for (int i = 0; i < noOfImages; i++) {
            selectedPaths.add("");
        }
        // Earlier picks fill the leading slots. More saved images than slots makes set throw, and
        // LoadImagesTask's catch reports that as no images found. With four slots and two saved
        // images, scrollPosition is 2; with all four saved, it is 3.
        for (int i = 0; i < myApp.getOriginalImages().size(); i++) {
            if (myApp.getOriginalImages().size() == noOfImages) {
                scrollPosition = noOfImages - 1;
            } else {
                scrollPosition = myApp.getOriginalImages().size();
            }


            selectedPaths.set(i, myApp.getOriginalImages().get(i).imagePath);


            Logger.info("TagImage", "Temp Image Path : " + myApp.getOriginalImages().get(i).imagePath);
        }
        for (String image : selectedPaths) {
            Logger.info("TagImage", "getTempImagePath :: " + selectedPaths);
            if (!image.equals("")) {
                selectedCount++;
            }
        }

        // The field is reset to 0 after the button look is chosen, since only its zero test is
        // used.
        if (selectedCount != 0) {
            doneButton.setBackground(getResources().getDrawable(R.drawable.btn_gradiant_circle_enable));
            selectedCount = 0;

        } else {
            doneButton.setBackground(getResources().getDrawable(R.drawable.btn_gradiant_circle_disable));
        }

        albumAdapter = new AlbumAdapter(this);
        imageAlbumAdapter = new FolderImageAdapter(this, doneButton);
        imageAdapter = new ImageAdapter(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);

        // The selected-image strip scrolls sideways, the album row also scrolls sideways, and the
        // grid uses three columns.
        imagesList.setLayoutManager(layoutManager);
        imagesList.setAdapter(imageAdapter);

        LinearLayoutManager albumLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        albumList.setLayoutManager(albumLayoutManager);
        albumList.setItemAnimator(new DefaultItemAnimator());
        albumList.setAdapter(albumAdapter);

        imagesList.getLayoutManager().scrollToPosition(0);


        imageAlbumList.addItemDecoration(new GridSpacingItemDecoration(3, 10, true));
        imageAlbumList.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 3);
        imageAlbumList.setLayoutManager(mLayoutManager);

        imageAlbumList.setAdapter(imageAlbumAdapter);


    }


    /**
     * The default back handling is never called, so leaving the screen always goes through
     * cancelSelection, either directly or after the backward interstitial.
     */
    @Override
    public void onBackPressed() {

        pendingAction = 102;
        MyApplication.activityCount++;

        // Uses the same gating as the done path, but with the backward ad, which is shown with a
        // loading step.
        if (!MyApplication.getApplication().getRemoteValue("remote_image_selection_activity_inter_ad_on_off").equals("0")) {
            if (AdManager.AdConfig.isAdEnabled() && MyApplication.getApplication().backwardInterAd != null) {
                MyApplication.getApplication().backwardInterAd.setActivity(ImageSelectionActivity.this);
                MyApplication.adCallback = adListener;
                MyApplication.getApplication().backwardInterAd.showInterstitialWithLoading();
                MyApplication.getApplication().backwardInterAd.loadMobAd(false);
            } else {
                cancelSelection();
            }
        } else {
            cancelSelection();
        }

    }

    /**
     * Runs only on the first start. The progress dialog is created lazily and shared with
     * RefreshImagesTask.
     */
    public class LoadImagesTask extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(ImageSelectionActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.please_wait));
            }
            progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... voids) {
            // Loading runs off the main thread; the UI is touched only in onPostExecute.
            myApp.loadImagesFromDevice();
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // An empty or missing folder map, or any exception from init or setupListeners,
                // sends the user back through the ad-gated back path.
                if (myApp.getFolderImages() != null && myApp.getFolderImages().size() > 0) {
                    init();
                    setupListeners();

                } else {
                    Toast.makeText(ImageSelectionActivity.this, "No Images Found!", Toast.LENGTH_SHORT).show();
                    onBackPressed();
                }
            } catch (Exception e) {
                Toast.makeText(ImageSelectionActivity.this, "No Images Found!", Toast.LENGTH_SHORT).show();
                onBackPressed();
                e.printStackTrace();
            }
            // Dismissed on every outcome, after either the success or the failure branch.
            progressDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_select_activity_ss);

        // Registered here, and cleared in onDestroy only if it still points at this instance.
        MyApplication.imageSelectionActivity = this;
        initBanners();
        myApp = MyApplication.getApplication();
        try {
            // getIntExtra returns 0 when the extra is absent; the catch falls back to 1.
            noOfImages = getIntent().getIntExtra("NoOfImages", 0);
            Logger.info("TagTest", "No of image : " + noOfImages);
        } catch (Exception e) {

            noOfImages = getIntent().getIntExtra("NoOfImages", 1);
        }
        // Every later count check compares against this shared limit.
        MyApplication.selectionLimit = noOfImages;
        fromPreview = getIntent().hasExtra("extra_from_preview");

        // Views are bound before loading starts so the task's callbacks can find them.
        bindViews();

        new LoadImagesTask().execute();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the shared reference set in onCreate, so a finished screen is not kept alive.
        if (MyApplication.imageSelectionActivity == this)
            MyApplication.imageSelectionActivity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        wasPaused = true; // Mark that activity was paused
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first onResume after onCreate is skipped, so a refresh does not duplicate
        // LoadImagesTask.
        if (wasPaused) {

            wasPaused = false;
            // Reload images when activity resumes
            new RefreshImagesTask().execute();
        }
    }

    public class RefreshImagesTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(ImageSelectionActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.please_wait));
            }
            progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... voids) {
            myApp.loadImagesFromDevice();
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Refresh the data in adapters
            try {
                // If init never ran, albumAdapter is null and the album list is left alone.
                if (albumAdapter != null) {
                    // Reload folder images and update album names
                    albumAdapter.albumNames = new ArrayList<>(myApp.getFolderImages().keySet());
                    // Album names sort case-insensitively, and a null name compares equal to
                    // anything.
                    Collections.sort(albumAdapter.albumNames, new Comparator<String>() {
                        @Override
                        public int compare(final String object1, final String object2) {
                            if (object1 == null || object2 == null)
                                return 0;

                            try {
                                return object1.compareToIgnoreCase(object2);
                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                            return 0;
                        }
                    });
                    albumAdapter.prioritizeAlbums();
                    // If the saved album has disappeared, the first album is saved instead. With
                    // no albums, get(0) throws and the old value stays.
                    if (!albumAdapter.albumNames.contains(myApp.getSavedValue())) {
                        try {
                            myApp.setSavedValue(albumAdapter.albumNames.get(0));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    albumAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (imageAlbumAdapter != null) {
                    imageAlbumAdapter.notifyDataSetChanged();
                } else {
                    imageAlbumAdapter = new FolderImageAdapter(ImageSelectionActivity.this, doneButton);
                    imageAlbumAdapter.notifyDataSetChanged();
                }

                // Notify main image adapter about data changes
                if (imageAdapter != null) {
                    imageAdapter.notifyDataSetChanged();
                } else if (ImageSelectionActivity.this.imageAdapter != null) {
                    ImageSelectionActivity.this.imageAdapter.notifyDataSetChanged();
                }

            } catch (Exception e) {
                Logger.error("ImageSelectionActivity", "errorCode : " + e.getMessage());
                e.printStackTrace();
            }
            // Dismissed whether or not either refresh block threw.
            progressDialog.dismiss();
        }
    }
}
