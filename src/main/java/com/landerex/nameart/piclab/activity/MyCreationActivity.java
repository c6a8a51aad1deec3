/*
 * Lists the images this app saved under Download/<app name> in a two-column grid, read from
 * MediaStore newest first. The create button and Back both leave through an optional interstitial
 * ad. Each exit sets pendingAction first; interstitialListener calls dispatchPendingAction when
 * the ad closes or fails, and the no-ad branch calls it directly. creationUris is rebuilt empty by
 * init on each onCreate and filled by loadCreations. The empty layout is shown or hidden by the
 * list size.
 */
package com.landerex.nameart.piclab.activity;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.interstitial.AdCallback;
import ads.interstitial.AdManager;
import app.editor.adapter.CreationAdapter;
import app.utils.GridSpacingItemDecoration;
import app.utils.Logger;
import app.utils.MediaUtils;

import com.landerex.nameart.customAd.CustomBanner;
import com.landerex.nameart.piclab.MyApplication;
import com.yourname.pub.camera.R;

import java.io.File;
import java.util.ArrayList;

public class MyCreationActivity extends AppCompatActivity {


    public RecyclerView recyclerView;
    /**
     * Static, so it is shared by every instance and replaced by init each time one is created.
     */
    public static ArrayList<Uri> creationUris;
    public CreationAdapter creationAdapter;
    public MenuItem deleteMenuItem;
    public MenuItem shareMenuItem;
    public RelativeLayout noCreationLayout;
    public AppCompatButton createNowButton;
    public ImageView backButton;

    private static final int OPEN_ADD_TEXT = 101;
    private static final int OPEN_PREVIOUS = 102;

    /**
     * Holds OPEN_ADD_TEXT or OPEN_PREVIOUS; the default 0 makes dispatchPendingAction do nothing.
     */
    public int pendingAction;

    public final void openAddText() {
        Intent intent = new Intent(this, AddTextActivity.class);
        this.startActivity(intent);
        // Finishes, so Back from the editor does not return to this list.
        this.finish();
    }

    public final void setClickListeners() {
        backButton.setOnClickListener(view -> onBackPressed());

        createNowButton.setOnClickListener(view -> {
            // Set before the ad starts so the ad callback knows where to go.
            pendingAction = OPEN_ADD_TEXT;

            MyApplication.activityCount++;

            String interValue = MyApplication.getInstance().getRemoteValue("remote_my_creation_activity_inter_ad_on_off");
            // The ad is shown only if the remote value is not "0", ads are enabled and a forward
            // ad exists; otherwise navigation is immediate.
            if (!interValue.equals("0") && AdManager.config.isEnabled() && MyApplication.getInstance().forwardInterAd != null) {
                MyApplication.getInstance().forwardInterAd.setActivity(this);
                // The shared adCallback is pointed at this activity so the ad reports back here.
                MyApplication.adCallback = interstitialListener;
                MyApplication.getInstance().forwardInterAd.showInterstitialWhenReady();
            } else {
                dispatchPendingAction();
            }
        });
    }

    public final void findViews() {
        recyclerView = findViewById(R.id.rvMyCreation);
        backButton = findViewById(R.id.ivBack);
        noCreationLayout = findViewById(R.id.relNoArtCreate);
        createNowButton = findViewById(R.id.btnCreateNow);
    }

