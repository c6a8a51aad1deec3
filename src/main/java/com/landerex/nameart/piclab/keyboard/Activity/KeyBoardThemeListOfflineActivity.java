/*
 * Shows the keyboard backgrounds of one theme category, after fetching and extracting that
 * category's zip bundle into the app cache if it is not there yet. init reads the category list
 * and id from the intent and picks that category's bundle URL. If cache/KeyboardThem/<categoryId>
 * exists, init lists it; otherwise it hands off to downloadTheme, whose completion listener calls
 * unzip, which then calls loadThemeList. themeDir, themeUri, categoryId and themePath are set by
 * init and read by the later steps, so init must run first. Back, a download error and a failed
 * extraction all end on the category screen.
 */
package com.landerex.nameart.piclab.keyboard.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.interstitial.AdCallback;
import ads.interstitial.AdManager;

import app.utils.GridSpacingItemDecoration;
import app.utils.PrefsManager;

import lib.downloader.CancelListener;
import lib.downloader.CompleteListener;
import lib.downloader.Downloader;
import lib.downloader.DownloadError;
import lib.downloader.PauseListener;
import lib.downloader.Progress;
import lib.downloader.ProgressListener;
import lib.downloader.StartListener;
import lib.downloader.request.DownloadRequest;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landerex.nameart.customAd.CustomBanner;
import com.landerex.nameart.piclab.MyApplication;
import com.yourname.pub.camera.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import keyboard.adapter.BackgroundAdapter;
import keyboard.model.NewTheme;
import kotlin.io.FilesKt;

public class KeyBoardThemeListOfflineActivity extends AppCompatActivity {

    public ArrayList<NewTheme> categories = new ArrayList<>();
    public File[] themeFiles;
    /**
     * fileNames first collects the raw file names and is then replaced by paddedNames, the list
     * handed to the adapter.
     */
    public ArrayList<String> fileNames = new ArrayList<>();
    public ArrayList<String> paddedNames = new ArrayList<>();
    public PrefsManager preferences;
    public BackgroundAdapter adapter;
    public String themeUri, themePath;
    public int categoryId;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public File themeDir;
    public ImageView backButton;

    /*Ad*/
    public AdCallback adListener = new AdCallback() {
        @Override
        public void onAdDismissed() {
            continueAfterAd(KeyBoardThemeListOfflineActivity.this);
        }

        @Override
        public void onAdShown() {
        }

        @Override
        public void onAdFailedToShow() {
            continueAfterAd(KeyBoardThemeListOfflineActivity.this);
        }
    };

    /**
     * Dismissal and failure of the back ad both arrive here, so back always ends on the category
     * screen.
     */
    public static void continueAfterAd(KeyBoardThemeListOfflineActivity activity) {
        activity.openThemeCategories();
    }
    /*Ad*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyboard_theme_list_offline);
        loadBanners();
        // findViews must come before init, which uses recyclerView and progressBar at once, and
        // before setupBackButton, which needs backButton.
        findViews();
        init();
        setupBackButton();
    }

    public final void setupBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public final void findViews() {
        progressBar = findViewById(R.id.progressbar);
        recyclerView = findViewById(R.id.rvKeyboardList);
        backButton=findViewById(R.id.ivBack);
    }

    public final void loadBanners() {
        final CustomBanner customTopBanner = findViewById(R.id.customTopBanner);
        customTopBanner.configure(
                this,
                "remote_key_board_theme_list_offline_activity_banner_type",  // parameter name for controlling the banner type
                "remote_banner_id",               // parameter for the banner id
                "remote_native_id",               // parameter for the native ad id
                "remote_fb_banner_id",            // parameter for the Facebook banner placement id
                "remote_fb_native_id");           // parameter for the FB native id

        final CustomBanner customBottomBanner = findViewById(R.id.customBottomBanner);
        customBottomBanner.configure(
                this,
                "remote_key_board_theme_list_offline_activity_native_type",  // parameter name for controlling the banner type
                "remote_banner_id",               // parameter for the banner id
                "remote_native_id",               // parameter for the native ad id
                "remote_fb_banner_id",            // parameter for the Facebook banner placement id
                "remote_fb_native_id");           // parameter for the FB native id

    }

    @Override
    public void onBackPressed() {
        // Back has no pending action here: after the backward ad, or straight away when the switch
        // is "0", the config is not loaded or no backward ad exists, the category screen opens.
        MyApplication.activityCount++;
        if (!MyApplication.getApplication().getRemoteValue("remote_key_board_theme_list_offline_activity_inter_ad_on_off").equals("0") &&
                AdManager.config.isLoaded() && MyApplication.getApplication().backwardInterAd != null) {
            MyApplication.getApplication().backwardInterAd.setActivity(KeyBoardThemeListOfflineActivity.this);
            MyApplication.adCallback = adListener;
            MyApplication.getApplication().backwardInterAd.showInterstitialWithLoading();
        } else {
            openThemeCategories();
        }
    }

    /**
     * Finishing after the start leaves this screen off the back stack.
     */
    public final void openThemeCategories() {
        startActivity(new Intent(this, KeyBoardThemsCategoryActivity.class));
        finish();
    }

