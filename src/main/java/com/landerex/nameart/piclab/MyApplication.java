/*
 * Android application object that starts the ad SDKs and Firebase when the process starts, and
 * keeps process-wide state in static fields that screens read and reset. A gallery scan queries
 * MediaStore and groups images by bucket id into folderImages and bucketIds; WhatsApp status files
 * are added under the id "-1". A remote-config fetch sets the AdManager flags, and the
 * remote-value getters check those flags, returning an empty string while a fetch runs. instance
 * is set in onCreate, so getInstance and getApplication return null before then. The forward and
 * backward interstitial managers are each created only once.
 */
package com.landerex.nameart.piclab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import ads.interstitial.AdCallback;
import ads.interstitial.AdManager;
import ads.interstitial.InterstitialAdManager;
import ads.interstitial.InterstitialLauncher;
import app.project.core.common.features.billing.PurchaseManager;
import app.project.model.ImageData;
import app.utils.PrefsManager;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.landerex.nameart.customAd.AppOpenManager;
import com.landerex.nameart.customAd.CustomBanner;
import com.landerex.nameart.piclab.activity.ActivityStart;
import com.landerex.nameart.piclab.activity.AllTemplatesByCategoryActivity;
import com.landerex.nameart.piclab.activity.CreateArtHomeActivity;
import com.landerex.nameart.piclab.activity.HomeActivity;
import com.landerex.nameart.piclab.activity.MaterialBgByCatActivity;
import com.landerex.nameart.piclab.activity.NameArtActivity;
import com.landerex.nameart.piclab.eldeRo.Activity.SuitEditorActivity;
import com.landerex.nameart.piclab.foldergallery.activity.ImageSelectionActivity;

