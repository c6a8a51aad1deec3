/*
 * Shows one material category as a vertical list of bundles and marks which bundles are already
 * unpacked on disk. The item list comes from a cached JSON file or from the remote API. onCreate
 * calls bindViews, init, setListeners, readIntentExtras and loadMaterials in that order, so the
 * views, the preferences and the empty materials list exist before any load reads them.
 * loadMaterials picks cache or network by the age of a stored timestamp. Both paths end in
 * addMaterials, which checks each item's folder, unzips the bundle when needed and rebuilds the
 * adapter. Download callbacks and a local broadcast find rows by getShadow() or getText() and
 * update each row's flags and any visible holder.
 */
package com.landerex.nameart.piclab.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.adapter.BundleAdapter;
import app.project.model.ResourceInfo;
import app.project.model.TextLayer;
import app.sticker.ui.StickerCategoryFragment;
import app.storage.ApiClient;
import app.storage.FileStorage;
import app.storage.JsonParser;
import app.utils.FileUtils;
import app.utils.Logger;
import app.utils.MediaUtils;
import app.utils.PrefsManager;

import com.landerex.nameart.piclab.MyApplication;
import com.yourname.pub.camera.R;

import okhttp3.ResponseBody;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * init stores this instance in MyApplication.materialBgByCatActivity; the public onDownload*
 * methods take an imageId that is matched against each row's getShadow().
 */
public class MaterialBgByCatActivity extends AppCompatActivity {


    public Toolbar toolbar;
    public RecyclerView recyclerView;
    public BundleAdapter adapter;
    public List<TextLayer> materials;
    public PrefsManager preferences;
    /**
     * Set to this in init; the Retrofit callback uses it because this there would be the anonymous
     * Callback.
     */
    public MaterialBgByCatActivity self;
    /**
     * Read from the intent bundle: getThumbnail() gives the cache name, the folder segment and the
     * title, and getPath()/getName() are sent to the API.
     */
    public ResourceInfo category;
    public String categoryName;
    public String jsonFileName;
    public String type;
    public String noOfImagesSuffixName;

