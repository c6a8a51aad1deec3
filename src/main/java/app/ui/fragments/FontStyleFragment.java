/*
 * Fills a single horizontal row with font entries read from font bundles on local storage, plus
 * one entry for bundles that still need downloading. On view creation the default fonts are
 * unpacked from a saved zip or from an app asset, listed, and handed to a new adapter. The theme
 * list then comes from cached JSON, or from the server when the cache is missing or five or more
 * days old. processFontList unpacks each listed bundle whose zip is present and collects the
 * others as pending. The onDownload callbacks update the matching download row and, on completion,
 * unpack the pending zips and reload.
 */
package app.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.adapter.FontAdapter;
import keyboard.listeners.StringListener;
import app.project.model.TextLayer;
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

public class FontStyleFragment extends Fragment {

    public StringListener listener;
    public Activity activity;
    /**
     * Location of the zip for the default fonts: <zip bundle dir>/font_style/font_style.zip.
     */
    public String zipPath;
    /**
     * Root for unpacked fonts: <unzip dir>/font_style. The defaults go into its default subfolder,
     * and each listed bundle goes into a subfolder named by its text.
     */
    public String fontDir;
    /**
     * Entries shown by the adapter. A plain entry holds an absolute font file path in its color
     * field. A download group entry has the color DownloadImages and its children are the pending
     * layers.
     */
    public List<TextLayer> fontStyles;
    public FontAdapter fontAdapter;
    /**
     * Layers whose zip is not on disk. The list is cleared and rebuilt on each processFontList
     * call, and copyAllFonts unpacks all of them together.
     */
    public List<TextLayer> pendingDownloads;
    public RecyclerView fontRecyclerView;
    public PrefsManager prefHelper;

    public static FontStyleFragment newInstance() {
        FontStyleFragment fragment = new FontStyleFragment();
        return fragment;
    }

