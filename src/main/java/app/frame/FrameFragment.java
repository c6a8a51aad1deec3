/*
 * Shows a horizontal strip of frame images for one category, built from image files on disk, and
 * lets the user download more frame packs. onCreateView reads the category argument and makes sure
 * the bundled default pack is unzipped and listed. It then adds downloadable themes, taken from a
 * cached JSON list if it is under three hours old or otherwise from the server. `items` is the
 * list the adapter draws, and loadFolder rebuilds it from disk each time a pack is unzipped.
 * Download progress from outside arrives through the public mark/update methods and the local
 * DOWNLOAD_COMPLETE broadcast.
 */
package app.frame;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.editor.adapter.BackgroundAdapter;
import keyboard.listeners.ThemeEventListener;
import app.project.model.ResourceInfo;
import app.project.model.TextLayer;
import app.storage.ApiClient;
import app.storage.JsonParser;
import app.utils.FileUtils;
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

public class FrameFragment extends Fragment {

    /**
     * Category passed through newInstance. Its thumbnail is the lower-cased folder and zip key,
     * its url is the directory holding bundled zips, and its md5 is the root the default pack is
     * extracted under.
     */
    public ResourceInfo themeCategory;
    public Activity activity;
    /**
     * `items` is the same list instance handed to the adapter, so any change to it shows only
     * after a notify call. Element 0 of `onlineItems` also supplies the root folder used for
     * extracted downloads.
     */
    public List<TextLayer> items, onlineItems;
    public RecyclerView recyclerView;
    public BackgroundAdapter adapter;
    public PrefsManager prefs;
    public ThemeEventListener listener;
    public BackgroundAdapter.SelectionListener adapterListener;

