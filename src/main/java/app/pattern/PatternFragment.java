/*
 * Shows a fragment's single horizontal row of pattern tiles for one theme category. On view
 * creation it builds the row from a local folder, unzipping a stored bundle or a bundled asset
 * first if needed. It then adds one remote theme entry, fetched from the cached JSON when that is
 * under three hours old, otherwise from the network, with the cache or a no-internet tile as
 * fallback. The host updates download state through the public methods, which match rows by their
 * shadow value. A finished download rebuilds the row and sends a local broadcast.
 */
package app.pattern;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.editor.adapter.PatternAdapter;
import app.project.model.ResourceInfo;
import app.project.model.TextLayer;
import app.storage.ApiClient;
import app.storage.FileStorage;
import app.storage.JsonParser;
import app.utils.FileUtils;
import app.utils.Logger;
import app.utils.MediaUtils;
import app.utils.PrefsManager;
import keyboard.listeners.StringPairListener;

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

public class PatternFragment extends Fragment {


    /**
     * The list the adapter renders; populateFromFolder rebuilds it with a "set_default" reset tile
     * at index 0, and marker rows like "MORE_ITEMS", "no_internet" and "DownloadImages" are
     * appended after the file tiles.
     */
    public List<TextLayer> items;
    public RecyclerView recyclerView;
    public StringPairListener listener;
    public PatternAdapter adapter;
    /**
     * Remote themes parsed from the network or cache; it only grows, and only its first element is
     * turned into a row.
     */
    public List<TextLayer> loadedItems;
    public PatternAdapter.ActionListener adapterListener;
    /**
     * Captured once in initState and reused for the preferences, file access and both receiver
     * registration and unregistration.
     */
    public Activity activity;
    public PrefsManager preferences;
    public ResourceInfo category;

    /**
     * The ResourceInfo is stored under the key that readArguments reads back, so the fragment must
     * be created here or given the same argument.
     */
    public static PatternFragment newInstance(ResourceInfo resourceInfo) {
        PatternFragment fragment = new PatternFragment();
        Bundle args = new Bundle();
        args.putSerializable("THEME_CATEGORY_PATTERN", resourceInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pattern, container, false);
        // The order matters: category must be read before anything uses it, recyclerView bound
        // before setupRecycler, and the lists and preferences created before the folder scan and
        // refresh.
        readArguments();
        bindViews(view);
        initState();
        prepareThemeFiles();
        refreshIfStale(category.getThumbnail(), category.getName());
        return view;
    }

    /* ========================= */
    /* ========= INIT ========== */
    /* ========================= */

    public final void readArguments() {
        // getArguments() is null when the fragment was created without arguments, and this line
        // then throws.
        category = (ResourceInfo) getArguments().getSerializable("THEME_CATEGORY_PATTERN");
        Logger.debug("themeCategoryModel", "themeCategoryModel -> " + category);
    }

    public final void bindViews(View view) {
        recyclerView = view.findViewById(R.id.rvPatterns);
    }

    public final void initState() {
        activity = getActivity();
        items = new ArrayList<>();
        loadedItems = new ArrayList<>();
        preferences = PrefsManager.getInstance(activity);

        // This is paired with the unregister in onDestroyView, which uses the same activity
        // reference.
        LocalBroadcastManager.getInstance(activity).registerReceiver(downloadReceiver, new IntentFilter("DOWNLOAD_COMPLETE"));
    }

    /* ========================= */
    /* ===== DATA LOADING ====== */
    /* ========================= */