    /**
     * categories and requestedCategoryId are only logged; the download URL is the themeUri chosen in init.
     */
    public final void downloadTheme(List<NewTheme> categories, int requestedCategoryId, File themeDir) {


        Gson gson = new Gson();
        Log.e("ddd", gson.toJson(categories));
        Log.e("ddd", String.valueOf(requestedCategoryId));

        // path is the zip location, themeDir plus the last URL segment; the complete listener
        // saves it and rebuilds the same File to unzip.
        final String path = themeDir + File.separator + extractFileName(themeUri);
        Log.e("finalUri", themeUri);

        // The request uses the same folder and file name as path; the start, pause, cancel and
        // progress listeners below do nothing.
        DownloadRequest prDownloader = Downloader.download(themeUri, themeDir + File.separator, extractFileName(themeUri))
                .build();

        prDownloader.setOnStartListener(new StartListener() {
            @Override
            public void onStartOrResume() {

            }
        });

        prDownloader.setOnPauseListener(new PauseListener() {
            @Override
            public void onPause() {

            }
        });
        prDownloader.setOnCancelListener(new CancelListener() {
        });

        prDownloader.setOnProgressListener(new ProgressListener() {
            @Override
            public void onProgress(Progress progress) {
            }
        });

        prDownloader.setOnCompleteListener(new CompleteListener() {
            @Override
            public void onDownloadComplete() {
                // Saves the zip path under keyboard_bg, then creates the themeDir/categoryId
                // folder and extracts into it; init looks for that folder on the next visit.
                preferences.storeString("keyboard_bg", String.valueOf(path));
                Log.e("Download ", "final complate" + " ==> ");

                Log.e("position", String.valueOf(requestedCategoryId));
                File fileDir = new File(themeDir + File.separator + extractFileName(themeUri));
                Log.e("position", String.valueOf(requestedCategoryId));
                // The folder is named from the categoryId field set in init, not from
                // requestedCategoryId; the two are equal whenever init found a matching category.
                File file = new File(themeDir + File.separator + categoryId);
                Log.e("input", String.valueOf(fileDir));
                Log.e("input", String.valueOf(file));

                if (!file.exists()) {
                    file.mkdirs();
                }
                unzip(fileDir, file);
            }

            @Override
            public void onError(DownloadError error) {

                // Errors are logged and the screen goes back to the categories.
                Log.e("Download ", " ==> " + error.getCode());
                Log.e("Download ", " ==> " + error.getResponse());
                Log.e("Download ", " ==> " + error.getMessage());
                openThemeCategories();

            }
        });
    }

    public static String extractFileName(String url) {
        return url.replaceFirst(".*/([^/?]+).*", "$1");
    }