    public FontStyleFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_font_style, container, false);
        bindViews(view);
        initState();
        initExtras();
        // prepareFonts creates fontAdapter, which processFontList notifies later, so prepareFonts
        // must run before loadFontStyles.
        prepareFonts();
        loadFontStyles();
        return view;
    }

    public void setListener(StringListener listener) {
        this.listener = listener;
    }

    public final void initExtras() {

    }

    public final void bindViews(View view) {
        fontRecyclerView = view.findViewById(R.id.rvFontStyle);
    }

    public final void initState() {
        activity = getActivity();
        fontStyles = new ArrayList<>();
        pendingDownloads = new ArrayList<>();
        prefHelper = PrefsManager.getInstance(activity);
        zipPath = MediaUtils.getZipBundleDirectory(activity) + File.separator + "font_style" + File.separator + "font_style.zip";
        fontDir = MediaUtils.getUnzipThemesDirectory(activity) + File.separator + "font_style";
    }

    public final void prepareFonts() {
        try {
            File zipFile = new File(zipPath);
            File unzipDir = new File(fontDir);
            // The default fonts are unpacked into fontDir/default, and the existence of that
            // folder is taken to mean they are already prepared.
            File bgDir = new File(unzipDir + File.separator + "default");
            String zipFileDirPath = MediaUtils.getZipBundleDirectory(activity) + File.separator + "font_style";
            File zipFileDir = new File(zipFileDirPath);
            // Makes sure the target folder exists before the asset copy below writes
            // font_style.zip into it.
            if( ! zipFileDir.exists() ) {
                zipFileDir.mkdirs();
            }
            if (bgDir.exists()) {
                loadLocalFonts();
            } else {
                if (zipFile.exists()) {
                    FileUtils.unzipBundle(zipFile, bgDir);
                    loadLocalFonts();
                } else {
                    // When there is neither an unpacked folder nor a saved zip,
                    // fonts/font_style.zip is copied from the assets into zipFileDirPath under the
                    // name font_style.zip, which is exactly zipPath. That zip is then unpacked.
                    String zipBgPath = "fonts" + File.separator + "font_style.zip";
                    FileUtils.copyAssetToFile(activity, zipBgPath, "font_style.zip", zipFileDirPath);
                    FileUtils.unzipBundle(zipFile, bgDir);
                    loadLocalFonts();
                }
            }
            // setupRecyclerView is inside the try, so it runs only when the steps above finish
            // without throwing.
            setupRecyclerView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void loadFontStyles() {
        String assetName = "font_style";
        String offlineJson = FileStorage.readThemeJson(activity, "fontStyle", assetName);
        if (offlineJson != null) {
            long curTime = System.currentTimeMillis();
            // The time of the last online load is kept as a string in preferences, and the fixed
            // default is parsed when none has been stored.
            long lastTime = Long.parseLong(prefHelper.getString("PREF_LAST_LOAD_FONT_STYLE", "1570007491990"));
            long timeDiff = curTime - lastTime;
            // toDays truncates the gap. A gap of 4 days 23 hours gives 4, so the cache is used,
            // while exactly 5 days goes online. A negative gap, such as from a clock set back,
            // also counts as recent.
            long days = TimeUnit.MILLISECONDS.toDays(timeDiff);
            if (days < 5) { // Cached data is recent enough
                Logger.debug("fontStyleData", "Load Offline");
                loadOfflineFonts(offlineJson);
            } else { // Cached data is too old, reload online
                Logger.debug("fontStyleData", "Load Online After");
                fetchFontsOnline();
            }
        } else { // No cached data, load online
            Logger.debug("fontStyleData", "Load Online After");
            fetchFontsOnline();
        }
    }

    public final void loadOfflineFonts(String jsonData) {
        String stickerKey = "font_style";
        List<TextLayer> categories = JsonParser.parseThemes(activity, jsonData, stickerKey);
        // A null parse result leaves the list as prepareFonts built it.
        if (categories != null) {
            processFontList(categories);
        }
    }

    public final void fetchFontsOnline() {
        // When there is no connection nothing is fetched, and the row keeps the default fonts.
        if (MediaUtils.isOnline(activity)) {
            String stepId = "87";
            String categoryId = "340";
            Call<ResponseBody> getCall = ApiClient.getApi().getFullscreenTheme(stepId, categoryId);
            getCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful() && response.body() != null) {
                            String responseStr = response.body().string();
                            JSONObject jsonObject = new JSONObject(responseStr);
                            // When status is false, nothing is processed, and both the cache and
                            // the stored timestamp stay unchanged.
                            boolean isSuccess = jsonObject.getBoolean("status");
                            if (isSuccess) { // Response Success
                                String stickerKey = "font_style";
                                List<TextLayer> fontStyles = JsonParser.parseThemes(activity, responseStr, stickerKey);
                                processFontList(fontStyles);
                                // The timestamp is stored after processing, so loadFontStyles
                                // treats this response as fresh for the next five days and reads
                                // it from the JSON saved just below.
                                long time = System.currentTimeMillis();
                                prefHelper.storeString("PREF_LAST_LOAD_FONT_STYLE", String.valueOf(time));
                                String assetName = "font_style";
                                FileStorage.saveThemeJson(activity, responseStr, "fontStyle", assetName);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Logger.debug("fontStyle", "Res Fail -> " + t.getMessage());
                }
            });
        }
    }

    public final void processFontList(List<TextLayer> categories) {
        try {
            // copyBasePath stays empty unless at least one layer's zip exists, and below it serves
            // only as that flag.
            String copyBasePath = "";
            pendingDownloads.clear();
            for (int i = 0; i < categories.size(); i++) {
                TextLayer tmpTextLayer = categories.get(i);
                // A layer's zip sits at imageUrl/shadow and is unpacked into fontDir/text. For
                // example, image URL /a and shadow b.zip give /a/b.zip.
                String filePath = tmpTextLayer.getImageUrl() + File.separator + tmpTextLayer.getShadow();
                File zipFile = new File(filePath);
                // Check Zip File Exist or Not, If Not Then Show Download
                if (!zipFile.exists()) {
                    pendingDownloads.add(tmpTextLayer);
                } else {
                    String dirPath = fontDir + File.separator + tmpTextLayer.getText();
                    File unzipDir = new File(dirPath);
                    copyBasePath = fontDir + File.separator + "font_style";
                    Logger.debug("DownloadProgressPercent", "unzipBgPath -> " + copyBasePath);
                    // An existing folder is taken as already unpacked and is not extracted again.
                    if (!unzipDir.exists()) {
                        FileUtils.unzipBundle(zipFile, unzipDir);
                    }
                }
            }
            // Pending layers add one group entry to the current list without clearing it. When
            // nothing is pending but some zip exists, the list is rebuilt from disk. An empty
            // categories list changes nothing.
            if (pendingDownloads.size() > 0) {
                TextLayer tmpFontStyle = new TextLayer();
                tmpFontStyle.setColor("DownloadImages");
                tmpFontStyle.setChildren(pendingDownloads);
                fontStyles.add(tmpFontStyle);
                fontAdapter.notifyDataSetChanged();
            } else {
                if (!copyBasePath.isEmpty()) {
                    loadLocalFonts();
                    fontAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds fontStyles from fontDir. Files inside each subfolder, one level deep, and files
     * lying directly in fontDir each become an entry. A missing fontDir leaves the list empty, and
     * File.listFiles gives no fixed order.
     */
    public final void loadLocalFonts() {
        fontStyles.clear();
        List<TextLayer> list = new ArrayList<>();
        File unzipDir = new File(fontDir);
        File[] files = unzipDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    list = listFontFiles(file);
                    fontStyles.addAll(list);
                } else {
                    TextLayer tmpFontStyle = new TextLayer();
                    tmpFontStyle.setColor(file.getAbsolutePath());
                    fontStyles.add(tmpFontStyle);
                }
            }
        }
        Logger.debug("bgImagesList", "List -> " + fontStyles.size());
    }

    /**
     * Returns one entry per regular file directly inside the folder and skips nested folders.
     */
    public final List<TextLayer> listFontFiles(File unzipDir) {
        List<TextLayer> bgList = new ArrayList<>();
        File[] files = unzipDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    TextLayer tmpImageBg = new TextLayer();
                    tmpImageBg.setColor(file.getAbsolutePath());
                    bgList.add(tmpImageBg);
                }
            }
        }
        return bgList;
    }

    public final void setupRecyclerView() {
        // One span with horizontal orientation, so the items form a single row.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 1, RecyclerView.HORIZONTAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Every item takes a single span, including the download entry
                String color = fontStyles.get(position).getColor();
                if (color.equalsIgnoreCase("DownloadImages")) {
                    return 1;
                } else {
                    return 1;
                }
            }
        });
        fontRecyclerView.setLayoutManager(layoutManager);
        // Created after prepareFonts has already loaded the local fonts, so the first layout shows
        // the defaults. Later changes to fontStyles are followed by notifyDataSetChanged.
        fontAdapter = new FontAdapter(activity, fontStyles, listener);
        fontRecyclerView.setAdapter(fontAdapter);
    }

    public final void copyAllFonts(TextLayer tmpFontStyle) {
        // Unpacks each pending zip in order, and after the last one reloads the list from disk and
        // refreshes the adapter. With no pending layers nothing is reloaded.
        for (int i = 0; i < pendingDownloads.size(); i++) {
            TextLayer textLayer = pendingDownloads.get(i);
            copyFontFile(textLayer);
            if (i == pendingDownloads.size() - 1) {
                notifyFontReady(pendingDownloads.get(i));
            }
        }
    }

    /**
     * Extracts the layer's zip into fontDir/text when the zip exists and otherwise does nothing.
     * Errors are printed and not passed on.
     */
    public final void copyFontFile(TextLayer tmpFontStyle) {
        try {
            String zipFilePath = tmpFontStyle.getImageUrl() + File.separator + tmpFontStyle.getShadow();
            File zipFile = new File(zipFilePath);
            String fontPath = fontDir + File.separator + tmpFontStyle.getText();
            File unzipDir = new File(fontPath);
            if (zipFile.exists()) {
                FileUtils.unzipBundle(zipFile, unzipDir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds fontStyles from disk and tells the adapter, so newly unpacked fonts replace the
     * download group entry.
     */
    public final void notifyFontReady(TextLayer tmpFontStyle) {
        loadLocalFonts();
        fontAdapter.notifyDataSetChanged();
    }

    /**
     * Matches each group entry that has a child whose shadow equals category, ignoring case. It
     * sets bold true and italic false on the entry and raises the app-wide downloading flag.
     * findViewHolderForAdapterPosition returns null for rows not laid out, so only a visible
     * download row shows the progress.
     */
    public void onDownloadProgress(String category, int progress) {
        for (int i = 0; i < fontStyles.size(); i++) {
            TextLayer tmpStickerCat = fontStyles.get(i);
            if (tmpStickerCat.getChildren() != null) {
                for (int j = 0; j < tmpStickerCat.getChildren().size(); j++) {
                    TextLayer tmpSticker = tmpStickerCat.getChildren().get(j);
                    if (tmpSticker.getShadow() != null && tmpSticker.getShadow().equalsIgnoreCase(category)) {
                        tmpStickerCat.setBold(true);
                        tmpStickerCat.setItalic(false);
                        MyApplication.isDownloading = true;
                        RecyclerView.ViewHolder viewHolder = fontRecyclerView.findViewHolderForAdapterPosition(i);
                        if (viewHolder instanceof FontAdapter.FontDownloadHolder) {
                            FontAdapter.FontDownloadHolder holder = (FontAdapter.FontDownloadHolder) viewHolder;
                            holder.moreCountText.setVisibility(View.GONE);
                            holder.progressLayout.setVisibility(View.VISIBLE);
                            holder.progressBar.setProgress(progress);
                            // A progress of 42 shows as "42 %".
                            holder.percentText.setText(String.valueOf(progress) + " %");
                        }
                    }
                }
            }
        }
    }

    /**
     * Completion sets bold false and italic true and clears the downloading flag. copyAllFonts
     * sits inside the holder check, so unpacking happens only when the download row is currently
     * laid out.
     */
    public void onDownloadComplete(String category) {
        for (int i = 0; i < fontStyles.size(); i++) {
            TextLayer tmpStickerCat = fontStyles.get(i);
            if (tmpStickerCat.getChildren() != null) {
                for (int j = 0; j < tmpStickerCat.getChildren().size(); j++) {
                    TextLayer tmpSticker = tmpStickerCat.getChildren().get(j);
                    if (tmpSticker.getShadow() != null && tmpSticker.getShadow().equalsIgnoreCase(category)) {
                        tmpStickerCat.setBold(false);
                        tmpStickerCat.setItalic(true);
                        MyApplication.isDownloading = false;
                        RecyclerView.ViewHolder viewHolder = fontRecyclerView.findViewHolderForAdapterPosition(i);
                        if (viewHolder instanceof FontAdapter.FontDownloadHolder) {
                            FontAdapter.FontDownloadHolder holder = (FontAdapter.FontDownloadHolder) viewHolder;
                            holder.moreCountText.setVisibility(View.GONE);
                            holder.progressLayout.setVisibility(View.GONE);
                            copyAllFonts(tmpStickerCat);
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the same flags as a progress update, but shows the progress area with 0 % and leaves
     * the bar value unchanged.
     */
    public void onDownloadStart(String category) {
        for (int i = 0; i < fontStyles.size(); i++) {
            TextLayer tmpStickerCat = fontStyles.get(i);
            if (tmpStickerCat.getChildren() != null) {
                for (int j = 0; j < tmpStickerCat.getChildren().size(); j++) {
                    TextLayer tmpSticker = tmpStickerCat.getChildren().get(j);
                    if (tmpSticker.getShadow() != null && tmpSticker.getShadow().equalsIgnoreCase(category)) {
                        tmpStickerCat.setBold(true);
                        tmpStickerCat.setItalic(false);
                        MyApplication.isDownloading = true;
                        RecyclerView.ViewHolder viewHolder = fontRecyclerView.findViewHolderForAdapterPosition(i);
                        if (viewHolder instanceof FontAdapter.FontDownloadHolder) {
                            FontAdapter.FontDownloadHolder holder = (FontAdapter.FontDownloadHolder) viewHolder;
                            holder.moreCountText.setVisibility(View.GONE);
                            holder.progressLayout.setVisibility(View.VISIBLE);
                            holder.percentText.setText("0 %");
                        }
                    }
                }
            }
        }
    }

    /**
     * An error clears both flags and the downloading flag, shows the count text again, hides the
     * progress area, and resets the bar and label to 0.
     */
    public void onDownloadError(String category) {
        for (int i = 0; i < fontStyles.size(); i++) {
            TextLayer tmpStickerCat = fontStyles.get(i);
            if (tmpStickerCat.getChildren() != null) {
                for (int j = 0; j < tmpStickerCat.getChildren().size(); j++) {
                    TextLayer tmpSticker = tmpStickerCat.getChildren().get(j);
                    if (tmpSticker.getShadow() != null && tmpSticker.getShadow().equalsIgnoreCase(category)) {
                        tmpStickerCat.setBold(false);
                        tmpStickerCat.setItalic(false);
                        MyApplication.isDownloading = false;
                        RecyclerView.ViewHolder viewHolder = fontRecyclerView.findViewHolderForAdapterPosition(i);
                        if (viewHolder instanceof FontAdapter.FontDownloadHolder) {
                            FontAdapter.FontDownloadHolder holder = (FontAdapter.FontDownloadHolder) viewHolder;
                            holder.moreCountText.setVisibility(View.VISIBLE);
                            holder.progressLayout.setVisibility(View.GONE);
                            holder.progressBar.setProgress(0);
                            holder.percentText.setText("0 %");
                        }
                    }
                }
            }
        }
    }
}
