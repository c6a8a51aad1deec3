/*
 * Builds download requests from TextLayer records and reports their events to screens held in
 * static MyApplication fields. Each record gives Downloader.download its getFontName, a directory
 * from getImageUrl and a file name from getShadow, which also names the item to the screens.
 * getCreateTime acts as the expected byte count for percentages. An instance walks a bundle's
 * children one by one from last to first, chaining each next request from the completion listener,
 * and reports one combined percent. The static methods handle single theme or background items,
 * and downloadIfMissing skips items whose file exists.
 */
package app.theme.download;

import lib.downloader.CancelListener;
import lib.downloader.CompleteListener;
import lib.downloader.DownloadError;
import lib.downloader.Downloader;
import lib.downloader.PauseListener;
import lib.downloader.Progress;
import lib.downloader.ProgressListener;
import lib.downloader.StartListener;
import lib.downloader.request.DownloadRequest;
import app.ui.background.BackgroundCategoryFragment;
import app.ui.fragments.FontStyleFragment;
import app.frame.FrameCategoryFragment;
import app.pattern.PatternCategoryFragment;
import app.sticker.ui.StickerCategoryFragment;
import app.project.model.TextLayer;
import app.utils.Logger;

import com.landerex.nameart.piclab.MyApplication;

import java.io.File;

public class BundleDownloader {
    /**
     * Parent record whose children are the items to fetch.
     */
    public TextLayer bundle;
    /**
     * Sum of the children's getCreateTime values, logged once the sum is complete.
     */
    public long totalBytes = 0;
    /**
     * Children not yet finished, and also the 1-based index of the next child, since downloadNext
     * takes child remaining - 1.
     */
    public int remaining;
    /**
     * Child count at start; each item's percent is divided by it, so every child weighs equally.
     */
    public int total;
    /**
     * Percent of the bundle covered by finished children, recomputed on each progress event.
     */
    public float percent = 0;
    /**
     * Children finished so far; it rises as remaining falls.
     */
    public int completed = 0;

    public BundleDownloader(TextLayer bundle) {
        this.bundle = bundle;
    }

    /**
     * Resets the counters and begins with the last child. totalBytes is added to rather than
     * reset, so a second call adds to the previous sum. An empty child list leaves remaining at 0,
     * so downloadNext builds no request.
     */
    public void start() {
        remaining = bundle.getChildren().size();
        total = bundle.getChildren().size();
        for (int i = 0; i < bundle.getChildren().size(); i++) {
            totalBytes += bundle.getChildren().get(i).getCreateTime();
            if (i == bundle.getChildren().size() - 1) {
                Logger.debug("DownloadProgressPercent", "Start Download Total Size -> " + totalBytes);
            }
        }
        downloadNext();
    }