import kotlin.Unit;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public final class MyApplication extends MultiDexApplication {
    /**
     * Becomes part of the status-saver and InstaSaver paths that loadImagesFromDevice matches
     * against, so changing it changes which bucket ids are recognised.
     */
    public static String appFolderName = "Name Shadow";

    /**
     * Each folder id stays null until loadImagesFromDevice sees a matching image. It then holds
     * the bucket id of the last matching row in cursor order.
     */
    public static String cameraFolderId;
    public static String whatsAppFolderId;

    public static String xenderFolderId;

    public static String screenshotFolderId;

    public static String statusSaverFolderId;
    public static String instaSaverFolderId;

    public static boolean isDownloading = false;
    public static boolean isTemplateDownloading = false;

    public static AdCallback adCallback;

    public static int counter= 0 ;

    public static boolean isRetryPending= false;
    public static boolean isBannerShown=false;

    public static int selectionLimit = 5;
    public static SuitEditorActivity suitEditorActivity;
    public static AllTemplatesByCategoryActivity allTemplatesActivity;
    public static NameArtActivity nameArtActivity;
    public static ImageSelectionActivity imageSelectionActivity;
    public static MyApplication instance;
    public static int activityCount = 0;
    public static int downloadProgress = 0;
    public static int themeOpenCount = 0;
    
    
    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Holder only forwards to getInstance, so getApplication returns the same object as
     * getInstance, including null before onCreate.
     */
    public static final Holder holder = new Holder();
    public static final class Holder{

        public final MyApplication getApp() {
            return getInstance();
        }
    }

    public static MyApplication getApplication(){


        return holder.getApp();
    }

    public static ArrayList<Object> pendingObjects = new ArrayList<>();


    /**
     * Static and final, so the one list is shared by every caller in the process. clearImageCache
     * empties it through getImageList.
     */
    public static final ArrayList<ImageData> originalImages = new ArrayList<>();
    public static String currentFolderName = "";

    public int maxCount = Integer.MAX_VALUE;

    // Centralized methods for clearing static objects related to NameArtActivity
    public void resetNameArtSelection() {
        NameArtActivity.lastSelectedLayer = -1;
        NameArtActivity.lastSelectedIndex = -1;
        NameArtActivity.bgPathCache = "";
    }

    /**
     * Does everything resetNameArtSelection does, and also blanks the sticker, font and text path
     * caches.
     */
    public void resetNameArtStatics() {
        NameArtActivity.lastSelectedLayer = -1;
        NameArtActivity.lastSelectedIndex = -1;
        NameArtActivity.bgPathCache = "";
        NameArtActivity.stickerPathCache = "";
        NameArtActivity.fontPathCache = "";
        NameArtActivity.textPathCache = "";
    }
    public static int selectedTab = 1;


    public void initAds() {


    }
    public void setSavedValue(String value) {
        savedValue = value;
    }

    /**
     * If Firebase setup failed in onCreate, firebaseAnalytics is still null. The first event then
     * fetches the instance and keeps it. Any exception is printed and the event is dropped.
     */
    public void logEvent(String name, Bundle bundle) {
        try {

            if (firebaseAnalytics!=null){
                firebaseAnalytics.logEvent(name,bundle);
            }else {
                firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                firebaseAnalytics.logEvent(name,bundle);
            }

        }catch (Exception exception)
        {
            exception.printStackTrace();
        }

    }

    public String savedValue = "";
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);

    }

    /**
     * Each call also increments the image's own imageCount, so adding the same object twice leaves
     * it listed twice with a count raised by 2.
     */
    public void addOriginalImage(ImageData img) {
        originalImages.add(img);
        Log.e("@@_@@", "Size of Og : " + originalImages.size());
        img.imageCount++;
    }

    public HashMap<String, ArrayList<ImageData>> folderImages;
    public ArrayList<String> bucketIds;


    /**
     * bucketIds is left as it is, so it can still name buckets after folderImages is nulled.
     * getFolderImages hides the null by returning an empty map.
     */
    public void clearImageCache() {
        folderImages = null;
        getImageList().clear();
        pendingObjects.clear();
    }


    public FirebaseAnalytics firebaseAnalytics;

    public static void onInitComplete(InitializationStatus status) {
    }

    /**
     * Exactly one of fetchSucceeded and fetchFailed ends up true. isFetching is cleared in both
     * branches so the remote getters stop returning empty strings.
     */
    public static void onConfigFetched(Task task) {
        if (task.isSuccessful()) {
            AdManager.fetchSucceeded = true;
            AdManager.fetchFailed = false;
        } else {
            AdManager.fetchSucceeded = false;
            AdManager.fetchFailed = true;
        }
        AdManager.isFetching = false;
    }

    public static PurchaseManager purchaseManager;

    public static MaterialBgByCatActivity materialBgByCatActivity;
    public static CreateArtHomeActivity createArtHomeActivity;

    /**
     * When no scan has run, or after clearImageCache, this returns a new empty map each time.
     * Entries put into that map are not kept.
     */
    public HashMap<String, ArrayList<ImageData>> getFolderImages() {
        return folderImages != null ? folderImages : new HashMap<>();
    }

    public CustomBanner banner;
    public CustomBanner getBanner() {
        return banner;
    }


    @SuppressLint("Range")
    public Unit loadImagesFromDevice() {
        Cursor cur = null;
        try {
            bucketIds = new ArrayList<>();
            folderImages = new HashMap<>();

            String[] projection = {
                    MediaStore.MediaColumns.DATA,
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.BUCKET_ID,
                    MediaStore.Images.Media.DATE_TAKEN,
                    MediaStore.MediaColumns.DATA
            };

            // A raw SQL filter on the _data column that leaves out any image whose path contains a
            // CropTempImg folder. Rows are sorted by path, descending, not by date.
            String excludePath = "_data not like '%/CropTempImg/%'";

            cur = this.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    excludePath, null,
                    MediaStore.MediaColumns.DATA + " DESC");
        } catch (Exception ex) {
            Log.d("Excepation", "Error : " + ex.getMessage());
            ex.printStackTrace();
        }

        try {
            // An empty or failed query skips straight to the status-folder scan. That scan can
            // still fill the "-1" bucket.
            if (cur != null && cur.moveToFirst()) {
                int bucketNameColumn = cur.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                int bucketIdColumn = cur.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);

                // Cache commonly used paths
                String cameraPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "Camera";
                String whatsAppPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "WhatsApp" + File.separator + "Media" + File.separator + "WhatsApp Images";
                String xenderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Xender" + File.separator + "image";
                String statusSaverPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + appFolderName + "/Whatsapp Status Saver/";
                String instaSaverPath =  Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + appFolderName + "/InstaSaver/";

                do {
                    ImageData data = new ImageData();
                    data.imagePath = cur.getString(cur.getColumnIndex(MediaStore.MediaColumns.DATA));

                    cur.getString(cur.getColumnIndex(MediaStore.MediaColumns.DATA));
                    // A continue inside do-while jumps to the while condition, so skipping a gif
                    // or a row without a path still advances the cursor. The check is
                    // case-sensitive, so only lowercase .gif names are skipped.
                    if (data.imagePath == null || data.imagePath.endsWith(".gif")) {
                        continue;
                    }

                    String aAlbumName = cur.getString(bucketNameColumn);
                    String aAlbumId = cur.getString(bucketIdColumn);

                    // Keeps buckets in first-seen cursor order without duplicates. The contains
                    // check walks the whole list for each row.
                    if (!bucketIds.contains(aAlbumId)) {
                        bucketIds.add(aAlbumId);
                    }

                    // A bucket's first image gets a new list. Later images append to the list
                    // already in the map.
                    ArrayList<ImageData> images = folderImages.get(aAlbumId)!=null?folderImages.get(aAlbumId):new ArrayList<>();
                    data.folderName = aAlbumName;

                    images.add(data);

                    // The first matching branch wins, so a path under the camera folder that
                    // contains "Screenshot" sets only cameraFolderId. The "Screenshot" test is
                    // case-sensitive and matches anywhere in the path, for example a file named
                    // Screenshot_1.png in any folder.
                    if (data.imagePath.contains(cameraPath)) {
                        cameraFolderId = aAlbumId;
                    } else if (data.imagePath.contains(whatsAppPath)) {
                        whatsAppFolderId = aAlbumId;
                    } else if (data.imagePath.contains(xenderPath)) {
                        xenderFolderId = aAlbumId;
                    } else if (data.imagePath.contains("Screenshot")){
                        screenshotFolderId = aAlbumId;
                    } else if (data.imagePath.contains(statusSaverPath)) {
                        statusSaverFolderId = aAlbumId;
                    } else if (data.imagePath.contains(instaSaverPath)) {
                        instaSaverFolderId = aAlbumId;
                    }

                    // For a new bucket this stores the fresh list. For an existing bucket it puts
                    // back the same list object.
                    if (images.size() > 0) {
                        folderImages.put(aAlbumId, images);
                    }

                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        // Add the images found in the WhatsApp status directory
        File[] list = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses/").listFiles();
        if (list != null) {
            for (File reading : list) {
                if (reading.getName().endsWith(".jpg") || reading.getName().endsWith(".jpeg") || reading.getName().endsWith(".png")) {
                    ImageData data = new ImageData();
                    data.imagePath = reading.getAbsolutePath();
                    reading.getAbsolutePath();

                    // Every status file goes into the fixed bucket "-1", named "Whatsapp Status".
                    // Three matching files give one "-1" entry in bucketIds and a list of three.
                    if (!bucketIds.contains("-1")) {
                        bucketIds.add("-1");
                    }

                    ArrayList<ImageData> images1 = folderImages.get("-1")!=null?folderImages.get("-1"):new ArrayList<>();
                    data.folderName = "Whatsapp Status";

                    images1.add(data);

                    if (images1.size()>0) {
                        folderImages.put("-1", images1);
                    }
                }
            }
        }
        // Returns Kotlin's Unit so Kotlin callers can use this as a Unit-returning function.
        return Unit.INSTANCE;
    }

    /**
     * An unknown id gives a new empty list that is not stored, so adding to it does not change
     * folderImages.
     */
    public ArrayList<ImageData> getImagesInFolder(String folderId) {
        return getFolderImages().get(folderId) != null ? getFolderImages().get(folderId) : new ArrayList<>();
    }


    /**
     * While a fetch is running this returns "". After a failed fetch it starts a new fetch and
     * also returns "", so the caller only gets a value on a later call once the fetch succeeds.
     * Missing keys come back as Firebase's empty default string.
     */
    public String getRemoteValueWithAd(Activity activity, String string) {
        if (AdManager.isFetching) {
            return "";
        } else if (AdManager.fetchFailed) {
            fetchRemoteConfig(activity);
            return "";
        } else {
            return mFirebaseRemoteConfig != null ? mFirebaseRemoteConfig.getString(string) : "";
        }
    }

    /**
     * Unlike getRemoteValueWithAd, a failed fetch does not start a retry here. The last activated
     * or default values are returned instead.
     */
    public String getRemoteValue(String string) {
        if (AdManager.isFetching) {
            return "";
        } else {
            return mFirebaseRemoteConfig != null ? mFirebaseRemoteConfig.getString(string) : "";
        }
    }

    public FirebaseRemoteConfig mFirebaseRemoteConfig;

    public String getSavedValue() {
        return savedValue;
    }

    public ArrayList<ImageData> getOriginalImages() {
        return originalImages;
    }

    public ArrayList<ImageData> getImageList() {
        return getOriginalImages();
    }

    @Override
    public void onCreate() {
        // instance is assigned before anything else, so code run by the SDK setup below can
        // already reach getInstance.
        super.onCreate();
        instance = this;
        purchaseManager = new PurchaseManager(this);

        // The completion callback is the empty onInitComplete, so nothing waits on ad SDK setup.
        MobileAds.initialize(this, MyApplication::onInitComplete);
        // The Audience Network setup sits in its own try block, so a failure there still lets the
        // Firebase block below run.
        try{
            AudienceNetworkAds.initialize(this);
            initAds();
        }catch (Exception e){
            e.printStackTrace();
        }

        // If this block throws, firebaseAnalytics and mFirebaseRemoteConfig can stay null.
        // logEvent and the remote getters allow for that.
        try {
            FirebaseApp.initializeApp(this);
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initAppOpenAd(){
        if (instance != null) {
            // The new AppOpenManager is not kept in a field here; only its constructor runs.
            // Nothing happens before onCreate has set instance.
            new AppOpenManager(instance);

        }
    }
    public void showNewActivityAd(Activity activity) {
        new InterstitialLauncher(instance,activity);
    }

    public InterstitialAdManager forwardInterAd;
    public Activity forwardActivity;

    /**
     * forwardActivity is updated on every call, but the manager is built only once, with the
     * activity from the first call. The first argument to setAdConfigAndLoad is the remote on/off
     * key, and the other two are the remote ad-id keys.
     */
    public void initForwardInterAd(Activity activity) {
        forwardActivity = activity;
        if (forwardInterAd == null) {
            forwardInterAd = new InterstitialAdManager(forwardActivity);
            forwardInterAd.setAdConfigAndLoad("tag_forward_inter_ad_on_off",
                    "remote_inter_id",
                    "remote_fb_inter_id"
            );
        }
    }
    public InterstitialAdManager backwardInterAd;
    public Activity backwardActivity;

    /**
     * Works the same way as initForwardInterAd, but with its own manager and the backward on/off
     * key. The two managers are independent.
     */
    public void initBackwardInterAd(Activity activity) {
        backwardActivity = activity;
        if (backwardInterAd == null) {
            backwardInterAd = new InterstitialAdManager(backwardActivity);
            backwardInterAd.setAdConfigAndLoad("tag_backward_inter_ad_on_off",
                    "remote_inter_id",
                    "remote_fb_inter_id"
            );
        }
    }

    /**
     * A stored policy agreement sends the user to HomeActivity; without one, ActivityStart opens.
     * The calling activity is then finished, so Back does not return to it.
     */
    public void openHomeOrStart(Activity act) {

        PrefsManager preferenceHelper = PrefsManager.getInstance(act);
        if (preferenceHelper.getBoolean(PrefsManager.policyAgreedKey, false)) {
            act.startActivity(new Intent(act, HomeActivity.class));
        } else {
            act.startActivity(new Intent(act, ActivityStart.class));
        }
        act.finish();
    }

    /**
     * The three remote types are checked in order: top banner, centre banner, then native. "0"
     * turns a type off, and at most one banner is built. A value read during a fetch is "", not
     * "0", so the first branch runs. Each call replaces the banner field.
     */
    public void initHomeBanners(Activity activity){
        String bannerType = getInstance().getRemoteValue("remote_home_activity_banner_type");
        String bannerCenterType = getInstance().getRemoteValue("remote_home_activity_center_banner_type");
        String nativeType = getInstance().getRemoteValue("remote_home_activity_native_type");

        if (!bannerType.equals("0")) {
            banner = new CustomBanner(activity);
            banner.configure(activity, "remote_home_activity_banner_type",
                    "remote_banner_id", "remote_native_id",
                    "remote_fb_banner_id", "remote_fb_native_id");
        } else if (!bannerCenterType.equals("0")) {
            banner = new CustomBanner(activity);
            banner.configure(activity, "remote_home_activity_center_banner_type",
                    "remote_banner_id", "remote_native_id",
                    "remote_fb_banner_id", "remote_fb_native_id");
        } else if (!nativeType.equals("0")) {
            banner = new CustomBanner(activity);
            banner.configure(activity, "remote_home_activity_native_type",
                    "remote_banner_id", "remote_native_id",
                    "remote_fb_banner_id", "remote_fb_native_id");
        }

    }

    /**
     * Sets isFetching before the async fetch starts, so the remote getters return "" until
     * onConfigFetched clears it. The 2-second minimum interval lets almost every call reach the
     * server.
     */
    public void fetchRemoteConfig(Activity act) {

        FirebaseApp.initializeApp(act);
        getInstance().mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();
        builder.setMinimumFetchIntervalInSeconds(2);
        FirebaseRemoteConfigSettings settings = builder.build();
        getInstance().mFirebaseRemoteConfig.setConfigSettingsAsync(settings);
        AdManager.isFetching = true;
        // The listener is registered against the activity. Tasks removes activity-scoped listeners
        // when that activity stops. If the activity stops before the fetch ends, onConfigFetched
        // does not run and isFetching stays true.
        getInstance().mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(act, task -> {
            onConfigFetched(task);
        });

    }
}