    public final void loadThemeList() {
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // listFiles gives null when the folder is missing or unreadable; then no adapter is set,
        // but the progress bar is already hidden.
        File categoryDir = new File(themeDir + File.separator + categoryId);
        themeFiles = categoryDir.listFiles();

        if (themeFiles != null) {
            for (File file : themeFiles) {
                Log.e("listfiles", file.getName());
                fileNames.add(file.getName());
            }
            // Adds an "empty" marker before each index that is a positive multiple of 4: nine
            // names n0..n8 become n0 n1 n2 n3 empty n4 n5 n6 n7 empty n8.
            for (int i = 0; i < fileNames.size(); i++) {
                if (i != 0) {
                    if (i % 4 == 0) {
                        paddedNames.add("empty");
                    }
                }
                paddedNames.add(fileNames.get(i));

            }

            // The old list is cleared, and from here on both fields refer to the single padded
            // list.
            fileNames.clear();
            fileNames = paddedNames;
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(KeyBoardThemeListOfflineActivity.this,
                    LinearLayoutManager.VERTICAL, false);
            adapter = new BackgroundAdapter(fileNames, this, themePath);
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 10, true));
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Extracts every entry under targetDirectory, creating folders as needed. Any exception stops
     * extraction, removes targetDirectory so the next visit downloads the bundle again, and goes
     * back to the categories. loadThemeList runs only if every entry succeeds.
     */
    public void unzip(File zipFile, File targetDirectory) {
        try (FileInputStream fis = new FileInputStream(zipFile);
             BufferedInputStream bis = new BufferedInputStream(fis);
             ZipInputStream zis = new ZipInputStream(bis)) {
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[81920];
            // Each entry's canonical path must be the target itself or lie under it; an entry
            // named "../x" resolves beside the target, fails this check, and the SecurityException
            // sends control to the catch.
            String targetPath = targetDirectory.getCanonicalPath();
            while ((ze = zis.getNextEntry()) != null) {
                File file = new File(targetDirectory, ze.getName());
                String filePath = file.getCanonicalPath();
                if (!filePath.equals(targetPath) && !filePath.startsWith(targetPath + File.separator)) {
                    throw new SecurityException("Entry is outside of the target directory: " + ze.getName());
                }
                // A directory entry creates itself; a file entry creates its parent, since a zip
                // need not hold separate entries for its folders.
                File dir = ze.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                }
                if (ze.isDirectory()) {
                    continue;
                }
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    // zis.read returns -1 at the end of the current entry, not of the archive, so
                    // each pass copies exactly one entry.
                    while ((count = zis.read(buffer)) != -1) {
                        fos.write(buffer, 0, count);
                    }
                }
            }
            // Zip file extraction is done
            loadThemeList();

        } catch (Exception e) {
            FilesKt.deleteRecursively(targetDirectory);
            openThemeCategories();
        }
    }

    public final void init() {

        // A layout manager is set before the list is hidden behind the progress bar; loadThemeList
        // installs a new one later.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(KeyBoardThemeListOfflineActivity.this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // Load categories and preferences
        preferences = PrefsManager.getInstance(this);
        categories = new ArrayList<>();
        // 0 when the intent has no catid extra.
        int requestedCategoryId = getIntent().getIntExtra("catid", 0);
        Type listType = new TypeToken<List<NewTheme>>() {
        }.getType();
        categories = new Gson().fromJson(getIntent().getStringExtra("catarray"), listType);


        // When several categories match, the last one wins; when none match, themeUri stays null
        // and categoryId stays 0.
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getCategoryId().equals(requestedCategoryId)) {
                themeUri = String.valueOf(categories.get(i).getBundle());
                categoryId = categories.get(i).getCategoryId();
                Log.e("finaluri", themeUri);
            }
        }

        Log.e("intent", String.valueOf(requestedCategoryId));

        Log.e("intent", new Gson().toJson(categories));


        // Prepare directory for theme storage
        File cacheDir = this.getCacheDir();
        // mkdir creates only the KeyboardThem level, which is enough because getCacheDir returns
        // an existing directory.
        themeDir = new File(cacheDir.getAbsolutePath() + "/KeyboardThem");
        if (!themeDir.exists()) {
            themeDir.mkdir();
        }
        File file = new File(themeDir + File.separator + categoryId);
        // themePath names the same folder as file and is passed to the adapter along with the
        // listed names.
        themePath = themeDir + File.separator + categoryId;
        Log.e("listfiles", String.valueOf(themeDir));
        Log.e("listfiles", String.valueOf(categoryId));

        // The category folder appears only after a download completes and is removed again if
        // extraction fails, so its presence means the bundle was fetched and extracted.
        if (!file.exists()) {
            // Theme not extracted yet: download it first

            downloadTheme(categories, requestedCategoryId, themeDir);
            Log.e("file", "NOTexist");


        } else {
            Log.e("file", "exist");

            loadThemeList();
        }
    }
}