    /**
     * Screens are looked up at each event, so a fragment swapped in during a download receives the
     * later events.
     */
    public final void downloadItem(TextLayer item) {
        String dirPath = item.getImageUrl() + File.separator;
        DownloadRequest download = Downloader.download(item.getFontName(), dirPath, item.getShadow()).build();
        download.setOnStartListener(new StartListener() {
            @Override
            public void onStartOrResume() {
                Logger.debug("DownloadProgressPercent", "onStartOrResume");
                // Only a FontStyleFragment shown in nameArtActivity hears bundle events; any other
                // fragment, or no activity, drops them.
                if (MyApplication.nameArtActivity != null && MyApplication.nameArtActivity.getCurrentFragment() != null) {
                    Object fragment = MyApplication.nameArtActivity.getCurrentFragment();
                    if (fragment instanceof FontStyleFragment) {
                        ((FontStyleFragment) fragment).onDownloadStart(item.getShadow());
                    }
                }
            }

        });
        download.setOnPauseListener(new PauseListener() {
            @Override
            public void onPause() {

            }
        });
        download.setOnCancelListener(new CancelListener() {});
        download.setOnProgressListener(new ProgressListener() {
            @Override
            public void onProgress(Progress progress) {

                // Overall progress: finished items plus the share of the current one
                percent = 100.0F / total * completed;
                int overallPercent;
                if (completed == 0) {
                    // Example: total 4, getCreateTime() 1000 and progress.currentBytes 500 give
                    // 500*100/1000/4 = 12. After one finished child, percent adds 25, giving 37.
                    // Both branches give the same value, since percent is 0 while completed is 0.
                    overallPercent = (int) ((progress.currentBytes * 100) / item.getCreateTime() / total);
                } else {
                    // Each term is truncated on its own, so the sum can fall below the exact
                    // value. Example: with total 3, one child done and half of the current one, 16
                    // + 33 gives 49, not 50.
                    overallPercent = (int) ((progress.currentBytes * 100) / item.getCreateTime() / total) + (int) percent;
                }
                Logger.debug("DownloadProgressPercent", "Per -> " + overallPercent);
                if (MyApplication.nameArtActivity != null && MyApplication.nameArtActivity.getCurrentFragment() != null) {
                    Object fragment = MyApplication.nameArtActivity.getCurrentFragment();
                    if (fragment instanceof FontStyleFragment) {
                        ((FontStyleFragment) fragment).onDownloadProgress(item.getShadow(), overallPercent);
                    }
                }
            }
        });
        download.setOnCompleteListener(new CompleteListener() {

            @Override
            public void onDownloadComplete() {
                // The child is counted before the next one is chosen, which keeps downloadNext
                // aimed at the next child down.
                remaining--;
                completed++;
                Logger.debug("DownloadProgressPercent", "totalNoOfDownloads -> " + remaining);
                // Completion is reported once, with the file name of the last request, which is
                // child 0.
                if (remaining == 0) {
                    Logger.debug("DownloadProgressPercent", "All Download Complete");
                    if (MyApplication.nameArtActivity != null && MyApplication.nameArtActivity.getCurrentFragment() != null) {
                        Object fragment = MyApplication.nameArtActivity.getCurrentFragment();
                        if (fragment instanceof FontStyleFragment) {
                            ((FontStyleFragment) fragment).onDownloadComplete(item.getShadow());
                        }
                    }
                } else {
                    Logger.debug("DownloadProgressPercent", "Start Another Download");
                    downloadNext();
                }


            }

            // An error ends the chain: no further child is fetched and remaining keeps its value.
            @Override
            public void onError(DownloadError error) {
                Logger.debug("DownloadProgressPercent", "onError");
                if (MyApplication.nameArtActivity != null && MyApplication.nameArtActivity.getCurrentFragment() != null) {
                    Object fragment = MyApplication.nameArtActivity.getCurrentFragment();
                    if (fragment instanceof FontStyleFragment) {
                        ((FontStyleFragment) fragment).onDownloadError(item.getShadow());
                    }
                }
            }
        });
    }

    /**
     * With total 3 the order is child 2, then 1, then 0.
     */
    public final void downloadNext() {
        if (remaining > 0) {
            downloadItem(bundle.getChildren().get(remaining - 1));
        }
    }