    public final void refreshIfStale(String thumbnail, String name) {
        // With no cache file at all, the age check is skipped and the network is tried directly.
        String cachedJson = FileStorage.readThemeJson(activity, thumbnail, "pattern");

        if (cachedJson == null) {
            Logger.debug("categoryResponse", "ThemeCatData Online");
            fetchOnlineItems(name, thumbnail);
            return;
        }

        long now = System.currentTimeMillis();
        // Example: name "Geo" and thumbnail "Dots" give the key
        // "PREF_LAST_LOAD_MATERIAL_BG_CAT_patternGeo_Dots", the same key fetchOnlineItems writes.
        String prefKey = "PREF_LAST_LOAD_MATERIAL_BG_CAT_pattern" + category.getName() + "_" + category.getThumbnail();
        // When no time has been stored yet, the fixed default string is parsed as the last-load
        // time.
        String lastLoadStr = preferences.getString(prefKey, "1570007491990");
        Logger.debug("OnlineKyMaterial", "Key Pattern off -> " + prefKey);
        long diffMillis = now - Long.parseLong(lastLoadStr);
        // toHours truncates, so 10,799,999 ms gives 2 hours and the cache is used, while
        // 10,800,000 ms gives 3 and triggers a fetch.
        long diffHour = TimeUnit.MILLISECONDS.toHours(diffMillis);

        // Cached data is reused for up to 3 hours before fetching again
        if (diffHour >= 3) {
            Logger.debug("categoryResponse", "ThemeCatData Online After Time Complete");
            fetchOnlineItems(name, thumbnail);
        } else {
            Logger.debug("categoryResponse", "ThemeCatData Offline");
            parseCachedItems(cachedJson, name, thumbnail);
        }
    }

