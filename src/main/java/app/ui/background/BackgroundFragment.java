/*
 * Shows one background category as a single-row horizontal list of image tiles. onCreateView reads
 * the category argument, registers a receiver for download completions and lists images from the
 * bundled zip, unpacking it first if needed. It then loads the category JSON from a cache that is
 * under three hours old, or from the server, falling back to any cached copy or a no-internet
 * tile. The first parsed entry is either applied (unzipped and listed) or appended as a download
 * tile. The mark and progress methods find that tile by image name and update its flags and
 * visible views, and items is the list shared with the adapter.
 */
package app.ui.background;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.SimpleItemAnimator;

import app.editor.adapter.BackgroundAdapter;
import app.project.model.ResourceInfo;
import app.project.model.TextLayer;
import app.storage.ApiClient;
import app.storage.FileStorage;
import app.storage.JsonParser;
import app.ui.fragment.BaseLazyFragment;
import app.utils.FileUtils;
import app.utils.GridSpacingItemDecoration;
import app.utils.Logger;
import app.utils.MediaUtils;
import app.utils.PrefsManager;
import keyboard.listeners.ThemeEventListener;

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

public class BackgroundFragment extends BaseLazyFragment {

    /**
     * Set by readCategoryArgument; url is the folder holding the zip, md5 the folder images are
     * extracted under, the lowercased thumbnail names both the zip and its subfolder, and name is
     * part of the cache-time key.
     */
    public ResourceInfo category;
    /**
     * Entries rendered by the adapter; each one's color holds either a marker such as
     * "set_default", "DownloadImages", "MORE_ITEMS" or "no_internet", or an absolute image path.
     */
    public List<TextLayer> items;
    public BackgroundAdapter adapter;
    public RecyclerView recyclerView;
    public ThemeEventListener selectListener;
    public BackgroundAdapter.SelectionListener adapterListener;
    public Activity activity;
    /**
     * Entries parsed from category JSON, added to on every parse; only index 0 is read, by addItem
     * callers and by the receiver for its base folder.
     */
    public List<TextLayer> downloadedItems;
    public PrefsManager prefs;

    // Static factory method to create new instances of this fragment with required arguments
    public static BackgroundFragment newInstance(ResourceInfo category) {
        // category must be non-null because getName is called before it is stored; it goes in as a
        // Serializable under the same key readCategoryArgument reads.
        BackgroundFragment fragment = new BackgroundFragment();
        Bundle args = new Bundle();
        Logger.debug("themeCategoryModel", "themeCategoryModel Ins -> " + category.getName());
        args.putSerializable("THEME_CATEGORY", category);
        fragment.setArguments(args);
        return fragment;
    }

    // Reads the category argument passed to this fragment
    public final void readCategoryArgument() {
        // getArguments is null unless the fragment came from newInstance, in which case this line
        // throws.
        category = (ResourceInfo) getArguments().getSerializable("THEME_CATEGORY");
        Logger.debug("themeCategoryModel", "themeCategoryModel -> " + category.getName());
    }