    /**
     * Builds a request for one theme item. Events go to the theme fragment of
     * createArtHomeActivity and to allTemplatesActivity, each checked for null separately, so both
     * can receive the same event.
     */
    public static void startThemeDownload(TextLayer item) {
        String dirPath = item.getImageUrl() + File.separator;
        // Drop the trailing separator again
        String finalDirPath = dirPath.substring(0, dirPath.lastIndexOf("/"));
        // On Android File.separator is "/", so the cut removes exactly the separator added above
        // and the request gets getImageUrl unchanged.
        DownloadRequest download = Downloader.download(item.getFontName(), finalDirPath, item.getShadow()).build();

        download.setOnStartListener(new StartListener() {
            @Override
            public void onStartOrResume() {

                if (MyApplication.createArtHomeActivity != null) {
                    if (MyApplication.createArtHomeActivity.getThemeFragment() != null) {
                        Logger.debug("themeDownloader", "onStartOrResume Download");
                        MyApplication.createArtHomeActivity.getThemeFragment().onThemeDownloadStart(item.getShadow());
                    }
                }
                if (MyApplication.allTemplatesActivity != null)

                {
                    MyApplication.allTemplatesActivity.onThemeDownloadStart(item.getShadow());
                }


            }

        });
        download.setOnPauseListener(new PauseListener() {


            @Override
            public void onPause() {


            }
        });
        download.setOnCancelListener(new CancelListener() {});
        download.setOnProgressListener(new ProgressListener() {

            @Override
            public void onProgress(Progress progress) {
                // Percent of this single item. Example: progress.currentBytes 250 of getCreateTime() 1000
                // gives 25.
                int itemPercent = (int) ((progress.currentBytes * 100) / item.getCreateTime());
                Logger.debug("DownloadThemeBundle", "Progress -> " + itemPercent);


                // The two receivers take the arguments in opposite order: percent first for the
                // fragment, file name first for the activity.
                if (MyApplication.createArtHomeActivity != null) {
                    if (MyApplication.createArtHomeActivity.getThemeFragment() != null) {
                        Logger.debug("themeDownloader", "onProgress Download -> " + itemPercent);
                        MyApplication.createArtHomeActivity.getThemeFragment().onThemeDownloadProgress(itemPercent, item.getShadow());
                    }
                }
                if (MyApplication.allTemplatesActivity != null)

                {
                    MyApplication.allTemplatesActivity.onThemeDownloadProgress(item.getShadow(), itemPercent);
                }


            }

        });
        download.setOnCompleteListener(new CompleteListener() {

            @Override
            public void onDownloadComplete() {

                if (MyApplication.createArtHomeActivity != null) {
                    if (MyApplication.createArtHomeActivity.getThemeFragment() != null) {
                        Logger.debug("themeDownloader", "onDownloadComplete -> ");
                        MyApplication.createArtHomeActivity.getThemeFragment().onThemeDownloadComplete(item.getShadow());
                    }
                }

                if (MyApplication.allTemplatesActivity != null)

                {
                    MyApplication.allTemplatesActivity.onThemeDownloadComplete(item.getShadow());

                }


            }

            @Override
            public void onError(DownloadError error) {

                // Only this log sees the library's error message; the receivers get just the file
                // name.
                Logger.debug("DownloadThemeBundle", "onError Zip: " + error.getMessage());
                if (MyApplication.createArtHomeActivity != null) {
                    if (MyApplication.createArtHomeActivity.getThemeFragment() != null) {
                        Logger.debug("themeDownloader", "onError -> ");
                        MyApplication.createArtHomeActivity.getThemeFragment().onThemeDownloadError(item.getShadow());
                    }
                }


                if (MyApplication.allTemplatesActivity != null)

                {
                    MyApplication.allTemplatesActivity.onThemeDownloadError(item.getShadow());
                }
            }
        });

    }

    /**
     * Checks the file at getImageUrl plus getShadow, the same directory and name the theme request
     * is built with, and builds a request only when that file is absent.
     */
    public static void downloadIfMissing(TextLayer item) {
        File fileToLoad = new File(item.getImageUrl() + File.separator + item.getShadow());
        if (!fileToLoad.exists()) {
            Logger.debug("DownloadThemeBundle", "downloadTheme");
            startThemeDownload(item);
        }
    }