    public final void fetchOnlineItems(String name, String thumbnail) {
        // Offline, the cached file is tried instead, and the no-internet tile is shown if there is
        // none.
        if (!MediaUtils.isOnline(activity)) {
            loadCachedItems(thumbnail, name);
            return;
        }

        // The request runs asynchronously. Retrofit on Android delivers these callbacks on the
        // main thread, so they can touch items and the adapter directly.
        ApiClient.getApi().getFullscreenTheme("90", name).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful() && response.body() != null) {

                        // string() reads and closes the whole body, so it is read once and the
                        // same text is both parsed and saved.
                        String jsonString = response.body().string();
                        // When status is false, or the list fails to parse or is empty, the cache
                        // or the no-internet tile is shown, and the timestamp is not updated.
                        if (new JSONObject(jsonString).getBoolean("status")) {

                            List<TextLayer> newList = JsonParser.parseThemes(activity, jsonString, "pattern");
                            // Appends rather than replaces, so a repeated fetch leaves older
                            // entries at the front and get(0) keeps returning the first one ever
                            // loaded.
                            loadedItems.addAll(newList);
                            // If the parsed list is empty, get(0) throws into the catch below.
                            // The timestamp and cache file are then never written.
                            addItem(loadedItems.get(0));

                            long now = System.currentTimeMillis();
                            String prefKey = "PREF_LAST_LOAD_MATERIAL_BG_CAT_pattern" + category.getName() + "_" + thumbnail;
                            // Written only after a successful parse and add, so a failed response
                            // leaves the old timestamp and refreshIfStale tries the network again
                            // next time.
                            preferences.storeString(prefKey, String.valueOf(now));
                            Logger.debug("OnlineKyMaterial", "Key Pattern on -> " + prefKey);
                            FileStorage.saveThemeJson(activity, jsonString, thumbnail, "pattern");
                        } else {
                            loadCachedItems(thumbnail, name);
                        }

                    } else {
                        loadCachedItems(thumbnail, name);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadCachedItems(thumbnail, name);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.debug("categoryResponse", "Theme Fail Msg -> " + t.getMessage());
                loadCachedItems(thumbnail, name);
            }
        });
    }

    public final void loadCachedItems(String thumbnail, String name) {
        String cachedJson = FileStorage.readThemeJson(activity, thumbnail, "pattern");

        if (cachedJson != null) {
            parseCachedItems(cachedJson, name, thumbnail);
        } else {
            addNoInternetItem();
        }
    }

    public final void parseCachedItems(String cachedJson, String name, String thumbnail) {
        // Parses the cached JSON the same way as a network response, and only the first entry is
        // passed to addItem.
        List<TextLayer> list = JsonParser.parseThemes(activity, cachedJson, "pattern");
        loadedItems.addAll(list);
        addItem(loadedItems.get(0));
    }

    /* ========================= */
    /* ===== FILE HANDLING ===== */
    /* ========================= */

    public final void prepareThemeFiles() {
        try {

            // Example: url "/a", md5 "/b" and thumbnail "Dots" give zip "/a/dots.zip", extract
            // folder "/b/dots/default" and scan root "/b/dots".
            String zipPath = category.getUrl() + File.separator + category.getThumbnail().toLowerCase() + ".zip";
            File zipFile = new File(zipPath);

            String extractPath = category.getMd5() + File.separator + category.getThumbnail().toLowerCase() + File.separator + "default";
            File extractDir = new File(extractPath);

            String finalPath = category.getMd5() + File.separator + category.getThumbnail().toLowerCase();

            // An already extracted folder wins over the zip, and the zip wins over copying the
            // bundled asset.
            if (extractDir.exists()) {
                populateFromFolder(finalPath);
            } else if (zipFile.exists()) {
                FileUtils.unzipBundle(zipFile, extractDir);
                populateFromFolder(finalPath);
            } else {
                // The asset is copied into the url folder under the same zip name. If no zip file
                // exists afterwards, nothing is unzipped and the scan below yields only the reset
                // tile.
                FileUtils.copyAssetToFile(activity, "pattern/" + category.getThumbnail().toLowerCase() + ".zip", category.getThumbnail().toLowerCase() + ".zip", category.getUrl());
                if (zipFile.exists()) {
                    FileUtils.unzipBundle(zipFile, extractDir);
                }
                populateFromFolder(finalPath);
            }

            // Reached only when no step above threw; after an exception the adapter stays null
            // until addItem or notifyLastInserted creates it.
            setupRecycler();

        } catch (Exception ex) {
            Logger.debug("bgImageDataEx", "Ex -> " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    public final void populateFromFolder(String path) {
        // Clearing first keeps repeated calls from duplicating tiles; the reset tile is always
        // added back at index 0.
        items.clear();

        TextLayer reset = new TextLayer();
        reset.setColor("set_default");
        items.add(reset);

        File folder = new File(path);
        File[] folders = folder.listFiles();

        if (folders != null) {
            // Only one level is expanded: files at the root become tiles, and each subfolder
            // contributes its direct files through listFilesIn.
            for (File f : folders) {
                if (f.isDirectory()) {
                    items.addAll(listFilesIn(f));
                } else {
                    TextLayer item = new TextLayer();
                    item.setColor(f.getAbsolutePath());
                    items.add(item);
                }
            }
        }

        Logger.debug("bgImagesList", "List -> " + items.size());
    }

    public final List<TextLayer> listFilesIn(File folder) {
        List<TextLayer> temp = new ArrayList<>();
        File[] leaf = folder.listFiles();

        // listFiles returns null for a missing or unreadable folder, which yields an empty list;
        // nested subfolders are skipped.
        if (leaf != null) {
            for (File f : leaf) {
                if (f.isFile()) {
                    TextLayer item = new TextLayer();
                    item.setColor(f.getAbsolutePath());
                    temp.add(item);
                }
            }
        }
        return temp;
    }

    /* ========================= */
    /* ===== UI & ADAPTER ===== */
    /* ========================= */

    public final void setupRecycler() {
        // Clears the global retry flag each time the recycler is (re)built.
        MyApplication.isRetryPending = false;

        // One span with RecyclerView.HORIZONTAL gives a single horizontal row.
        // Every branch below returns span size 1.
        GridLayoutManager llm = new GridLayoutManager(getActivity(), 1, RecyclerView.HORIZONTAL, false);
        llm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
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
        recyclerView.setLayoutManager(llm);

        // The adapter gets listener and adapterListener as they are now, so setListener and
        // setAdapterListener must run before onCreateView for the adapter to see them.
        adapter = new PatternAdapter(activity, items, listener, "pattern", adapterListener);
        recyclerView.setAdapter(adapter);
    }

    /* ========================= */
    /* ===== DOWNLOAD FLOW ===== */
    /* ========================= */

    public final void addAndBroadcast(TextLayer item) {
        // The list is rebuilt first, then DOWNLOAD_COMPLETE_FROM_PREVIEW is broadcast with the
        // item's text.
        addItem(item);
        notifyPreviewDownloaded(item);
    }

    public final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Handles DOWNLOAD_COMPLETE for this category only: the name must match the
                // thumbnail ignoring case and a remote item must already be loaded. A null name
                // fails equalsIgnoreCase, so nothing happens.
                String name = intent.getStringExtra("CATEGORY_NAME");

                if (category != null) {
                    if (category.getThumbnail().equalsIgnoreCase(name) && loadedItems.size() > 0) {
                        // Example: imageName "/c" and name "Dots" scan "/c/dots", the same root
                        // addItem uses for a downloaded item.
                        String path = loadedItems.get(0).getImageName() + File.separator + name.toLowerCase();
                        populateFromFolder(path);

                        TextLayer more = new TextLayer();
                        more.setColor("MORE_ITEMS");
                        items.add(more);
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public final void notifyPreviewDownloaded(TextLayer item) {
        Intent finished = new Intent();
        finished.setAction("DOWNLOAD_COMPLETE_FROM_PREVIEW");
        // Receivers get the theme's text value, the same value that names its folder in
        // isDownloaded.
        finished.putExtra("THEME_NAME", item.getText());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(finished);
    }

    public final Boolean isDownloaded(TextLayer item) {
        // Example: imageName "/c", thumbnail "Dots" and text "t1" check for "/c/dots/t1".
        String path = item.getImageName() + File.separator + category.getThumbnail().toLowerCase() + File.separator + item.getText();
        File folder = new File(path);
        return folder.exists();
    }

    public final void addItem(TextLayer item) {
        try {
            // An italic item, or one whose folder already exists, is shown expanded; any other
            // item is shown as a single download tile.
            if (item.isItalic() || isDownloaded(item)) {

                String sourcePath = item.getImageUrl() + File.separator + item.getShadow();
                File zipFile = new File(sourcePath);

                String destPath = item.getImageName() + File.separator + category.getThumbnail().toLowerCase() + File.separator + item.getText();
                File destFolder = new File(destPath);

                String finalPath = item.getImageName() + File.separator + category.getThumbnail().toLowerCase();
                // The zip is optional: an item that is already extracted is just rescanned.
                if (zipFile.exists()) {
                    FileUtils.unzipBundle(zipFile, destFolder);
                }

                populateFromFolder(finalPath);

                TextLayer more = new TextLayer();
                more.setColor("MORE_ITEMS");
                items.add(more);
                // This branch calls the adapter without a null check, so it depends on
                // setupRecycler having already run; if not, the exception is caught below and only
                // the stack trace is printed.
                adapter.notifyDataSetChanged();

            } else {
                // Marking the item "DownloadImages" before appending lets the adapter render it as
                // a download tile. With no adapter yet, setupRecycler builds one over the full
                // list.
                item.setColor("DownloadImages");
                items.add(item);
                if (adapter != null) {
                    adapter.notifyItemInserted(items.size() - 1);
                } else {
                    setupRecycler();
                }
            }

            Logger.debug("downloadItemToList", "bgImagesList -> " + items.size());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void addNoInternetItem() {
        TextLayer item = new TextLayer();
        item.setColor("no_internet");
        items.add(item);
        // Notifies only the newly appended last position, or builds the recycler over the whole
        // list when none exists yet.
        notifyLastInserted();
    }

    public final void notifyLastInserted() {
        try {
            if (adapter != null) {
                adapter.notifyItemInserted((items.size() - 1));
            } else {
                setupRecycler();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /* ========================= */
    /* ===== PUBLIC API ======== */
    /* ========================= */

    public void markDownloading(String themeName) {
        // Every row whose shadow matches ignoring case is updated, not just the first one, and
        // rows with a null shadow are skipped.
        for (int i = 0; i < items.size(); i++) {
            TextLayer item = items.get(i);

            if (item.getShadow() != null && items.get(i).getShadow().equalsIgnoreCase(themeName)) {
                item.setBold(true);
                item.setItalic(false);
                MyApplication.isDownloading = true;

                // findViewHolderForAdapterPosition returns null for rows not laid out on screen,
                // so only visible rows get their progress views changed here; other rows keep only
                // the bold and italic flags.
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                if (holder instanceof PatternAdapter.DownloadProgressViewHolder) {
                    PatternAdapter.DownloadProgressViewHolder downloadHolder = (PatternAdapter.DownloadProgressViewHolder) holder;
                    downloadHolder.downloadLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void markDownloadDone(String themeName) {
        for (int i = 0; i < items.size(); i++) {
            TextLayer item = items.get(i);

            if (item.getShadow() != null && items.get(i).getShadow().equalsIgnoreCase(themeName)) {
                item.setBold(false);
                // Setting italic makes the following addItem call take its expanded branch, even
                // before the item's folder exists.
                item.setItalic(true);
                MyApplication.isDownloading = false;

                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                if (holder instanceof PatternAdapter.DownloadProgressViewHolder) {
                    PatternAdapter.DownloadProgressViewHolder downloadHolder = (PatternAdapter.DownloadProgressViewHolder) holder;
                    downloadHolder.downloadLayout.setVisibility(View.GONE);
                }
                // The list is rebuilt and the completion broadcast sent whether or not this row
                // has a holder.
                addAndBroadcast(item);
            }
        }
    }

    public void updateDownloadProgress(String themeName, int downloadProgress) {
        for (int i = 0; i < items.size(); i++) {
            TextLayer item = items.get(i);

            if (item.getShadow() != null && items.get(i).getShadow().equalsIgnoreCase(themeName)) {
                item.setBold(true);
                item.setItalic(false);
                MyApplication.isDownloading = true;

                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                if (holder instanceof PatternAdapter.DownloadProgressViewHolder) {
                    Logger.debug("patternDownload", "downloadProgress -> " + downloadProgress);
                    PatternAdapter.DownloadProgressViewHolder downloadHolder = (PatternAdapter.DownloadProgressViewHolder) holder;
                    downloadHolder.downloadLayout.setVisibility(View.VISIBLE);
                    downloadHolder.progressBar.setProgress(downloadProgress);
                    // The bar and label get the same raw value, so 42 shows as "42 %".
                    downloadHolder.progressPercentView.setText(downloadProgress + " %");
                }
            }
        }
    }

    public void resetDownloadProgress(String themeName) {
        for (int i = 0; i < items.size(); i++) {
            TextLayer item = items.get(i);

            if (item.getShadow() != null && items.get(i).getShadow().equalsIgnoreCase(themeName)) {
                // Both flags are cleared, so a later addItem treats the item as not downloaded
                // unless its folder exists.
                item.setBold(false);
                item.setItalic(false);
                MyApplication.isDownloading = false;

                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                if (holder instanceof PatternAdapter.DownloadProgressViewHolder) {
                    PatternAdapter.DownloadProgressViewHolder downloadHolder = (PatternAdapter.DownloadProgressViewHolder) holder;
                    downloadHolder.downloadLayout.setVisibility(View.GONE);
                    downloadHolder.progressBar.setProgress(0);
                    downloadHolder.progressPercentView.setText("0 %");
                }
            }
        }
    }

    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void notifyLastChanged() {
        if (adapter != null) {
            // Refreshes only the last row, which is where the marker tiles are appended.
            adapter.notifyItemChanged((items.size() - 1));
        }
    }

    public void setListener(StringPairListener listener) {
        this.listener = listener;
    }

    public void setAdapterListener(PatternAdapter.ActionListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the activity captured in initState, so this relies on initState having run in
        // onCreateView.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(downloadReceiver);
    }

}