    // Binds RecyclerView from layout
    public final void bindRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.rvBgImages);
    }

    // Initializes internal fields and the download broadcast receiver
    public final void initFields() {
        // Needs the fragment attached, since activity is the context for prefs, broadcasts and
        // file copies everywhere below.
        activity = getActivity();
        items = new ArrayList<>();
        downloadedItems = new ArrayList<>();
        prefs = PrefsManager.getInstance(activity);

        // This registration pairs with the unregister call in onDestroyView.
        LocalBroadcastManager.getInstance(activity)
                .registerReceiver(downloadReceiver, new IntentFilter("DOWNLOAD_COMPLETE"));
    }

    // Loads images from the local folder structure, unpacking the bundled zip if needed
    public final void prepareImages() {
        try {
            // Example: url "/a", thumbnail "Nature" and md5 "/b" give zip "/a/nature.zip",
            // extraction folder "/b/nature/default" and image listing from "/b/nature".
            File zipFile = new File(category.getUrl() + File.separator + category.getThumbnail().toLowerCase() + ".zip");
            File extractedDir = new File(category.getMd5() + File.separator + category.getThumbnail().toLowerCase() + File.separator + "default");
            String imagesDirPath = category.getMd5() + File.separator + category.getThumbnail().toLowerCase();

            // Three cases: already extracted, list it; zip present, unzip then list; otherwise
            // copy the asset "bg/<thumbnail>.zip" into the url folder, unzip only if the copy
            // produced it, and list whatever exists.
            if (extractedDir.exists()) {
                loadImagesFrom(imagesDirPath);
            } else {
                if (zipFile.exists()) {
                    FileUtils.unzipBundle(zipFile, extractedDir);
                    loadImagesFrom(imagesDirPath);
                } else {
                    FileUtils.copyAssetToFile(activity, "bg/" + category.getThumbnail().toLowerCase() + ".zip",
                            category.getThumbnail().toLowerCase() + ".zip", category.getUrl());

                    if (zipFile.exists())
                        FileUtils.unzipBundle(zipFile, extractedDir);

                    loadImagesFrom(imagesDirPath);
                }
            }
            // Creating the adapter here, after items is filled, lets later inserts notify it; if
            // anything above throws, this is skipped and notifyLastInserted builds the adapter
            // instead.
            setupRecyclerView();
        } catch (Exception ex) {
            Logger.debug("bgImageDataEx", "Ex -> " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_background_image, container, false);
        // Order matters: everything below reads category, prepareImages needs the lists and
        // activity from initFields, and loadCategory runs last so its tile lands after the image
        // entries.
        readCategoryArgument();
        bindRecyclerView(view);
        initFields();
        prepareImages();
        loadCategory(category.getThumbnail(), category.getName());
        return view;
    }

    // Load theme category (from cache or online)
    public final void loadCategory(String thumbnail, String themeName) {
        // Read the cached JSON if it exists
        String extractedJsonData = FileStorage.readThemeJson(activity, thumbnail, "bg");
        String logMessage = "";

        if (extractedJsonData != null) {
            long currentTime = System.currentTimeMillis();
            // Same key format that fetchOnlineCategory writes, so a successful fetch refreshes
            // exactly this timestamp.
            String preferenceKey = "PREF_LAST_LOAD_MATERIAL_BG_CAT_bg" + category.getName() + "_" + category.getThumbnail();
            String savedTimeStr = prefs.getString(preferenceKey, "1570007491990");
            long savedTime = Long.parseLong(savedTimeStr);
            long elapsedTime = currentTime - savedTime;
            long elapsedHours = TimeUnit.MILLISECONDS.toHours(elapsedTime);
            Logger.debug("OnlineKyMaterial", "Key Bg off -> " + preferenceKey);

            // toHours truncates: a save 2 h 59 min ago gives 2, so the cache is used; at 3 h 0 min
            // it gives 3, and the cache is dropped in favour of a fetch.
            if (elapsedHours < 3L) {
                logMessage = "ThemeCatData Offline";
            } else {
                logMessage = "ThemeCatData Online After Time Complete";
                extractedJsonData = null;
            }
        } else {
            logMessage = "ThemeCatData Online";
        }

        Logger.debug("categoryResponse", logMessage);

        if (extractedJsonData != null) {
            addParsedItems(extractedJsonData, themeName, thumbnail);
        } else {
            fetchOnlineCategory(themeName, thumbnail);
        }
    }

    // Load local JSON and update adapter accordingly
    public final void loadLocalCategory(String thumbnail, String themeName) {
        // Fallback used after any online failure; unlike loadCategory it ignores the cache age, so
        // a stale cached list is shown rather than nothing.
        String extractedJsonData = FileStorage.readThemeJson(activity, thumbnail, "bg");

        if (extractedJsonData != null) {
            addParsedItems(extractedJsonData, themeName, thumbnail);
        } else {
            addNoInternetItem();
        }
    }

    // Fetch data from server and store locally
    public final void fetchOnlineCategory(String themeName, String thumbnail) {
        // With no connection the request is skipped and the local fallback runs at once.
        if (MediaUtils.isOnline(activity)) {
            ApiClient.getApi().getFullscreenTheme("88", themeName).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // A non-2xx status or empty body goes to the local fallback before any
                        // parsing.
                        if (!response.isSuccessful() || response.body() == null) {
                            loadLocalCategory(thumbnail, themeName);
                            return;
                        }

                        Logger.debug("datasList", "AppId -> 88" + " --- CatId -> " + themeName);

                        // The body can be read only once, so the same raw text is both parsed here
                        // and saved below as the cache loadCategory reads.
                        String jsonData = response.body().string();
                        JSONObject jsonObject = new JSONObject(jsonData);
                        boolean status = jsonObject.getBoolean("status");

                        // When status is false, or the list fails to parse, nothing is cached or
                        // time-stamped, so the next open fetches again; the cached list or the
                        // no-internet tile is shown meanwhile.
                        if (status) {
                            List<TextLayer> textLayers = JsonParser.parseThemes(activity, jsonData, "bg");
                            downloadedItems.addAll(textLayers);
                            Logger.debug("datasList", "list -> " + textLayers.size());

                            // Only the first parsed entry becomes a tile, matching addParsedItems.
                            if (downloadedItems.size() > 0) {
                                addItem(downloadedItems.get(0));
                            }

                            // The timestamp is written only on this success path, restarting the
                            // three-hour window loadCategory checks.
                            long timeNow = System.currentTimeMillis();
                            String key = "PREF_LAST_LOAD_MATERIAL_BG_CAT_bg" + category.getName() + "_" + thumbnail;
                            prefs.storeString(key, String.valueOf(timeNow));
                            Logger.debug("OnlineKyMaterial", "Key Bg On -> " + key);

                            FileStorage.saveThemeJson(activity, jsonData, thumbnail, "bg");
                        } else {
                            loadLocalCategory(thumbnail, themeName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception from reading, JSON parsing or storage falls back to the
                        // local cache or no-internet tile.
                        loadLocalCategory(thumbnail, themeName);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                    Logger.debug("categoryResponse", "Theme Fail Msg -> " + throwable.getMessage());
                    loadLocalCategory(thumbnail, themeName);
                }
            });
        } else {
            loadLocalCategory(thumbnail, themeName);
        }
    }

    // Parse JSON and update item list
    public final void addParsedItems(String jsonData, String themeName, String thumbnail) {
        // Same handling as the online success path, minus the timestamp and cache write, for JSON
        // already on disk.
        List<TextLayer> textLayers = JsonParser.parseThemes(activity, jsonData, "bg");
        downloadedItems.addAll(textLayers);
        if (downloadedItems.size() > 0) {
            addItem(downloadedItems.get(0));
        }
    }

    // Checks if an item is already downloaded
    public final Boolean isItemDownloaded(TextLayer item) {
        // Looks for imageName/<thumbnail>/<text>, the same folder applyItem unzips into.
        File checkFile = new File(item.getImageName() + File.separator + category.getThumbnail().toLowerCase() + File.separator + item.getText());
        return checkFile.exists();
    }

    // Adds a download item to the adapter, or applies it if already available
    public final void addItem(TextLayer textLayer) {
        try {
            // italic marks an entry as ready; markItemSelected sets it before calling here, so a
            // finished download always takes the apply branch, and anything else becomes a
            // "DownloadImages" tile at the end.
            if (textLayer.isItalic() || isItemDownloaded(textLayer)) {
                applyItem(textLayer);
            } else {
                textLayer.setColor("DownloadImages");
                items.add(textLayer);
                notifyLastInserted();
            }
            Logger.debug("downloadItemToList", "bgImagesList -> " + items.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Notifies adapter regarding inserted item
    public final void notifyLastInserted() {
        try {
            if (adapter != null) {
                // The entry was just appended, so the last index is its position.
                adapter.notifyItemInserted(items.size() - 1);
            } else {
                // No adapter yet means setupRecyclerView never ran; building it now over the
                // current items already includes the new entry, so no insert notice is needed.
                setupRecyclerView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Adds no internet item to list
    public final void addNoInternetItem() {
        TextLayer textLayer = new TextLayer();
        // Only color is set; the span lookup and adapter recognise this marker.
        textLayer.setColor("no_internet");
        items.add(textLayer);
        notifyLastInserted();
    }

    // Adds a new image item and notifies download completion
    public final void addAndBroadcast(TextLayer textLayer) {
        // addItem runs first so images are applied and listed before anyone hears the download is
        // done.
        addItem(textLayer);
        broadcastDownloadComplete(textLayer);
    }

    // Notifies the adapter that the last item changed
    public void notifyLastChanged() {
        if (adapter != null) {
            adapter.notifyItemChanged(items.size() - 1);
        }
    }

    // Notify all changes in adapter
    public void notifyAllChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // BroadcastReceiver to track download completions
    public final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String themeName = intent.getStringExtra("CATEGORY_NAME");

            // The category is matched on thumbnail, ignoring case; a missing extra makes
            // equalsIgnoreCase false, so the intent is ignored.
            if (category != null && category.getThumbnail()
                    .equalsIgnoreCase(themeName)) {
                try {
                    // With no parsed entry there is no base folder to list, so the broadcast does
                    // nothing.
                    if (downloadedItems.size() > 0) {
                        String imagesPath = downloadedItems.get(0).getImageName()
                                + File.separator + themeName.toLowerCase();
                        loadImagesFrom(imagesPath);

                        TextLayer moreTextLayer = new TextLayer();
                        moreTextLayer.setColor("MORE_ITEMS");
                        items.add(moreTextLayer);

                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    };

    // Loads image paths from specified directory
    public final void loadImagesFrom(String directoryPath) {
        // Clearing first makes each call a full replacement, and index 0 is always the
        // "set_default" tile.
        items.clear();

        TextLayer defaultLayer = new TextLayer();
        defaultLayer.setColor("set_default");
        items.add(defaultLayer);

        File folder = new File(directoryPath);
        // listFiles returns null when the folder is missing or not a directory, leaving only the
        // default tile.
        File[] listOfFiles = folder.listFiles();

        if (listOfFiles != null) {
            for (File file : listOfFiles) {
                // One level of subfolders is flattened into the list; listFiles gives no
                // guaranteed order, so tile order can vary between devices.
                if (file.isDirectory()) {
                    items.addAll(listImageFiles(file));
                } else {
                    TextLayer textLayer = new TextLayer();
                    textLayer.setColor(file.getAbsolutePath());
                    items.add(textLayer);
                }
            }
        }
        Logger.debug("bgImagesList", "List -> " + items.size());
    }

    /**
     * Returns the plain files directly inside dir, skipping nested folders, or an empty list when
     * dir cannot be listed.
     */
    public final List<TextLayer> listImageFiles(File dir) {
        List<TextLayer> fileList = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    TextLayer textLayer = new TextLayer();
                    textLayer.setColor(file.getAbsolutePath());
                    fileList.add(textLayer);
                }
            }
        }
        return fileList;
    }

    // Apply downloaded zip file
    public final void applyItem(TextLayer textLayer) {
        try {
            // The zip at imageUrl/shadow is extracted into imageName/<thumbnail>/<text>, and
            // listing starts one level up, so every set extracted for the category shows; without
            // the zip the existing files are just relisted.
            File zipFile = new File(textLayer.getImageUrl() + File.separator + textLayer.getShadow());
            File unzippedFolder = new File(textLayer.getImageName()
                    + File.separator + category.getThumbnail().toLowerCase() + File.separator + textLayer.getText());
            String imagesPath = textLayer.getImageName()
                    + File.separator + category.getThumbnail().toLowerCase();

            if (zipFile.exists()) {
                FileUtils.unzipBundle(zipFile, unzippedFolder);
            }
            loadImagesFrom(imagesPath);
            // loadImagesFrom replaced the list wholesale, so only a full refresh keeps the adapter
            // in step.
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Broadcast download complete
    public final void broadcastDownloadComplete(TextLayer textLayer) {
        // This action differs from the DOWNLOAD_COMPLETE one the receiver listens for, so the
        // fragment does not react to its own broadcast.
        Intent bi = new Intent();
        bi.setAction("DOWNLOAD_COMPLETE_FROM_PREVIEW");
        bi.putExtra("THEME_NAME", textLayer.getText());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(bi);
    }

    /**
     * Called by image name when a download finishes: matches on shadow ignoring case, sets italic
     * and clears bold to mark it ready, and clears the app-wide downloading flag; the holder is
     * null when the row is off screen.
     */
    public void markItemSelected(String imageName) {
        for (int i = 0; i < items.size(); i++) {
            TextLayer item = items.get(i);
            if (item.getShadow() != null) {
                if (items.get(i).getShadow().equalsIgnoreCase(imageName)) {
                    item.setBold(false);
                    item.setItalic(true);
                    MyApplication.isDownloading = false;
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                    if (holder instanceof BackgroundAdapter.DownloadHolder) {
                        BackgroundAdapter.DownloadHolder downloadHolder = (BackgroundAdapter.DownloadHolder) holder;
                        downloadHolder.moreCountText.setVisibility(View.GONE);
                        downloadHolder.progressLayout.setVisibility(View.GONE);
                    }
                    // The item is applied and broadcast whether or not a DownloadHolder comes
                    // back for its position.
                    addAndBroadcast(item);
                }
            }
        }
    }

    /**
     * Returns a matching entry to its not-downloaded state: both flags cleared, the count shown
     * again and progress reset to zero.
     */
    public void markItemUnselected(String imageName) {
        for (int i = 0; i < items.size(); i++) {
            TextLayer item = items.get(i);
            if (item.getShadow() != null) {
                if (items.get(i).getShadow().equalsIgnoreCase(imageName)) {
                    item.setBold(false);
                    item.setItalic(false);
                    MyApplication.isDownloading = false;
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                    if (holder instanceof BackgroundAdapter.DownloadHolder) {
                        BackgroundAdapter.DownloadHolder downloadHolder = (BackgroundAdapter.DownloadHolder) holder;
                        downloadHolder.moreCountText.setVisibility(View.VISIBLE);
                        downloadHolder.progressLayout.setVisibility(View.GONE);
                        downloadHolder.progressBar.setProgress(0);
                        downloadHolder.progressPercentText.setText("0 %");
                    }
                }
            }
        }
    }

    /**
     * bold marks a download in progress, and the app-wide flag is raised; only a visible holder
     * shows its progress views.
     */
    public void markItemDownloading(String imageName) {
        for (int i = 0; i < items.size(); i++) {
            TextLayer item = items.get(i);
            if (item.getShadow() != null) {
                if (items.get(i).getShadow().equalsIgnoreCase(imageName)) {
                    item.setBold(true);
                    item.setItalic(false);
                    MyApplication.isDownloading = true;
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                    if (holder instanceof BackgroundAdapter.DownloadHolder) {
                        BackgroundAdapter.DownloadHolder downloadHolder = (BackgroundAdapter.DownloadHolder) holder;
                        downloadHolder.moreCountText.setVisibility(View.GONE);
                        downloadHolder.progressLayout.setVisibility(View.VISIBLE);

                        downloadHolder.progressPercentText.setText("0 %");
                    }
                }
            }
        }
    }

    /**
     * The flags are set again on every update so the state holds if the holder is rebound;
     * progress 42 shows as "42 %".
     */
    public void updateDownloadProgress(String imageName, int progress) {
        for (int i = 0; i < items.size(); i++) {
            TextLayer item = items.get(i);
            if (item.getShadow() != null) {
                if (items.get(i).getShadow().equalsIgnoreCase(imageName)) {
                    item.setBold(true);
                    item.setItalic(false);
                    MyApplication.isDownloading = true;
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                    if (holder instanceof BackgroundAdapter.DownloadHolder) {
                        BackgroundAdapter.DownloadHolder downloadHolder = (BackgroundAdapter.DownloadHolder) holder;
                        downloadHolder.moreCountText.setVisibility(View.GONE);
                        downloadHolder.progressLayout.setVisibility(View.VISIBLE);
                        downloadHolder.progressBar.setProgress(progress);
                        downloadHolder.progressPercentText.setText(progress + " %");
                    }
                }
            }
        }
    }

    // Initialize adapter and layout manager
    public final void setupRecyclerView() {
        // Clears the app-wide retry flag each time the list is rebuilt.
        MyApplication.isRetryPending = false;
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // Every branch returns 1 with a span count of 1, so each entry takes one cell of
                // the single horizontal row.
                if (items.get(position).getColor().equalsIgnoreCase("MORE_ITEMS")) {
                    Logger.debug("bgImageSpanSize", "Download Images");
                    return 1;
                } else if (items.get(position).getColor().equalsIgnoreCase("no_internet")) {
                    Logger.debug("bgImageSpanSize", "Download Images");
                    return 1;
                } else {
                    Logger.debug("bgImageSpanSize", "Images");
                    return 1;
                }
            }
        });
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        int spacing = 0; // Set None
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, spacing, true));
        recyclerView.setLayoutManager(layoutManager);
        // Both listeners are passed in at construction, so their setters must be called before
        // onCreateView to reach this adapter.
        adapter = new BackgroundAdapter(activity, items, selectListener, "bg", adapterListener);
        recyclerView.setAdapter(adapter);
    }

    // External setter for select listener
    public void setSelectListener(ThemeEventListener listener) {
        this.selectListener = listener;
    }

    // External setter for adapter selection listener
    public void setAdapterListener(BackgroundAdapter.SelectionListener listener) {
        this.adapterListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the activity captured in initFields, pairing with its registration.
        LocalBroadcastManager.getInstance(activity)
                .unregisterReceiver(downloadReceiver);
    }
}