    /**
     * Builds a request for one background-type item. Events go to the current fragment of
     * nameArtActivity when it is one of four category fragment types, tested in order so only the
     * first match hears them. They also go separately to materialBgByCatActivity when it is
     * non-null.
     */
    public static void startBgImageDownload(TextLayer item) {


        String dirPath = item.getImageUrl() + File.separator;
        DownloadRequest download = Downloader.download(item.getFontName(), dirPath, item.getShadow()).build();
        download.setOnStartListener(new StartListener() {
            @Override
            public void onStartOrResume() {
                // Global flag raised on start or resume and lowered on completion or error; a
                // pause leaves it raised.
                MyApplication.isDownloading = true;
                if (MyApplication.nameArtActivity != null && MyApplication.nameArtActivity.getCurrentFragment() != null) {
                    Object fragment = MyApplication.nameArtActivity.getCurrentFragment();
                    if (fragment instanceof BackgroundCategoryFragment) {
                        ((BackgroundCategoryFragment) fragment).onDownloadStart(item.getShadow());
                    }
                    else if (fragment instanceof StickerCategoryFragment) {
                        ((StickerCategoryFragment) fragment).onDownloadStart(item.getShadow());
                    }
                    else if (fragment instanceof FrameCategoryFragment) {
                        ((FrameCategoryFragment) fragment).onDownloadStart(item.getShadow());
                    }
                    else if (fragment instanceof PatternCategoryFragment) {
                        ((PatternCategoryFragment) fragment).onDownloadStart(item.getShadow());
                    }

                }

                if (MyApplication.materialBgByCatActivity != null) {

                    MyApplication.materialBgByCatActivity.onDownloadStart(item.getShadow());

                }

            }
        });
        download.setOnCancelListener(new CancelListener() {});
        download.setOnPauseListener(new PauseListener() {

            @Override
            public void onPause() {

                Logger.debug("downloadBgImages", "download onPause");

            }


        });
        download.setOnProgressListener(new ProgressListener() {

            @Override
            public void onProgress(Progress progress) {
                // Example: 750 of 3000 bytes gives 25. Multiplying before dividing keeps
                // whole-percent precision in long arithmetic.
                int itemPercent = (int) ((progress.currentBytes * 100 / item.getCreateTime()));
                Logger.debug("downloadBgImages", "progressPercentage -> " + itemPercent);
                if (MyApplication.nameArtActivity != null && MyApplication.nameArtActivity.getCurrentFragment() != null) {
                    Object fragment = MyApplication.nameArtActivity.getCurrentFragment();
                    if (fragment instanceof BackgroundCategoryFragment) {
                        ((BackgroundCategoryFragment) fragment).onDownloadProgress(item.getShadow(), itemPercent);
                    }
                    else if (fragment instanceof StickerCategoryFragment) {
                        ((StickerCategoryFragment) fragment).onDownloadProgress(item.getShadow(), itemPercent);
                    }
                    else if (fragment instanceof FrameCategoryFragment) {
                        ((FrameCategoryFragment) fragment).onDownloadProgress(item.getShadow(), itemPercent);
                    }
                    else if (fragment instanceof PatternCategoryFragment) {
                        ((PatternCategoryFragment) fragment).onDownloadProgress(item.getShadow(), itemPercent);
                    }

                }
                if (MyApplication.materialBgByCatActivity != null) {

                    MyApplication.materialBgByCatActivity.onDownloadProgress(item.getShadow(), itemPercent);
                }
            }


        });
        download.setOnCompleteListener(new CompleteListener() {

            @Override
            public void onDownloadComplete() {

                MyApplication.isDownloading = false;
                if (MyApplication.nameArtActivity != null && MyApplication.nameArtActivity.getCurrentFragment() != null) {
                    Object fragment = MyApplication.nameArtActivity.getCurrentFragment();
                    if (fragment instanceof BackgroundCategoryFragment) {
                        ((BackgroundCategoryFragment) fragment).onDownloadComplete(item.getShadow());
                    }
                    else if (fragment instanceof StickerCategoryFragment) {
                        ((StickerCategoryFragment) fragment).onDownloadComplete(item.getShadow());
                    }
                    else if (fragment instanceof FrameCategoryFragment) {
                        ((FrameCategoryFragment) fragment).onDownloadComplete(item.getShadow());
                    }
                    else if (fragment instanceof PatternCategoryFragment) {
                        ((PatternCategoryFragment) fragment).onDownloadComplete(item.getShadow());
                    }
                }

                if (MyApplication.materialBgByCatActivity != null) {

                    MyApplication.materialBgByCatActivity.onDownloadComplete(item.getShadow());
                }
            }

            @Override
            public void onError(DownloadError error) {
                // Cleared here too, so a failed request does not leave the flag raised.
                MyApplication.isDownloading = false;
                if (MyApplication.nameArtActivity != null && MyApplication.nameArtActivity.getCurrentFragment() != null) {
                    Object fragment = MyApplication.nameArtActivity.getCurrentFragment();
                    if (fragment instanceof BackgroundCategoryFragment) {
                        ((BackgroundCategoryFragment) fragment).onDownloadError(item.getShadow());
                    }
                    else if (fragment instanceof StickerCategoryFragment) {
                        ((StickerCategoryFragment) fragment).onDownloadError(item.getShadow());
                    }
                    else if (fragment instanceof FrameCategoryFragment) {
                        ((FrameCategoryFragment) fragment).onDownloadError(item.getShadow());
                    }
                    else if (fragment instanceof PatternCategoryFragment) {
                        ((PatternCategoryFragment) fragment).onDownloadError(item.getShadow());
                    }


                }
                if (MyApplication.materialBgByCatActivity != null) {

                    MyApplication.materialBgByCatActivity.onDownloadError(item.getShadow());

                }

            }
        });

    }


}