    public RelativeLayout progressLayout, noInternetLayout;
    public AppCompatButton retryButton;
    /**
     * Registered in init for "DOWNLOAD_COMPLETE_FROM_PREVIEW" and unregistered in onDestroy; the
     * THEME_NAME extra is compared with each item's getText().
     */
    public final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String category = intent.getStringExtra("THEME_NAME");
            refreshThemeItem(category);
        }
    };

    public final void setListeners() {
        // Retry hides the no-internet layout before fetching; if the fetch fails and no cache
        // exists, loadFromCache shows it again.
        retryButton.setOnClickListener(v -> {
            hideNoInternetLayout();
            fetchOnlineMaterials();
        });
    }

    public final void bindViews() {
        toolbar = findViewById(R.id.tbMaterialBg);
        recyclerView = findViewById(R.id.rvMaterialBg);
        progressLayout = findViewById(R.id.relProgress);
        noInternetLayout = findViewById(R.id.relNoInternet);
        retryButton = findViewById(R.id.btnRetry);
    }



    /**
     * The folder path is imageName / lowercased thumbnail / text, e.g. "/x" + "Love" + "Pack1"
     * gives "/x/love/Pack1". Tags are replaced only when the folder exists and can be listed, in
     * listFiles order; otherwise the item keeps its old tags.
     */
    public final void loadLocalImagePaths(TextLayer item) {

        List<String> paths = new ArrayList<String>();
        String materialFolderpath = item.getImageName() + File.separator + category.getThumbnail().toLowerCase() + File.separator + item.getText();
        File materialFolder =  new File(materialFolderpath);

        if (materialFolder.exists()) {
            File[] files = materialFolder.listFiles();
            if (files != null) {
                for (File file : files) {
                    paths.add(file.getAbsolutePath());
                }
                item.setTags(paths);
            }
        }
    }



    /**
     * Must run after init, because getSupportActionBar only returns the toolbar once
     * setSupportActionBar has been called; categoryName is the thumbnail string.
     */
    public final void readIntentExtras() {
        Bundle bundle = getIntent().getBundleExtra("BUNDLE");
        category = (ResourceInfo) bundle.getSerializable("THEME_CATEGORY");
        jsonFileName = bundle.getString("JSON_FILE_NAME");
        type = bundle.getString("TYPE");
        noOfImagesSuffixName = bundle.getString("NO_OF_IMAGES_SUFFIX_NAME");
        categoryName = category.getThumbnail();
        getSupportActionBar().setTitle(categoryName);
    }




    /**
     * A missing cache file shows the no-internet layout; a file that parses to null leaves the
     * list empty and shows nothing.
     */
    public final void loadFromCache() {
        String json = FileStorage.readThemeJson(this, category.getThumbnail(), jsonFileName);
        if (json != null) {
            List<TextLayer> downLoadMaterials = JsonParser.parseThemes(self, json, type);
            if (downLoadMaterials != null) {
                addMaterials(downLoadMaterials);
            }
        } else {
            showNoInternetLayout();
        }
    }

    public final void fetchOnlineMaterials() {
        // When offline the network is skipped and the cached JSON is used, or the no-internet
        // layout is shown if there is none.
        if (MediaUtils.isOnline(this)) {
            showProgressLayout();
            ApiClient.getApi().getFullscreenTheme(category.getPath(), category.getName()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    hideProgressLayout();
                    try {
                        // A non-2xx response, a null body, status false or a body that fails to
                        // parse falls back to the cached JSON.
                        if (response.isSuccessful() && response.body() != null) {
                            // The body stream can be read only once, so the same string is used
                            // for the status check, the parse and the cache file.
                            String filestring = response.body().string();
                            JSONObject jsonObject = new JSONObject(filestring);
                            // A missing "status" key throws JSONException, which the catch below
                            // turns into a cache load.
                            boolean status = jsonObject.getBoolean("status");
                            if (status) {
                                List<TextLayer> images = JsonParser.parseThemes(self, filestring, type);
                                if (images != null) {
                                    addMaterials(images);
                                }
                                long currentTime = System.currentTimeMillis();
                                // categoryName equals category.getThumbnail(), so this key matches
                                // the one loadMaterials reads; e.g. type "bg", name "12",
                                // thumbnail "Love" gives
                                // "PREF_LAST_LOAD_MATERIAL_BG_CAT_bg12_Love".
                                String theme_key = "PREF_LAST_LOAD_MATERIAL_BG_CAT_" + type + category.getName() + "_" + categoryName;

                                Logger.debug("OnlineKyMaterial", "Key MT On -> " + theme_key);

                                // Stamped whenever status is true, so for the next three hours
                                // loadMaterials takes the cache path.
                                preferences.storeString(theme_key, String.valueOf(currentTime));
                                // Saved under categoryName and jsonFileName, the same pair that
                                // readThemeJson reads back.
                                FileStorage.saveThemeJson(self, filestring, categoryName, jsonFileName);
                            } else {
                                loadFromCache();
                            }
                        } else {
                            loadFromCache();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Covers the IOException from string() and the JSON errors, and falls back
                        // like the other failure branches.
                        loadFromCache();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    hideProgressLayout();
                    // A network failure is handled the same way as a bad response.
                    loadFromCache();
                }
            });
        } else {
            loadFromCache();
        }
    }

    public final void hideNoInternetLayout() {
        noInternetLayout.setVisibility(View.GONE);
    }

    public final void hideProgressLayout() {
        progressLayout.setVisibility(View.GONE);
    }


    /**
     * True only if the folder exists and holds at least one entry; an exception while building the
     * path or listing it counts as no files.
     */
    public final boolean hasLocalMaterialFiles(TextLayer item) {
        try {
            String materialFolderpath = item.getImageName() + File.separator + category.getThumbnail().toLowerCase() + File.separator + item.getText();
            File materialFolder =  new File(materialFolderpath);
            if (materialFolder.exists()) {
                File[] files = materialFolder.listFiles();
                if (files != null && files.length > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Checks existence only, so an empty folder also returns true; addMaterials uses this to
     * decide whether an item without the italic flag is unpacked.
     */
    public final Boolean hasMaterialFolder(TextLayer item) {
        String materialFolderpath = item.getImageName() + File.separator + category.getThumbnail().toLowerCase() + File.separator + item.getText();
        File materialsFolder = new File(materialFolderpath);
        return materialsFolder.exists();
    }



    /**
     * Rows are matched by getShadow() case-insensitively, and every match is updated. Bold is set
     * while a download runs and italic once it finishes; failure clears both. The shared download
     * state in MyApplication is reset here and in onDownloadError.
     */
    public void onDownloadComplete(String imageId) {

        for (int i = 0; i < materials.size(); i++) {
            TextLayer item = materials.get(i);
            if (item.getShadow().equalsIgnoreCase(imageId)) {

                Logger.debug("MaterialBgByCatActivity", "Download Complete -> ");

                item.setBold(false);
                item.setItalic(true);
                MyApplication.isDownloading = false;
                MyApplication.currentFolderName = "";
                MyApplication.downloadProgress = 0;

                // The holder is null when the row is off screen; notifyItemChanged below rebinds
                // it in either case.
                BundleAdapter.BundleViewHolder holder = (BundleAdapter.BundleViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                if (holder != null) {
                    holder.hideDownloadViews();
                }
                // The unzip must come before loadLocalImagePaths, which lists the folder the unzip
                // fills.
                copyMaterialFiles(item);
                loadLocalImagePaths(item);
                adapter.notifyItemChanged(i);
                // Sent once for each matching row, under the action "DOWNLOAD_COMPLETE".
                sendDownloadCompleteBroadcast(categoryName);
                NameArtActivity activity = MyApplication.nameArtActivity;
                // If the sticker category screen is showing, the new category is added to it
                // directly.
                if (activity != null && activity.getCurrentFragment() instanceof StickerCategoryFragment) {
                    StickerCategoryFragment stickerFragment = (StickerCategoryFragment) MyApplication.nameArtActivity.getCurrentFragment();
                    stickerFragment.addCategory(categoryName);
                }
            }
        }
    }

    /**
     * Clears both flags and the shared download state; only a visible holder is switched back to
     * its download button.
     */
    public void onDownloadError(String imageId) {
        for (int i = 0; i < materials.size(); i++) {
            TextLayer item = materials.get(i);
            if (item.getShadow().equalsIgnoreCase(imageId)) {

                item.setBold(false);
                item.setItalic(false);
                MyApplication.isDownloading = false;
                MyApplication.currentFolderName = "";
                MyApplication.downloadProgress = 0;
                BundleAdapter.BundleViewHolder holder = (BundleAdapter.BundleViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                if (holder != null) {
                    holder.showDownloadButton();
                }
            }
        }
    }

    /**
     * Matches by getText() rather than getShadow() and does no unzip; it only rereads the paths.
     * adapter is checked because a broadcast can arrive before setupRecyclerView has run.
     */
    public final void refreshThemeItem(String themeName) {
        if (materials != null && materials.size() > 0) {
            for (int i = 0; i < materials.size(); i++) {
                if (materials.get(i).getText().equalsIgnoreCase(themeName)) {
                    TextLayer item = materials.get(i);
                    item.setItalic(true);
                    loadLocalImagePaths(item);
                    if (adapter != null) {
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        }
    }

    /**
     * A visible row's progress starts at "0 %" with its bar shown and reset.
     */
    public void onDownloadStart(String imageId) {

        for (int i = 0; i < materials.size(); i++) {
            TextLayer item = materials.get(i);
            if (item.getShadow().equalsIgnoreCase(imageId)) {
                item.setBold(true);
                item.setItalic(false);
                BundleAdapter.BundleViewHolder holder = (BundleAdapter.BundleViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                if (holder != null) {
                    holder.progressPercentView.setText("0 %");
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(0);
                }
            }
        }
    }

    /**
     * MyApplication.downloadProgress is updated only while the row's holder is visible; off-screen
     * rows only get their flags set.
     */
    public void onDownloadProgress(String imageId, int progress) {

        for (int i = 0; i < materials.size(); i++) {
            TextLayer item = materials.get(i);
            if (item.getShadow().equalsIgnoreCase(imageId)) {

                item.setBold(true);
                item.setItalic(false);
                BundleAdapter.BundleViewHolder holder = (BundleAdapter.BundleViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                if (holder != null) {

                    Logger.debug("MaterialBgByCatActivity", "progress -> " + progress);

                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.downloadView.setVisibility( View.INVISIBLE);
                    holder.progressPercentView.setVisibility(View.VISIBLE);

                    MyApplication.downloadProgress = progress;
                    holder.progressPercentView.setText(progress + " %");
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(progress);
                }
            }
        }
    }

    /**
     * An italic item is unpacked if its folder is missing or empty. Any other item is unpacked
     * only when its folder already exists, with or without files. E.g. an item that is not italic
     * and has no folder is added unchanged. Each unpacked or found item ends italic with its paths
     * loaded.
     */
    public final void addMaterials(List<TextLayer> materialObjs) {
        for (int i = 0; i < materialObjs.size(); i++) {
            TextLayer item = materialObjs.get(i);
            if (item.isItalic()) {
                if (hasLocalMaterialFiles(item)) {
                    item.setItalic(true);
                    loadLocalImagePaths(item);
                } else {
                    // Folder missing or empty: unpack the bundle first
                    copyMaterialFiles(item);
                    loadLocalImagePaths(item);
                    item.setItalic(true);
                }
            } else {
                if (hasMaterialFolder(item)) {
                    if (hasLocalMaterialFiles(item)) {
                        item.setItalic(true);
                        loadLocalImagePaths(item);
                    } else {
                        copyMaterialFiles(item);
                        loadLocalImagePaths(item);
                        item.setItalic(true);
                    }
                }
            }
            // Appends to materials without clearing it, so items from earlier calls stay.
            materials.add(item);
        }
        // Builds a new adapter on each call over the same materials list.
        setupRecyclerView();
    }

    /**
     * Uses the cache if the JSON file exists and was stamped less than three hours ago; otherwise
     * it fetches.
     */
    public final void loadMaterials() {
        String json = FileStorage.readThemeJson(this, category.getThumbnail(), jsonFileName);
        if (json != null) {
            long currentTime = System.currentTimeMillis();
            String theme_key = "PREF_LAST_LOAD_MATERIAL_BG_CAT_" + type + category.getName() + "_" + category.getThumbnail();
            // When nothing is stored, the default string is parsed instead.
            long previousTime = Long.parseLong(preferences.getString(theme_key, "1570007491990"));
            Logger.debug("OnlineKyMaterial", "Key MT Off -> " + theme_key);
            long diffInMillis = currentTime - previousTime;
            // toHours truncates: 2 h 59 min gives 2 and uses the cache, while exactly 3 h gives 3
            // and fetches.
            long hours = TimeUnit.MILLISECONDS.toHours(diffInMillis);
            // Reuse the cached JSON if it was fetched less than 3 hours ago
            if (hours < 3L) {
                loadFromCache();
            } else {
                fetchOnlineMaterials();
            }
        } else {
            fetchOnlineMaterials();
        }
    }

    public final void sendDownloadCompleteBroadcast(String categoryName) {
        Intent intent = new Intent();
        intent.setAction("DOWNLOAD_COMPLETE");
        intent.putExtra("CATEGORY_NAME", categoryName);
        // Local broadcast, delivered only inside this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    /**
     * Sets up the shared reference, the toolbar, the preferences, the list and the receiver that
     * the later onCreate steps depend on.
     */
    public final void init() {
        self = this;
        MyApplication.materialBgByCatActivity = this;
        setSupportActionBar(toolbar);
        preferences = PrefsManager.getInstance(this);
        materials = new ArrayList<TextLayer>();
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter("DOWNLOAD_COMPLETE_FROM_PREVIEW"));
    }

    public final void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter holds the materials list itself, so flag changes to items show after
        // notifyItemChanged.
        adapter = new BundleAdapter(this, materials, type, noOfImagesSuffixName);
        recyclerView.setAdapter(adapter);
    }

    public final void showNoInternetLayout() {
        noInternetLayout.setVisibility(View.VISIBLE);
    }

    public final void showProgressLayout() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    public final void copyMaterialFiles(TextLayer item) {
        try {
            // The zip is at imageUrl/shadow and is unpacked into the same folder path the other
            // methods check.
            String materialFilePath = item.getImageUrl() + File.separator + item.getShadow() ;
            File materialFile = new File(materialFilePath);
            String materialFolderPath = item.getImageName() + File.separator + category.getThumbnail().toLowerCase() + File.separator + item.getText();
            File materialFolder = new File(materialFolderPath);
            if (!materialFolder.exists()) {
                // mkdirs also creates any missing parent folders.
                materialFolder.mkdirs();
            }
            FileUtils.unzipBundle(materialFile, materialFolder);
        } catch (Exception e) {
            // Failures are only logged; the loadLocalImagePaths that follows then lists whatever
            // the folder holds.
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_bg_by_cat);
        bindViews();
        init();
        setListeners();
        readIntentExtras();
        // Runs last, because it needs category, jsonFileName, type and preferences.
        loadMaterials();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in init.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow acts like Back.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