    /**
     * Handles a completed category download: it rebuilds the strip from disk and appends a
     * trailing MORE_ITEMS marker row.
     */
    public final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String category = intent.getStringExtra("CATEGORY_NAME");
            // The match is case-insensitive, so a CATEGORY_NAME of "LOVE" matches a thumbnail of
            // "love". Broadcasts for other categories are ignored.
            if (themeCategory.getThumbnail().equalsIgnoreCase(category)) {

                // Uses the first online theme's image name as the root, so this assumes at least
                // one online item was already loaded.
                String extractPath = onlineItems.get(0).getImageName() + File.separator + category.toLowerCase();
                loadFolder(extractPath);

                TextLayer addItem = new TextLayer();
                addItem.setColor("MORE_ITEMS");
                items.add(addItem);
                adapter.notifyDataSetChanged();
            }
        }
    };

    public FrameFragment() {

    }

    /**
     * Passes the category through the argument bundle so it can be read back in readArguments when
     * the fragment is recreated.
     */
    public static FrameFragment newInstance(ResourceInfo themeCategoryModel) {
        FrameFragment fragment = new FrameFragment();
        Bundle args = new Bundle();
        args.putSerializable("THEME_CATEGORY_FRAME", themeCategoryModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_frame, container, false);

        // Order matters: themeCategory is needed by every later step, and recyclerView must be
        // bound before prepareThemeFiles creates the adapter. initState must also run first so the
        // lists and activity exist before files are loaded.
        readArguments();
        bindViews(view);
        initState();
        prepareThemeFiles();
        loadThemeList(themeCategory.getThumbnail(), themeCategory.getName());

        return view;
    }

    public final void bindViews(View v) {
        recyclerView = v.findViewById(R.id.rvFrame);
    }

    public final void readArguments() {
        this.themeCategory = (ResourceInfo) getArguments().getSerializable("THEME_CATEGORY_FRAME");
        Log.d("themeCategoryModel", "themeCategoryModel -> " + themeCategory);
    }

    /**
     * Creates fresh lists on every view creation, so a rebuilt view starts with an empty strip.
     */
    public final void initState() {
        activity = getActivity();
        items = new ArrayList<>();
        onlineItems = new ArrayList<>();
        prefs = PrefsManager.getInstance(activity);
        // This registration is paired with the unregister in onDestroyView. Both use the same
        // receiver instance.
        LocalBroadcastManager.getInstance(activity).registerReceiver(downloadReceiver, new IntentFilter("DOWNLOAD_COMPLETE"));
    }

    /**
     * Makes sure the default pack is on disk and listed, trying three sources in turn: an already
     * extracted folder, a zip in the url directory, then the zip shipped in the app assets.
     */
    public final void prepareThemeFiles() {

        try {

            // Example: url "/files/zips" and thumbnail "Love" give "/files/zips/love.zip".
            String zipFilePath = themeCategory.getUrl() + File.separator + themeCategory.getThumbnail().toLowerCase() + ".zip";
            File zipFile = new File(zipFilePath);

            // The zip is extracted into a "default" subfolder, but the folder listed is its
            // parent. That way default images and later downloads extracted beside it appear in
            // one strip.
            String extractPath = themeCategory.getMd5() + File.separator + themeCategory.getThumbnail().toLowerCase() + File.separator + "default";
            File outFile = new File(extractPath);

            String extractPath1 = themeCategory.getMd5() + File.separator + themeCategory.getThumbnail().toLowerCase();

            if (outFile.exists()) {
                loadFolder(extractPath1);
            } else if (zipFile.exists()) {

                FileUtils.unzipBundle(zipFile, outFile);
                loadFolder(extractPath1);

            } else {

                // Copies the asset into the url directory under the same name that zipFile points
                // to, so the exists check below sees the copy.
                FileUtils.copyAssetToFile(activity, "frame/" + themeCategory.getThumbnail().toLowerCase() + ".zip", themeCategory.getThumbnail().toLowerCase() + ".zip", themeCategory.getUrl());

                if (zipFile.exists()) {
                    FileUtils.unzipBundle(zipFile, outFile);
                }

                // Runs even if the asset copy failed, and then the strip holds only the
                // set_default marker.
                loadFolder(extractPath1);
            }

            // Skipped when an exception is thrown above, which leaves adapter null until
            // notifyItemAdded creates one.
            setupRecycler();

        } catch (Exception e) {
            Log.d("bgImageDataEx", "Ex -> " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Uses the cache only when it exists and is fresh; the missing and stale cases both fall
     * through to fetchOnline.
     */
    public final void loadThemeList(String categoryId, String categoryName) {

        String cachedData = app.storage.FileStorage.readThemeJson(activity, categoryId, "frame");
        String progress;

        if (cachedData != null) {

            long time = System.currentTimeMillis();
            String timePrefKey = "PREF_LAST_LOAD_MATERIAL_BG_CAT_frame" + themeCategory.getName() + "_" + themeCategory.getThumbnail();
            Log.d("OnlineKyMaterial", "Key Frame Off -> " + timePrefKey);
            // Used when no load time has been stored yet, so a category with cached JSON but no
            // timestamp is treated as stale.
            String catTime = prefs.getString(timePrefKey, "1570007491990");
            long diff = time - Long.parseLong(catTime);
            // toHours truncates: a gap of 10,740,000 ms (2 h 59 m) gives 2 and uses the cache,
            // while 10,800,000 ms gives 3 and goes online.
            long atHours = TimeUnit.MILLISECONDS.toHours(diff);

            if (atHours < 3) {
                progress = "ThemeCatData Offline";
                Log.d("categoryResponse", progress);
                loadFromCache(cachedData, categoryName, categoryId);
                return;
            } else {
                progress = "ThemeCatData Online After Time Complete";
            }
        } else {
            progress = "ThemeCatData Online";
        }

        Log.d("categoryResponse", progress);
        fetchOnline(categoryName, categoryId);
    }

    /**
     * Parses the stored JSON with the same parser as the online path, then sends only the first
     * theme on to addDownloadedItem.
     */
    public final void loadFromCache(String cachedResponse, String categoryName, String categoryId) {
        List<TextLayer> themeCategoryMb = JsonParser.parseThemes(activity, cachedResponse, "frame");
        onlineItems.addAll(themeCategoryMb);
        // Only element 0 is added as a row, whether it is already downloaded or not.
        addDownloadedItem(onlineItems.get(0));
    }

    /**
     * Fallback for every online failure: it uses the cached JSON regardless of age, or shows a
     * no_internet marker row when none exists.
     */
    public final void loadLocal(String categoryId, String categoryName) {

        String local = app.storage.FileStorage.readThemeJson(activity, categoryId, "frame");

        if (local != null) {
            loadFromCache(local, categoryName, categoryId);
        } else {
            addNoInternetItem();
        }
    }

    /**
     * Without a network the request is never sent and the local fallback runs immediately.
     */
    public final void fetchOnline(String categoryName, String categoryId) {

        if (MediaUtils.isNetworkAvailable(activity)) {

            // The request is asynchronous, so rows are added after onCreateView has returned.
            Call<ResponseBody> call = ApiClient.getApi().getFullscreenTheme("91", categoryName);

            call.enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {

                        if (response.isSuccessful() && response.body() != null) {

                            String responseString = response.body().string();
                            JSONObject obj = new JSONObject(responseString);

                            // When status is false, or the list fails to parse or is empty,
                            // the cached list or the no-internet entry is shown instead.
                            if (obj.getBoolean("status")) {

                                List<TextLayer> themeCategoryMb = JsonParser.parseThemes(activity, responseString, "frame");
                                onlineItems.addAll(themeCategoryMb);
                                addDownloadedItem(onlineItems.get(0));

                                long time = System.currentTimeMillis();
                                // categoryId is the thumbnail passed from onCreateView, so this
                                // key matches the one read in loadThemeList.
                                String timePrefKey = "PREF_LAST_LOAD_MATERIAL_BG_CAT_frame" + themeCategory.getName() + "_" + categoryId;
                                prefs.storeString(timePrefKey, String.valueOf(time));

                                // The JSON and its timestamp are stored only when status is true,
                                // so a failed response never refreshes the cache age.
                                app.storage.FileStorage.saveThemeJson(activity, responseString, categoryId, "frame");

                                Log.d("OnlineKyMaterial", "Key Frame On -> " + timePrefKey);
                            } else {
                                loadLocal(categoryId, categoryName);
                            }
                        } else {
                            loadLocal(categoryId, categoryName);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        loadLocal(categoryId, categoryName);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.d("categoryResponse", "Theme Fail Msg -> " + t.getMessage());
                    // Network and conversion failures land here and are treated like a false
                    // status.
                    loadLocal(categoryId, categoryName);
                }
            });

        } else {
            loadLocal(categoryId, categoryName);
        }
    }

    /**
     * Rebuilds `items` from one folder; it does not notify the adapter, so callers must do that.
     */
    public final void loadFolder(String filePath) {

        // Clearing first means repeated loads replace the list rather than append to it. The
        // set_default marker is always row 0.
        items.clear();

        TextLayer textLayerForDefault = new TextLayer();
        textLayerForDefault.setColor("set_default");
        items.add(textLayerForDefault);

        File bundleFolder = new File(filePath);
        // listFiles returns null for a missing folder, which leaves only the marker. Its order is
        // not sorted.
        File[] files = bundleFolder.listFiles();

        if (files != null) {

            for (File file : files) {

                // Subfolders are flattened one level deep, so each extracted pack contributes its
                // files directly. Deeper folders are skipped by listImages.
                if (file.isDirectory()) {

                    List<TextLayer> images = listImages(file);
                    items.addAll(images);

                } else {

                    TextLayer textLayer = new TextLayer();
                    textLayer.setColor(file.getAbsolutePath());
                    items.add(textLayer);
                }
            }
        }

        Log.d("bgImagesList", "List -> " + items.size());
    }

    /**
     * Returns one row per plain file directly inside the folder, with its absolute path in the
     * color field; nested folders are ignored.
     */
    public final List<TextLayer> listImages(File bundleFolder) {

        List<TextLayer> packs = new ArrayList<>();

        File[] files = bundleFolder.listFiles();

        if (files != null) {

            for (File file : files) {

                if (file.isFile()) {

                    TextLayer textLayer = new TextLayer();
                    textLayer.setColor(file.getAbsolutePath());
                    packs.add(textLayer);
                }
            }
        }

        return packs;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(downloadReceiver);
    }

    /**
     * Clears the global retry flag each time the adapter is rebuilt.
     */
    public final void setupRecycler() {

        MyApplication.isRetryPending = false;

        // A span count of 1 with horizontal orientation gives a single scrolling row.
        GridLayoutManager gl = new GridLayoutManager(getActivity(), 1, RecyclerView.HORIZONTAL, false);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setLayoutManager(gl);

        // The listeners are read here, so setCallback and setItemListener must be called before
        // the view is created for the adapter to receive them.
        adapter = new BackgroundAdapter(activity, items, listener, "frame", adapterListener);
        recyclerView.setAdapter(adapter);
    }

    public void setCallback(ThemeEventListener listener) {
        this.listener = listener;
    }

    public void setItemListener(BackgroundAdapter.SelectionListener listener) {
        this.adapterListener = listener;
    }

    /**
     * Rows are matched by their shadow field, the zip name, ignoring case. The bold flag marks a
     * download in progress.
     */
    public void markDownloading(String themeName) {

        for (int i = 0; i < items.size(); i++) {

            if (items.get(i).getShadow() != null && items.get(i).getShadow().equalsIgnoreCase(themeName)) {

                items.get(i).setBold(true);
                items.get(i).setItalic(false);

                MyApplication.isDownloading = true;

                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);

                if (holder instanceof BackgroundAdapter.DownloadHolder) {
                    BackgroundAdapter.DownloadHolder itemHolder = (BackgroundAdapter.DownloadHolder) holder;
                    itemHolder.progressLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Only rows that currently have a bound DownloadHolder get their bar and percent text updated,
     * for example "45 %". Rows off screen keep only the model flags.
     */
    public void updateProgress(String themeName, int progress) {

        for (int i = 0; i < items.size(); i++) {

            if (items.get(i).getShadow() != null && items.get(i).getShadow().equalsIgnoreCase(themeName)) {

                items.get(i).setBold(true);
                items.get(i).setItalic(false);
                MyApplication.isDownloading = true;

                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);

                if (holder instanceof BackgroundAdapter.DownloadHolder) {
                    BackgroundAdapter.DownloadHolder itemHolder = (BackgroundAdapter.DownloadHolder) holder;
                    itemHolder.progressLayout.setVisibility(View.VISIBLE);
                    itemHolder.progressBar.setProgress(progress);
                    itemHolder.progressPercentText.setText(progress + " %");
                }
            }
        }
    }

    /**
     * Clears both state flags and resets any visible progress row to 0. It also lowers the global
     * downloading flag.
     */
    public void resetDownloadState(String model) {

        for (int i = 0; i < items.size(); i++) {

            TextLayer theme = items.get(i);

            if (theme.getShadow() != null && items.get(i).getShadow().equalsIgnoreCase(model)) {

                theme.setBold(false);
                theme.setItalic(false);

                MyApplication.isDownloading = false;

                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);

                if (holder instanceof BackgroundAdapter.DownloadHolder) {
                    BackgroundAdapter.DownloadHolder itemHolder = (BackgroundAdapter.DownloadHolder) holder;
                    itemHolder.progressLayout.setVisibility(View.GONE);
                    itemHolder.progressBar.setProgress(0);
                    itemHolder.progressPercentText.setText("0 %");
                }
            }
        }
    }

    /**
     * The italic flag marks a download as finished, so the following addDownloadedItem takes its
     * unzip-and-reload branch.
     */
    public void markDownloaded(String themeName) {

        for (int i = 0; i < items.size(); i++) {

            TextLayer theme = items.get(i);

            if (theme.getShadow() != null && items.get(i).getShadow().equalsIgnoreCase(themeName)) {

                theme.setBold(false);
                theme.setItalic(true);

                MyApplication.isDownloading = false;

                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);

                if (holder instanceof BackgroundAdapter.DownloadHolder) {

                    BackgroundAdapter.DownloadHolder itemHolder = (BackgroundAdapter.DownloadHolder) holder;
                    itemHolder.progressLayout.setVisibility(View.GONE);
                }

                // The item is added and the broadcast sent whether or not the row's holder is
                // visible.
                addAndBroadcast(theme);
            }
        }
    }

    /**
     * The row is added before the broadcast is sent, so listeners see the strip already updated.
     */
    public final void addAndBroadcast(TextLayer theme) {

        addDownloadedItem(theme);

        broadcastDownloadComplete(theme);
    }

    /**
     * The extra carries the theme's text, the same name used as its extraction subfolder.
     */
    public final void broadcastDownloadComplete(TextLayer theme) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("DOWNLOAD_COMPLETE_FROM_PREVIEW");
        broadcastIntent.putExtra("THEME_NAME", theme.getText());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcastIntent);
    }

    /**
     * Routes a theme either to disk, when it is marked downloaded or its folder exists, or to a
     * DownloadImages row the user can tap.
     */
    public final void addDownloadedItem(TextLayer theme) {

        try {

            if (theme.isItalic() || isDownloaded(theme)) {

                // ✅ Already downloaded — unzip and load from disk
                String zipFilePath = theme.getImageUrl() + File.separator + theme.getShadow();
                File zipFile = new File(zipFilePath);

                // Example: image name "/files/frames", thumbnail "Love", text "t1" extract to
                // "/files/frames/love/t1". The folder reloaded is "/files/frames/love".
                String extractPath = (theme.getImageName())
                        + File.separator + themeCategory.getThumbnail().toLowerCase()
                        + File.separator + theme.getText();
                File outFile = new File(extractPath);

                String extractPath1 = (theme.getImageName()) + File.separator + themeCategory.getThumbnail().toLowerCase();

                if (zipFile.exists()) {
                    FileUtils.unzipBundle(zipFile, outFile);
                }

                loadFolder(extractPath1);
                // loadFolder replaced the whole list, so single-item notifications would not match
                // the adapter's old positions.
                adapter.notifyDataSetChanged();
                // Update adapter — no notifyItemAdded since list may have changed

            } else {
                // ✅ Not downloaded — add as downloadable item
                theme.setColor("DownloadImages");
                // The same TextLayer object is added, so its bold and italic flags are shared with
                // the caller.
                items.add(theme);
                notifyItemAdded();
            }

            Log.d("downloadItemToList", "bgImagesList -> " + items.size());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to building the adapter when none exists, for example when prepareThemeFiles
     * threw before setupRecycler ran.
     */
    public final void notifyItemAdded() {
        try {
            if (adapter != null) {
                // Assumes the new row was appended at the end of `items`.
                adapter.notifyItemInserted(items.size() - 1);
            } else {
                setupRecycler();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the last row in place with notifyItemChanged; the row count is unchanged.
     */
    public void notifyLastItemInserted() {
        if (adapter != null) {
            adapter.notifyItemChanged(items.size() - 1);
        }
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Appended after any existing rows, so it follows the default images.
     */
    public final void addNoInternetItem() {
        TextLayer nodata = new TextLayer();
        nodata.setColor("no_internet");
        items.add(nodata);
        notifyItemAdded();
    }

    /**
     * Checks for the extracted theme folder, not the zip, built from image name, lower-cased
     * thumbnail and theme text.
     */
    public final Boolean isDownloaded(TextLayer textLayer) {

        String zipFilePath = (textLayer.getImageName()) + File.separator + themeCategory.getThumbnail().toLowerCase() + File.separator + textLayer.getText();
        File zipFile = new File(zipFilePath);

        return zipFile.exists();
    }
}
