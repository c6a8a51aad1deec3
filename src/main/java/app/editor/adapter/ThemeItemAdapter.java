/*
 * Lists theme thumbnails for one category and turns a tap into either a download or opening the
 * editor. Items whose italic flag is clear start a download through BundleDownloader, guarded by
 * the shared MyApplication.isTemplateDownloading flag so a second download is refused while it is
 * set. Items already marked ready are unzipped if needed, and their folder is scanned for
 * background, sticker, font and JSON entries. The scan results live in adapter fields that
 * downloadTheme fills and openEditor reads, so a scan must run right before each launch. Progress
 * views are driven from outside through the holder's show, hide, reset and update methods.
 */
package app.editor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import ads.interstitial.AdManager;
import ads.interstitial.InterstitialAdManager;

import app.theme.download.BundleDownloader;
import app.project.model.Project;
import app.project.model.TextLayer;
import app.storage.JsonParser;
import app.utils.FileUtils;
import app.utils.Logger;
import app.utils.MediaUtils;

import com.landerex.nameart.piclab.MyApplication;
import com.landerex.nameart.piclab.activity.NameArtActivity;
import com.yourname.pub.camera.R;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

public class ThemeItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<TextLayer> templates;
    public Activity activity;

    /**
     * When this is null, downloadTheme opens the editor at once. When it is set and interstitials
     * are enabled, downloadTheme shows the ad and does not call openEditor itself.
     */
    public InterstitialAdManager adHandler;

    public ThemeItemAdapter(Activity activity, List<TextLayer> data) {
        this.activity = activity;
        templates = data;
    }

    @Override
    public int getItemViewType(int position) {
        // Items whose text is "EXPLORE_OPTIONS" get type 1, and all others get type 2.
        // onCreateViewHolder ignores the type, so both use the same layout. getText must not be
        // null here.
        if (templates.get(position).getText().equals("EXPLORE_OPTIONS")) {
            return 1;
        }
        return 2;
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        getItemViewType(position);

        if (holder instanceof ThemeItemViewHolder) {
            final ThemeItemViewHolder itemHolder = (ThemeItemViewHolder) holder;
            final TextLayer item = templates.get(position);
            itemHolder.bindThumbnail(item);
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Check If Editor Ready Downloaded Theme
                    if (!item.isItalic()) {
                        // Download If Internet Available
                        if (MediaUtils.isOnline(activity)) {
                            // Check If Other Download In Progress
                            if (MyApplication.isTemplateDownloading) {
                                Toast.makeText(activity, activity.getResources().getString(R.string.please_wait_until_other_download_complete), Toast.LENGTH_SHORT).show();
                            } else {
                                // The flag is set before the download starts, so a quick second
                                // tap already sees it.
                                MyApplication.isTemplateDownloading = true;
                                // The progress UI is shown at zero right away, before any progress
                                // event arrives from outside.
                                itemHolder.downloadIcon.setVisibility(View.INVISIBLE);
                                itemHolder.progressLayout.setVisibility(View.VISIBLE);
                                itemHolder.progressBar.setProgress(0);
                                itemHolder.percentText.setText("0 %");

                                BundleDownloader.downloadIfMissing(item);

                            }
                        } else {
                            Toast.makeText(activity, activity.getResources().getString(R.string.internet_not_avail), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A ready item skips the network check entirely and works only from files
                        // already on disk.
                        itemHolder.downloadTheme(item);
                    }
                }
            });
        }


    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.from(activity).inflate(R.layout.row_template_items_by_category, parent, false);
        return new ThemeItemViewHolder(itemview);
    }

    public class ThemeItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbImage;
        public ImageView downloadIcon;
        public ProgressBar progressBar;
        public TextView percentText;
        public RelativeLayout progressLayout;

        public ThemeItemViewHolder(View itemview) {
            super(itemview);
            thumbImage = itemview.findViewById(R.id.ivThumb);
            downloadIcon = itemview.findViewById(R.id.ivDownload);
            progressLayout = itemview.findViewById(R.id.relDownloadProgress);
            progressBar = itemview.findViewById(R.id.downloadTemplate);
            percentText = itemview.findViewById(R.id.tvProgressPercent);
        }

        public void showProgressUi() {
            progressLayout.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.INVISIBLE);
        }

        /**
         * Hides both the progress and the icon, which is the look of a ready item, the same as
         * bindThumbnail gives an italic item.
         */
        public void hideDownloadUi() {
            progressLayout.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.GONE);
        }

        /**
         * INVISIBLE keeps the progress area's space in the layout, unlike the GONE used in
         * hideDownloadUi.
         */
        public void resetProgressUi() {
            progressLayout.setVisibility(View.INVISIBLE);
            downloadIcon.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            percentText.setText("0 %");
        }

        public void updateProgress(int Progress) {
            progressBar.setProgress(Progress);
            percentText.setText(Progress + " %");
        }

        public void bindThumbnail(TextLayer data) {
            // The thumbnail URL is stored in the model's background color field. A random color
            // drawable is shown while loading and on error, and DiskCacheStrategy.ALL keeps both
            // the source and the resized image on disk.
            Glide.with(activity).load(data.getBackgroundColor()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(MediaUtils.getRandomColorDrawable()).error(MediaUtils.getRandomColorDrawable()).into(thumbImage);
            // Both branches set the icon, and the progress is hidden, so a recycled holder never
            // keeps another item's state.
            if (data.isItalic()) {
                downloadIcon.setVisibility(View.GONE);
            } else {
                downloadIcon.setVisibility(View.VISIBLE);
            }
            progressLayout.setVisibility(View.GONE);
        }

        public void downloadTheme(TextLayer theme) {
            try {
                // Width and height are joined with no separator. For example text "Love", width
                // 1080 and height 1920 give "Love_10801920".
                String Folder_Name = theme.getText() + "_" + theme.getWidth() + "" + theme.getHeight();
                String Bundle_Path = theme.getImageUrl() + File.separator + theme.getShadow();
                File Bundle_File = new File(Bundle_Path);
                String Downloaded_Save_Path = theme.getImageName() + File.separator + Folder_Name;
                File Downloaded_File = new File(Downloaded_Save_Path);
                // An existing target folder is reused as is, so a bundle is only unzipped on its
                // first opening.
                if (!Downloaded_File.exists()) {
                    FileUtils.unzipBundle(Bundle_File, Downloaded_File);
                }

                scanSelectedFolder(Downloaded_Save_Path);
                // The counter grows on every successful opening, whether or not an ad is shown.
                MyApplication.themeOpenCount++;
                if (AdManager.AdConfig.isInterstitialEnabled()) {
                    if (!(adHandler == null)) {
                        adHandler.showInterstitialWhenReady();
                    } else {
                        openEditor();
                    }
                } else {
                    openEditor();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adapter-wide, not per theme. Each scan clears them first, so an entry the next theme lacks
     * is passed as null.
     */
    public String bgPath;
    public String stickerPath;
    public String fontPath;
    public Project themeData;

    // A bundle that unpacks into a single folder is scanned inside that folder
    public final void scanSelectedFolder(String path) {
        bgPath = stickerPath = fontPath = null;
        themeData = null;
        File Downloaded_Folder_Files = new File(path);
        File[] Downloaded_SubFolder_Files = Downloaded_Folder_Files.listFiles();
        // For example, a bundle that unpacks into one folder "theme1" is parsed inside theme1. If
        // the single entry is a plain file, nothing is parsed and every field stays null.
        if (Downloaded_SubFolder_Files.length == 1) {
            for (File subFile : Downloaded_SubFolder_Files) {
                if (subFile.isDirectory()) {
                    parseThemeFolder(subFile.getAbsolutePath());
                }
            }
        } else {
            parseThemeFolder(path);
        }
    }

    /**
     * Returns without doing anything when listFiles gives null. Entries are checked in listing
     * order, so a later matching entry overwrites an earlier one.
     */
    public final void parseThemeFolder(String path) {
        File parseFile = new File(path);
        File[] root_folder = parseFile.listFiles();
        if (root_folder != null) {
            for (File root : root_folder) {
                if (root.isDirectory() && root.getName().equalsIgnoreCase("bg")) {
                    findBackgroundImage(root);
                } else if (root.isDirectory() && root.getName().equalsIgnoreCase("sticker")) {
                    stickerPath = root.getAbsolutePath();
                } else if (root.getName().endsWith(".txt")) {
                    Logger.debug("themeFolderFiles", "Json File -> " + root.getName() + " Path -> " + root.getAbsolutePath());

                    readThemeJson(root);

                } else if (root.getName().equalsIgnoreCase("font") || root.getName().equalsIgnoreCase("fonts")) {
                    fontPath = root.getAbsolutePath();
                }
            }
        }
    }

    /**
     * The last file with a matching extension wins. The check is case-sensitive, so names ending
     * in ".PNG" or ".JPG" are not picked up.
     */
    public final void findBackgroundImage(File bg) {
        File[] bgFiles = bg.listFiles();
        for (File s : bgFiles) {
            if (s.getName().endsWith(".jpg") || s.getName().endsWith(".jpeg") || s.getName().endsWith(".png")) {
                bgPath = s.getAbsolutePath();
            }
        }
    }

    public final void openEditor() {
        // Send Data To NameArt Activity
        Intent nameart_i = new Intent(activity, NameArtActivity.class);
        Bundle nameart_b = new Bundle();
        // Null values are passed on as they are, so NameArtActivity receives null for any part the
        // scan did not find.
        nameart_b.putString("THEME_INFO_BG_PATH", bgPath);
        nameart_b.putString("THEME_INFO_STICKER_PATH", stickerPath);
        nameart_b.putSerializable("THEME_INFO_TEXT_DATA", themeData);
        nameart_b.putSerializable("THEME_INFO_FONT_PATH", fontPath);
        nameart_i.putExtra("BUNDLE", nameart_b);
        activity.startActivity(nameart_i);
    }

    public final void readThemeJson(File file) {
        try {
            StringBuilder jsonFileText = new StringBuilder();
            FileInputStream in = new FileInputStream(file);
            DataInputStream dataInputStream = new DataInputStream(in);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(dataInputStream));
            String line;
            // readLine drops line breaks, so the lines are joined with no separator. JSON allows
            // this between tokens.
            while ((line = bufferedReader.readLine()) != null) {
                jsonFileText.append(line);
            }
            dataInputStream.close();
            Logger.debug("localJsonFile", "jsonFileText -> " + jsonFileText);
            // A parse result replaces any themeData set by an earlier .txt file in the same scan.
            themeData = JsonParser.parseTemplate(jsonFileText.toString());

            Logger.debug("themeDataInfoModel", "themeDataInfoModel -> " + themeData);
        } catch (Exception e) {
            // On failure themeData keeps what this scan found before, or null.
            e.printStackTrace();
        }
    }

}
