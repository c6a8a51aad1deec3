/*
 * Shows a theme's sticker images in a single-row horizontal list and keeps that list in step with
 * downloads. When the view is created, it reads the theme from its arguments and fills imageList
 * from files on disk, unpacking a zip from storage or assets if needed. It then builds the adapter
 * and loads the sticker catalogue from cached JSON or from the server. The first catalogue entry
 * either reloads the list from its extracted folder or is appended as a download entry. Download
 * callbacks find rows by matching each row's shadow value to a URL, update the progress views, and
 * on finish load the item and send a local broadcast.
 */
package app.sticker.ui;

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

import app.editor.adapter.BackgroundAdapter;
import app.project.model.ResourceInfo;
import app.project.model.TextLayer;
import app.storage.ApiClient;
import app.storage.FileStorage;
import app.storage.JsonParser;
import app.utils.FileUtils;
import app.utils.Logger;
import app.utils.MediaUtils;
import app.utils.PrefsManager;
import androidx.recyclerview.widget.SimpleItemAnimator;
import com.landerex.nameart.piclab.MyApplication;
import com.yourname.pub.camera.R;
import okhttp3.ResponseBody;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import keyboard.listeners.ThemeEventListener;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StickerListFragment extends Fragment {

    public RecyclerView recyclerView;
    /**
     * Rows for the adapter. Each TextLayer's color field holds either an absolute image path or a
     * marker string such as "set_default", "MORE_ITEMS", "no_internet" or "DownloadImages". The
     * list object is created once in initAndRegisterReceiver, then cleared and refilled in place.
     */
    public List<TextLayer> imageList;
    /**
     * Catalogue entries parsed from the sticker JSON. Loads append to it, so element 0 stays the
     * entry from the earliest load, and only that entry is ever passed on.
     */
    public List<TextLayer> stickerList;
    public BackgroundAdapter adapter;
    public ResourceInfo themeCategory;
    public Activity activity;
    public PrefsManager prefs;
    /**
     * Both listeners are handed to the adapter when setupRecyclerView builds it, so they must be
     * set before the view is created.
     */
    public ThemeEventListener listener;
    public BackgroundAdapter.SelectionListener itemListener;

    /**
     * Active only between initAndRegisterReceiver and onDestroyView, and only for the
     * "DOWNLOAD_COMPLETE" action.
     */
    public final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                String fileName = intent.getStringExtra("CATEGORY_NAME");
                // If the extra is missing, equalsIgnoreCase(null) returns false and nothing
                // happens.
                if(themeCategory!=null) {
                    if (themeCategory.getThumbnail().equalsIgnoreCase(fileName)) {
                        if (stickerList.size() > 0) {
                            String path;
                            // The list is rebuilt from the first catalogue entry's image folder
                            // plus the lowercased name. For example, imageName "/data/x" and name
                            // "Cute" give "/data/x/cute".
                            path = stickerList.get(0).getImageName() + File.separator + fileName.toLowerCase();
                            loadImagesFromDirectory(path);
                            // The MORE_ITEMS marker is appended after the reload because
                            // loadImagesFromDirectory clears the list.
                            TextLayer bgImageSelectionItem = new TextLayer();
                            bgImageSelectionItem.setColor("MORE_ITEMS");
                            imageList.add(bgImageSelectionItem);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

            } catch (Exception e) {
                // On an exception, the list keeps whatever state it had reached.
                e.printStackTrace();
            }
        }
    };



    /**
     * The argument key must match the one readThemeArguments reads. A fragment built without this
     * factory has null arguments and fails in onCreateView.
     */
    public static StickerListFragment newInstance(ResourceInfo themeCategory) {

        StickerListFragment fragment = new StickerListFragment();
        Bundle args = new Bundle();
        args.putSerializable("THEME_CATEGORY_STICKER", themeCategory);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker, container, false);

        // Order matters. themeCategory must be read before anything uses it, and the lists and
        // prefs made by initAndRegisterReceiver are needed by both loaders. prepareBackgroundFiles
        // also builds the adapter that the catalogue load later notifies.
        readThemeArguments();
        bindRecyclerView(view);
        initAndRegisterReceiver();
        prepareBackgroundFiles();
        loadThemeCategoryData(themeCategory.getThumbnail(), themeCategory.getName());

        return view;
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();


        // Undoes the registration made in onCreateView, so registrations do not pile up when the
        // view is recreated.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(downloadReceiver);
    }

    public final void bindRecyclerView(View view) {

        recyclerView = view.findViewById(R.id.rvSticker);
    }

    public final void readThemeArguments() {

        themeCategory = (ResourceInfo) getArguments().getSerializable("THEME_CATEGORY_STICKER");
        Logger.debug("themeCategoryModel", "themeCategoryModel -> " + themeCategory);
    }

    public final void initAndRegisterReceiver() {

        // The activity captured here is reused later, including for unregistering in
        // onDestroyView.
        activity = getActivity();
        imageList = new ArrayList<>();
        stickerList = new ArrayList<>();
        prefs = PrefsManager.getInstance(activity);

        LocalBroadcastManager.getInstance(activity).registerReceiver(downloadReceiver, new IntentFilter("DOWNLOAD_COMPLETE"));
    }

    public final void prepareBackgroundFiles() {

        try {

            // The code uses three locations: the zip under getUrl(), the extraction target
            // "default" under getMd5()/<name>, and that target's parent, which is the folder
            // listed. Listing the parent lets loadImagesFromDirectory treat "default" as a
            // subfolder and add its files.
            File sdCardOrZip = new File(themeCategory.getUrl() + File.separator + themeCategory.getThumbnail().toLowerCase() + ".zip");
            File internalStorageUnzipFile = new File(themeCategory.getMd5() + File.separator + themeCategory.getThumbnail().toLowerCase() + File.separator + "default");
            String path;
            path = themeCategory.getMd5() + File.separator + themeCategory.getThumbnail().toLowerCase();
            // If the files are already extracted, it just lists them. If the zip is present, it
            // extracts and lists. Otherwise it copies "stickers/<name>.zip" from assets into
            // getUrl() and extracts only if the copy produced the file.
            if (internalStorageUnzipFile.exists()) {

                loadImagesFromDirectory(path);

            } else if (sdCardOrZip.exists()) {

                FileUtils.unzipBundle(sdCardOrZip, internalStorageUnzipFile);
                loadImagesFromDirectory(path);

            } else {

                // Copy the bundled zip out of the assets first, then unpack it
                FileUtils.copyAssetToFile(activity, "stickers/" + themeCategory.getThumbnail().toLowerCase() + ".zip", themeCategory.getThumbnail().toLowerCase() + ".zip", themeCategory.getUrl());
                if (sdCardOrZip.exists()) {

                    FileUtils.unzipBundle(sdCardOrZip, internalStorageUnzipFile);
                }
                // This runs even when no zip was found, which leaves only the set_default marker.
                loadImagesFromDirectory(path);
            }

            // Reached only if no earlier step threw. After an exception the adapter stays null
            // until notifyLastItemInserted builds it.
            setupRecyclerView();

        } catch (Exception e) {
            Logger.debug("bgImageDataEx", "Ex -> " + e.getMessage());
            e.printStackTrace();
        }
    }

    public final void loadImagesFromDirectory(String root) {

        // Clearing first means every call rebuilds the whole list instead of appending to it.
        imageList.clear();

        // Position 0 is always the set_default marker, even when the folder is missing and
        // listFiles returns null.
        TextLayer defaultSelectionItem = new TextLayer();
        defaultSelectionItem.setColor("set_default");
        imageList.add(defaultSelectionItem);

        File folder = new File(root);
        File[] files = folder.listFiles();
        if (files != null) {

            // Only one level is flattened: files directly under root, plus files inside its
            // immediate subfolders. Order follows listFiles, which is unsorted. For example, a
            // root holding a.png and default/{b.png, c.png} yields set_default followed by the
            // three paths in listing order.
            for (File file : files) {

                if (file.isDirectory()) {
                    List<TextLayer> nestedFiles = collectImageFiles(file);
                    imageList.addAll(nestedFiles);
                } else {

                    TextLayer bgImageFileItem = new TextLayer();
                    bgImageFileItem.setColor(file.getAbsolutePath());

                    imageList.add(bgImageFileItem);
                }
            }
        }

        Logger.debug("bgImagesList", "List -> " + imageList.size());
    }

    /**
     * Returns only the plain files of a single folder, ignoring its subfolders. A missing or
     * unreadable folder gives an empty list.
     */
    public final List<TextLayer> collectImageFiles(File folder) {
        List<TextLayer> files = new ArrayList<>();
        File[] listFiles = folder.listFiles();
        if (listFiles != null) {
            for (File file : listFiles) {
                if (file.isFile()) {

                    TextLayer bgImageFileItem = new TextLayer();
                    bgImageFileItem.setColor(file.getAbsolutePath());

                    files.add(bgImageFileItem);
                }
            }
        }

        return files;
    }

    public final void setupRecyclerView() {

        // Resets the shared retry flag each time the adapter is built.
        MyApplication.isRetryPending = false;
        // One span with horizontal orientation makes a single scrolling row.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Every branch returns 1, so each marker or image takes the full single span. The
                // branches differ only in what they log.
                if (imageList.get(position).getColor().equalsIgnoreCase("MORE_ITEMS")) {
                    Logger.debug("bgImageSpanSize", "Download Images");
                    return 1;
                } else if (imageList.get(position).getColor().equalsIgnoreCase("no_internet")) {
                    Logger.debug("bgImageSpanSize", "Download Images");
                    return 1;
                }
                Logger.debug("bgImageSpanSize", "Images");
                return 1;
            }
        });

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter receives the listeners held at this moment. Setting them later does not
        // reach this adapter.
        adapter = new BackgroundAdapter(activity, imageList, listener, "stickers", itemListener);
        recyclerView.setAdapter(adapter);
    }

    public final void loadThemeCategoryData(String themeName, final String categoryName) {

        boolean isLoadFromNetwork = false;
        // The cache is looked up by the theme's thumbnail value, the same name
        // fetchThemeFromServer saves under.
        String stickerJson = FileStorage.readThemeJson(activity, themeName, "stickers");
        if (stickerJson != null) {

            long currentTime = System.currentTimeMillis();
            String key = "PREF_LAST_LOAD_MATERIAL_BG_CAT_stickers" + themeCategory.getName() + "_" + themeCategory.getThumbnail();
            // The key pairs the category name with the thumbnail. When no time is stored, the
            // default string is parsed instead.
            long lastTime = Long.parseLong(prefs.getString(key, "1570007491990"));
            // toHours truncates. A delta of 2 h 59 min gives 2, so the cache is used. A delta of
            // exactly 3 h gives 3, so the catalogue is refetched.
            long delta = currentTime - lastTime;
            Logger.debug("OnlineKyMaterial", "Key Sticker off -> " + key);
            // The cached JSON is used for up to 3 hours before it is fetched again
            if (TimeUnit.MILLISECONDS.toHours(delta) < 3L) {
                Logger.debug("categoryResponse", "ThemeCatData Offline");
                loadStickersFromJson(stickerJson, categoryName, themeName);
            } else {
                isLoadFromNetwork = true;
                Logger.debug("categoryResponse", "ThemeCatData Online After Time Complete");
            }

        } else {
            isLoadFromNetwork = true;
            Logger.debug("categoryResponse", "ThemeCatData Online");
        }

        if (isLoadFromNetwork) {
            // Arguments go in as (name, thumbnail). Inside fetchThemeFromServer, "name" is
            // therefore the category name and "categoryName" is the thumbnail.
            fetchThemeFromServer(categoryName, themeName);
        }
    }

    public final void fetchThemeFromServer(String name, final String categoryName) {

        if (MediaUtils.isOnline(activity)) {

            ApiClient.getApi().getFullscreenTheme("89", name).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {

                        if (response.isSuccessful() && response.body() != null) {
                            // string() consumes the body, so responseData is kept and reused for
                            // both the status check and the parse.
                            String responseData = response.body().string();
                            JSONObject obj = new JSONObject(responseData);
                            if (obj.getBoolean("status")) {
                                List<TextLayer> list = JsonParser.parseThemes(activity, responseData, "stickers");
                                stickerList.addAll(list);
                                // An empty parse makes get(0) throw into the catch below. Because
                                // this call comes before the timestamp and JSON are saved, a
                                // failure here leaves the cache untouched. A false status or a
                                // failed parse falls back to the cache.
                                downloadOrLoadItem(stickerList.get(0));
                                long currentTime = System.currentTimeMillis();
                                // Because categoryName holds the thumbnail here, this key and the
                                // saved JSON name match what loadThemeCategoryData reads.
                                // Reopening within three hours then uses the cache.
                                String key = "PREF_LAST_LOAD_MATERIAL_BG_CAT_stickers" + themeCategory.getName() + "_" + categoryName;
                                prefs.storeString(key, String.valueOf(currentTime));
                                FileStorage.saveThemeJson(activity, responseData, categoryName, "stickers");
                                Logger.debug("OnlineKyMaterial", "Key Sticker on -> " + key);
                            } else {
                                loadCachedThemeOrFallback(categoryName, name);
                            }
                        } else {

                            loadCachedThemeOrFallback(categoryName, name);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadCachedThemeOrFallback(categoryName, name);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                    Logger.debug("categoryResponse", "Theme Fail Msg -> " + t.getMessage());
                    // A network failure is handled the same way as a rejected or unreadable
                    // response.
                    loadCachedThemeOrFallback(categoryName, name);
                }
            });
        } else {
            // When offline, the request is skipped and the code goes straight to the cache or the
            // no_internet marker.
            loadCachedThemeOrFallback(categoryName, name);
        }
    }

    public final void loadCachedThemeOrFallback(String themeName, String categoryName) {

        // Here themeName receives the thumbnail, which matches the name the JSON was saved under.
        String json = FileStorage.readThemeJson(activity, themeName, "stickers");
        if (json != null) {
            loadStickersFromJson(json, categoryName, themeName);
        } else {

            // With no cache at all, the list keeps its file rows and gains a no_internet marker
            // row.
            addNoInternetItem();
        }
    }

    public final void loadStickersFromJson(String json, String themeName, String categoryName) {

        // Only the first parsed entry goes on to downloadOrLoadItem. An empty parse makes get(0)
        // throw.
        List<TextLayer> list = JsonParser.parseThemes(activity, json, "stickers");
        stickerList.addAll(list);
        downloadOrLoadItem(stickerList.get(0));
    }

    public final void addNoInternetItem() {
        TextLayer noInternet = new TextLayer();
        noInternet.setColor("no_internet");
        imageList.add(noInternet);
        // The marker is appended last, so it is announced as an insert at the final index.
        notifyLastItemInserted();
    }


    public final void downloadOrLoadItem(TextLayer item) {

        try {
            // onDownloadFinished sets isItalic to true, so a just-finished item takes the load
            // branch without checking its folder. Any other item loads only if its extracted
            // folder <imageName>/<thumbnail>/<text> exists.
            if (item.isItalic() || isItemDownloaded(item)) {

                // The zip sits at <imageUrl>/<shadow>. The download callbacks compare this same
                // shadow value against the URL.
                String zipPath = item.getImageUrl() + File.separator + item.getShadow();
                File zipFolder = new File(zipPath);

                String unzipPath = item.getImageName() + File.separator + themeCategory.getThumbnail().toLowerCase() + File.separator + item.getText();
                File unzipFolder = new File(unzipPath);

                String path = item.getImageName() + File.separator + themeCategory.getThumbnail().toLowerCase();
                // If the zip is absent, extraction is skipped but the list is still rebuilt from
                // the parent folder.
                if (zipFolder.exists()) {
                    FileUtils.unzipBundle(zipFolder, unzipFolder);
                }
                // Rebuilding clears imageList, which drops markers such as an earlier download
                // entry or no_internet.
                loadImagesFromDirectory(path);

                adapter.notifyDataSetChanged();

            } else {
                // Not available locally yet: show it as a download entry
                item.setColor("DownloadImages");
                imageList.add(item);
                notifyLastItemInserted();
            }
            Logger.debug("downloadItemToList", "bgImagesList -> " + imageList.size());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final Boolean isItemDownloaded(TextLayer item) {

        // This is the same path downloadOrLoadItem extracts into, so after a completed extraction
        // later calls take the load branch.
        String extractedFileName = item.getImageName() + File.separator + themeCategory.getThumbnail().toLowerCase() + File.separator + item.getText();
        File file = new File(extractedFileName);
        return file.exists();
    }

    public final void broadcastDownloadComplete(TextLayer item) {

        Intent intent = new Intent();
        // This action differs from the "DOWNLOAD_COMPLETE" that downloadReceiver listens for, so
        // it does not trigger this fragment's receiver.
        intent.setAction("DOWNLOAD_COMPLETE_FROM_PREVIEW");
        intent.putExtra("THEME_NAME", item.getText());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    public final void addItemAndBroadcast(TextLayer item) {

        // The item is loaded first, then its text is broadcast.
        downloadOrLoadItem(item);
        broadcastDownloadComplete(item);
    }

    public void setListener(ThemeEventListener listener) {
        this.listener = listener;
    }

    public void setItemListener(BackgroundAdapter.SelectionListener listener) {

        this.itemListener = listener;
    }

    /**
     * Rows are matched by comparing each item's shadow with the URL, ignoring case. File rows and
     * markers have no shadow and are skipped. Every matching row is updated, not just the first.
     */
    public void onDownloadStarted(String url) {

        for (int i = 0; i < imageList.size(); i++) {

            TextLayer bgImageFileItem = imageList.get(i);
            if (bgImageFileItem.getShadow() != null) {

                if (imageList.get(i).getShadow().equalsIgnoreCase(url)) {

                    // bold marks the row as in progress, and italic false keeps downloadOrLoadItem
                    // from treating it as finished.
                    bgImageFileItem.setBold(true);
                    bgImageFileItem.setItalic(false);

                    MyApplication.isDownloading = true;

                    // This returns null for rows that are not laid out, so those rows only get
                    // their flags changed.
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                    if (viewHolder instanceof BackgroundAdapter.DownloadHolder) {
                        BackgroundAdapter.DownloadHolder imageHolder = (BackgroundAdapter.DownloadHolder) viewHolder;
                        imageHolder.progressLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    public void onDownloadProgress(String url, int progress) {

        for (int i = 0; i < imageList.size(); i++) {

            TextLayer bgImageFileItem = imageList.get(i);
            if (bgImageFileItem.getShadow() != null) {

                if (imageList.get(i).getShadow().equalsIgnoreCase(url)) {

                    bgImageFileItem.setBold(true);
                    bgImageFileItem.setItalic(false);

                    MyApplication.isDownloading = true;

                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                    if (viewHolder instanceof BackgroundAdapter.DownloadHolder) {
                        BackgroundAdapter.DownloadHolder downloadHolder = (BackgroundAdapter.DownloadHolder) viewHolder;
                        downloadHolder.progressLayout.setVisibility(View.VISIBLE);
                        // For example, progress 42 sets the bar to 42 and the text to "42 %".
                        downloadHolder.progressBar.setProgress(progress);
                        downloadHolder.progressPercentText.setText(progress + " %");
                    }
                }
            }
        }
    }

    public void onDownloadFinished(String url) {

        for (int i = 0; i < imageList.size(); i++) {

            TextLayer bgImageFileItem = imageList.get(i);
            if (bgImageFileItem.getShadow() != null) {

                if (imageList.get(i).getShadow().equalsIgnoreCase(url)) {

                    // italic true is what sends this item down the load branch of
                    // downloadOrLoadItem inside addItemAndBroadcast.
                    bgImageFileItem.setBold(false);
                    bgImageFileItem.setItalic(true);

                    MyApplication.isDownloading = false;

                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                    if (viewHolder instanceof BackgroundAdapter.DownloadHolder) {
                        BackgroundAdapter.DownloadHolder imageHolder = (BackgroundAdapter.DownloadHolder) viewHolder;
                        imageHolder.progressLayout.setVisibility(View.GONE);
                    }

                    // Runs whether or not the row has a holder, so a finished item is always
                    // loaded and announced.
                    addItemAndBroadcast(bgImageFileItem);
                }
            }
        }
    }

    public void onDownloadCancelled(String url) {

        for (int i = 0; i < imageList.size(); i++) {

            TextLayer bgImageFileItem = imageList.get(i);
            if (bgImageFileItem.getShadow() != null) {

                if (imageList.get(i).getShadow().equalsIgnoreCase(url)) {

                    // Clearing both flags returns the row to a plain download entry. A visible
                    // holder also has its progress reset to 0.
                    bgImageFileItem.setBold(false);
                    bgImageFileItem.setItalic(false);

                    MyApplication.isDownloading = false;

                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                    if (viewHolder instanceof BackgroundAdapter.DownloadHolder) {
                        BackgroundAdapter.DownloadHolder imageHolder = (BackgroundAdapter.DownloadHolder) viewHolder;
                        imageHolder.progressLayout.setVisibility(View.GONE);
                        imageHolder.progressBar.setProgress(0);
                        imageHolder.progressPercentText.setText("0 %");
                    }
                }
            }
        }
    }

    /**
     * size() - 1 is the row the caller has just appended. If no adapter exists yet,
     * setupRecyclerView builds one over the whole list instead.
     */
    public final void notifyLastItemInserted() {

        try { BackgroundAdapter currentAdapter = this.adapter;
            if (currentAdapter != null) { currentAdapter.notifyItemInserted(this.imageList.size() - 1); } else {
                this.setupRecyclerView(); }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Refreshes the last row. Unlike notifyLastItemInserted, it does nothing when no adapter
     * exists.
     */
    public void notifyLastItemChanged() {

        BackgroundAdapter currentAdapter = this.adapter;
        if (currentAdapter != null) {
            currentAdapter.notifyItemChanged(this.imageList.size() - 1);
        }
    }

}