    public void loadCreations() {
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projectionParams = new String[]{
                MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.TITLE
        };
        // E.g. storage root "/storage/emulated/0" and app name "X" give
        // "/storage/emulated/0/Download/X".
        String FOLDER_PATH = Environment.getExternalStorageDirectory() + "/Download/" + getResources().getString(R.string.app_name);
        String selection = MediaStore.Images.Media.DATA + " like ? ";
        // The pattern wraps the path in "%", so any DATA containing it matches, including files in
        // subfolders.
        String[] selectionArgs = new String[]{
                "%" + FOLDER_PATH + "%"
        };
        // Newest first, so the grid order follows DATE_ADDED descending.
        String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
        try (Cursor cursor = getContentResolver().query(contentUri, projectionParams, selection, selectionArgs, sortOrder)) {
            Logger.error("contentUri_F", cursor.getCount() + "");
            while (cursor.moveToNext()) {
                int mediaID = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                Logger.error("contentUri_PA", "" + imagePath);
                Logger.error("MIME_TYPE : ", "" + cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE)));
                // The content URI is built from _ID, not from the file path.
                Uri uri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        mediaID);
                Logger.error("PhotoCollage", " > : " + imagePath);
                try {
                    final File file = new File(imagePath);
                    // Index rows whose file no longer exists on disk are skipped.
                    if (file.exists()) {
                        creationUris.add(uri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // An empty result shows the empty layout; otherwise the grid is built.
            if (creationUris.size() > 0) {
                hideEmptyView();
                setupGrid();
            } else {
                showEmptyView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void hideEmptyView() {
        if (noCreationLayout.getVisibility() == View.VISIBLE) {
            noCreationLayout.setVisibility(View.GONE);
        }
    }

    public final void loadBanners() {
        CustomBanner topBanner = findViewById(R.id.customTopBanner);
        // Each banner reads its own remote type key, and both share the same ad-unit id keys.
        topBanner.configure(this, "remote_my_creation_activity_banner_type", "remote_banner_id", "remote_native_id", "remote_fb_banner_id", "remote_fb_native_id");
        CustomBanner bottomBanner = findViewById(R.id.customBottomBanner);
        bottomBanner.configure(this, "remote_my_creation_activity_native_type", "remote_banner_id", "remote_native_id", "remote_fb_banner_id", "remote_fb_native_id");
    }

    /**
     * Closed and failed both continue to the saved action, so navigation goes ahead even when no
     * ad appears.
     */
    public AdCallback interstitialListener = new AdCallback() {
        @Override
        public void onAdClosed() {
            dispatchPendingAction();
        }

        @Override
        public void onAdShown() {
        }

        @Override
        public void onAdFailed() {
            dispatchPendingAction();
        }
    };

    /**
     * When MediaUtils.counter is 1, it resets to 0 and opens settings; any other value opens home.
     * Both cases finish this screen.
     */
    public final void openSettingsOrHome() {
        if (MediaUtils.counter == 1) {
            MediaUtils.counter = 0;
            Intent intent = new Intent(this, SettingsActivity.class);
            this.startActivity(intent);
        } else {
            Intent intent = new Intent(this, HomeActivity.class);
            this.startActivity(intent);
        }
        this.finish();
    }

    public final void dispatchPendingAction() {
        if (pendingAction == OPEN_ADD_TEXT) {
            openAddText();
        } else if (pendingAction == OPEN_PREVIOUS) {
            openSettingsOrHome();
        }
    }

    public final void setupGrid() {
        // Repeats the empty check, so the grid can also be built on its own.
        if (creationUris.size() == 0) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
        creationAdapter = new CreationAdapter(this, creationUris);
        int spanCount = 2;
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        int spacing = 10;
        // Adds a new decoration on each call: 2 columns, spacing 10, edges included.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, true));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(creationAdapter);
    }

    public final void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MyCreationActivity.this, R.style.AppAlertDialog);
        builder.setTitle("Delete");
        builder.setMessage("Are you sure you want to Delete?");
        builder.setPositiveButton("Yes", (dialogInterface, i) -> {
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // "No" only closes the dialog.
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    public final void showEmptyView() {
        if (noCreationLayout.getVisibility() != View.VISIBLE) {
            noCreationLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void init() {
        // A new list replaces the static one, so creations from an earlier instance are dropped.
        creationUris = new ArrayList<>();
        creationUris.clear();
        getIntent();
    }

    @Override
    public void onBackPressed() {
        // Set before the ad so the shared callback opens settings or home afterwards.
        pendingAction = OPEN_PREVIOUS;
        MyApplication.activityCount++;

        String interValue = MyApplication.getInstance().getRemoteValue("remote_my_creation_activity_inter_ad_on_off");
        if (!interValue.equals("0") && AdManager.config.isEnabled() && MyApplication.getInstance().backwardInterAd != null) {
            MyApplication.getInstance().backwardInterAd.setActivity(this);
            MyApplication.adCallback = interstitialListener;
            // Back uses showInterstitialWithLoading, unlike the forward button's
            // showInterstitialWhenReady.
            MyApplication.getInstance().backwardInterAd.showInterstitialWithLoading();
        } else {
            dispatchPendingAction();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        // Banners look up their own views, so this can run before findViews.
        loadBanners();
        findViews();
        init();
        // Needs the views from findViews and the list from init, so it must come after both.
        loadCreations();
        setClickListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.multi_select_option, menu);
        // Kept in fields so the menu items can be reached after the menu is built.
        deleteMenuItem = menu.findItem(R.id.action_Detele);
        shareMenuItem = menu.findItem(R.id.action_Share);
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The delete item opens the confirmation dialog and consumes the event.
        if (id == R.id.action_Detele) {
            showDeleteDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Called each time the menu is shown, so the items inflated before are dropped first.
        menu.clear();
        getMenuInflater().inflate(R.menu.multi_select_option, menu);
        deleteMenuItem = menu.findItem(R.id.action_Detele);
        shareMenuItem = menu.findItem(R.id.action_Share);
        return true;
    }
}
