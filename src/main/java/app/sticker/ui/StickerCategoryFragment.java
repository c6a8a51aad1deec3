/*
 * Shows sticker categories as tabs in a ViewPager, with a gallery page at position 0 and one
 * StickerListFragment page for each category after it. Category JSON comes from a disk cache when
 * it was fetched less than three hours ago, otherwise from the API. An unsuccessful fetch falls
 * back to the cached JSON, then to zip bundles in the app assets, which are copied out and
 * unzipped. Every path that fills the category list puts the gallery entry at index 0 and then
 * calls setupViewPager, which builds or refreshes the adapter and the tab titles. Download events
 * and gallery additions are forwarded to the child pages by walking every index through
 * getPageFragment.
 */
package app.sticker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.editor.adapter.BackgroundAdapter;
import app.project.model.ResourceInfo;
import app.storage.ApiClient;
import app.storage.FileStorage;
import app.storage.JsonParser;
import app.utils.FileUtils;
import app.utils.Logger;
import app.utils.MediaUtils;
import app.utils.PrefsManager;
import keyboard.listeners.ThemeEventListener;

import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.landerex.nameart.piclab.MyApplication;
import com.landerex.nameart.piclab.foldergallery.activity.ImageSelectionActivity;
import com.yourname.pub.camera.R;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * As the adapter's SelectionListener, it re-fetches the categories when a selection is reset.
 */
public class StickerCategoryFragment extends Fragment implements BackgroundAdapter.SelectionListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Backs the pager: after each fill, index i is page i and tab i, and index 0 is the gallery
     * entry.
     */
    private List<ResourceInfo> categories;
    private Activity activity;
    /**
     * Kept in a field so a recreated view reuses the same adapter instead of building a new one.
     */
    private StickerPagerAdapter pagerAdapter;
    /**
     * Handed to each page when it is created, so it needs setting before the pager builds its
     * pages.
     */
    private ThemeEventListener listener;
    private ImageView backButton,addStickerButton;
    private PrefsManager preferences;
    private RelativeLayout progressLayout, noInternetLayout;
    private AppCompatButton retryButton;

    public StickerCategoryFragment() {
        // Required empty public constructor
    }

    public static StickerCategoryFragment newInstance() {
        StickerCategoryFragment fragment = new StickerCategoryFragment();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sticker_category, container, false);
        // Views are bound first because the listeners and the data load below use them; initState
        // supplies the activity and the preferences that loadInitialData reads.
        bindViews(v);
        initState();
        bindListeners();
        loadInitialData();
        return v;
    }

    private void bindViews(View v) {
        backButton = v.findViewById(R.id.ivBack);
        addStickerButton = v.findViewById(R.id.ivAddSticker);
        progressLayout = v.findViewById(R.id.relProgress);
        noInternetLayout = v.findViewById(R.id.relNoInternet);
        retryButton = v.findViewById(R.id.btnRetry);
        tabLayout = v.findViewById(R.id.tabLayoutSticker);
        viewPager = v.findViewById(R.id.viewpagerSticker);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchCategories(true);
            }
        });
        addStickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageSelection();
            }
        });
    }

    private void initState() {
        activity = getActivity();
        String unzipPath = "/data/data/" + activity.getPackageName() + File.separator + "unZipThemes" + File.separator + "stickers";
        preferences = PrefsManager.getInstance(activity);
        categories = new ArrayList<>();

    }

    private void loadInitialData() {
        String categoryResult = FileStorage.readThemeJson(activity, "stickerCategory", "stickers");
        if (categoryResult != null) {
            // When no load time is stored, a fixed default is used instead. Example: a load stored
            // 2 hours ago gives a difference of 7,200,000 ms, toHours gives 2, and the cache is
            // used; at 3 h 59 min, toHours truncates to 3 and the data is fetched online.
            String stickerCategoryLoadTime = preferences.getString("PREF_LAST_LOAD_STICKER_CATEGORY", "1570007491990");
            long diffInHours = System.currentTimeMillis() - Long.parseLong(stickerCategoryLoadTime);
            if (TimeUnit.MILLISECONDS.toHours(diffInHours) < 3) {
                Logger.debug("categoryResponse", "Load Offline");
                parseCategories(categoryResult);
            } else {
                Logger.debug("categoryResponse", "Load Online After Time Complete");
                //loadOnline
                fetchCategories(true);
            }

        } else {
            //loadOnline
            Logger.debug("categoryResponse", "Load Online");
            fetchCategories(true);
        }
    }

    /**
     * Refills the list and rebuilds the pager. If parsing fails, the bundled assets are loaded
     * instead.
     */
    private void parseCategories(String result) {
        try {
            // The list is cleared first so that a reparse replaces the categories instead of
            // appending to them.
            categories.clear();
            categories.addAll(JsonParser.parseCategories(activity, result, "stickers"));
            insertGalleryEntry();
            setupViewPager();
        } catch (Exception e) {
            e.printStackTrace();
            // The catch also covers failures in setupViewPager, not only in parsing.
            loadFromAssets(true);
        }
    }

    private void loadCachedOrAssets() {
        hideProgress();
        // Unlike loadInitialData, the cached JSON is used here whatever its age.
        String cachedResult = FileStorage.readThemeJson(activity, "stickerCategory", "stickers");
        if (cachedResult != null) {
            parseCategories(cachedResult);
        } else {
            loadFromAssets(true);
        }
    }

    /**
     * onSelectionReset passes false, so a background refresh shows no spinner.
     */
    private void fetchCategories(boolean showprogressbar) {
        if (MediaUtils.isOnline(activity)) {
            hideNoInternet();
            if (showprogressbar) {
                showProgress();
            }
            // The call is asynchronous; Retrofit on Android delivers these callbacks on the main
            // thread, where the views are touched.
            ApiClient.getApi().getAllThemeCategory("89").enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    hideProgress();
                    try {
                        // Only a successful response with status true is stored, with its
                        // timestamp, so the three-hour window restarts only after a good fetch.
                        // Anything else falls back to the cache, then to the assets.
                        if (response.isSuccessful() && response.body() != null) {
                            // The body can be read only once, so the string is kept and reused for
                            // parsing and for saving.
                            String categoryResponse = response.body().string();
                            Logger.debug("categoryResponse", "Response -> " + categoryResponse);
                            JSONObject object = new JSONObject(categoryResponse);
                            // A missing status key throws a JSONException, which reaches the catch
                            // below and falls back to the cache.
                            boolean status = object.getBoolean("status");
                            if (status) {
                                categories.clear();
                                categories.addAll(JsonParser.parseCategories(activity, categoryResponse, "stickers"));
                                insertGalleryEntry();
                                FileStorage.saveThemeJson(activity, categoryResponse, "stickerCategory", "stickers");
                                preferences.storeString("PREF_LAST_LOAD_STICKER_CATEGORY", String.valueOf(System.currentTimeMillis()));
                                setupViewPager();
                            } else {
                                loadCachedOrAssets();
                            }

                        } else {
                            //Request failed
                            hideProgress();
                            loadCachedOrAssets();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        loadCachedOrAssets();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Logger.debug("categoryResponse", "Fail Msg -> " + t.getMessage());
                    hideProgress();
                    loadCachedOrAssets();
                }
            });
        } else {
            // Offline, the cache is used regardless of its age, and the progress view is never
            // shown.
            String cachedResult = FileStorage.readThemeJson(activity, "stickerCategory", "stickers");
            if (cachedResult != null) {
                parseCategories(cachedResult);
            } else {
                hideProgress();
                loadCachedOrAssets();
            }
        }
    }


    /**
     * The placeholder at index 0 lines up with the gallery page the adapter returns for position
     * 0, and its thumbnail becomes that tab's title. Each fill clears the list before calling
     * this, so only one entry is present.
     */
    private void insertGalleryEntry() {
        ResourceInfo info = new ResourceInfo();
        info.setThumbnail("Gallery");
        info.setName("00000");
        categories.add(0, info);
    }

    private void loadFromAssets(boolean loadCategory) {
        try {
            List<ResourceInfo> assetsCategories = new ArrayList<ResourceInfo>();
            String[] assetFileList = activity.getAssets().list("stickers");
            Logger.debug("assetBgFileList", "assetFileList -> " + assetFileList.length);
            for (int i = 0; i < assetFileList.length; i++) {
                // Any asset name containing "zip" counts as a bundle.
                if (assetFileList[i].contains("zip")) {
                    ResourceInfo category = new ResourceInfo();
                    // Example: "animals.zip" becomes "animals", and then "Animals", which is the
                    // tab title.
                    String bundleThumbnail = assetFileList[i].split("\\.")[0];
                    bundleThumbnail = bundleThumbnail.substring(0, 1).toUpperCase() + bundleThumbnail.substring(1);
                    category.setThumbnail(bundleThumbnail);
                    category.setVersion("");
                    category.setCategory("");
                    category.setPath("89");
                    category.setName("1");
                    // The url field holds the directory of the zip bundles and the md5 field holds
                    // the folder to extract into; unzipCategory reads both back.
                    category.setUrl(MediaUtils.getZipBundlePath(activity, "stickers"));
                    category.setMd5(MediaUtils.getThemeFolderPath(activity, "stickers", category.getThumbnail()));
                    // Copying and unzipping run synchronously on the calling thread, once for each
                    // bundle.
                    unzipCategory(category);
                    assetsCategories.add(category);
                }
            }
            // The list is replaced only after every bundle is handled; on an IOException it is
            // left as it was.
            categories.clear();
            categories.addAll(assetsCategories);
            insertGalleryEntry();
            if (loadCategory) {
                setupViewPager();
            }
        } catch (IOException ne) {
            ne.printStackTrace();
        }
    }


    private void unzipCategory(ResourceInfo category) {
        try {
            // Example: a url of "/z" with the thumbnail "Animals" gives "/z/animals.zip",
            // extracted into the md5 folder + "/animals/default".
            String zipFilePath = category.getUrl() + File.separator + category.getThumbnail().toLowerCase() + ".zip";
            File zipBundleFile = new File(zipFilePath);
            String unzipFilePath = (category.getMd5() + File.separator + category.getThumbnail().toLowerCase() + File.separator + "default");
            File unzipFolder = new File(unzipFilePath);
            // The asset is copied only when the zip is missing; if it is still missing after the
            // copy, nothing is extracted.
            if (!zipBundleFile.exists()) {
                FileUtils.copyAssetToFile(activity, "stickers" + "/" + category.getThumbnail().toLowerCase() + ".zip", category.getThumbnail().toLowerCase() + ".zip", category.getUrl());
                if (!zipBundleFile.exists()) {
                    return;
                }
            }

            // Runs on every call, even when the zip was already present.
            FileUtils.unzipBundle(zipBundleFile, unzipFolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupViewPager() {
        // Network callbacks can arrive after the fragment is detached, and getChildFragmentManager
        // needs it attached, so nothing is built then.
        boolean added = isAdded();
        Logger.debug("IsFragmentAdded", "Sticker Cat Fragment Not Added");
        if (added) {
            // A pager from a recreated view gets the kept adapter and its tabs below.
            if (pagerAdapter != null && viewPager.getAdapter() == pagerAdapter) {
                // Position 1 is the first real category, not the gallery page; with only the
                // gallery entry, the pager clamps this to 0.
                viewPager.setCurrentItem(1);
                // reload the pages
                pagerAdapter.notifyDataSetChanged();
            } else {
                // only the current page is resumed
                if (pagerAdapter == null) pagerAdapter = new StickerPagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
                // This keeps every page instantiated, so the loops over getPageFragment reach them
                // all. It is set only when a pager first gets the adapter, so categories added
                // later are not covered.
                viewPager.setOffscreenPageLimit(categories.size());
                // The adapter's getCount reads the categories list, so the pager sees every entry
                // added before this call.
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(1);
                // This rebuilds the tabs from the adapter's pages, dropping any custom views,
                // which is why setupTabs runs afterwards.
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                    }
                });
            }
            // Runs in both branches, because TabLayout also repopulates its tabs when the
            // adapter's data changes.
            setupTabs();

        }
    }

    /**
     * Tells every category page that its last item changed; the gallery page is skipped by the
     * type check.
     */
    public void refreshPages() {
        for (int i = 0; i < categories.size(); i++) {
            Fragment fragment = getPageFragment(i);
            if (fragment instanceof StickerListFragment) {
                ((StickerListFragment) fragment).notifyLastItemChanged();
            }
        }
    }

    /**
     * Only the first gallery page found gets the path, and the loop stops there.
     */
    public void addGalleryImage(String filePath) {
        for (int i = 0; i < categories.size(); i++) {
            Fragment fragment = getPageFragment(i);
            if (fragment instanceof StickerGalleryFragment) {
                ((StickerGalleryFragment) fragment).addItem(filePath);
                break;
            }
        }
    }

    /**
     * The match against existing thumbnails is exact and case-sensitive. The fields are set as in
     * loadFromAssets, but nothing is unzipped here.
     */
    public void addCategory(String catName) {
        boolean catAlreadyExist = false;
        for (ResourceInfo cat : categories) {
            if (cat.getThumbnail().equals(catName)) {
                catAlreadyExist = true;
            }
        }
        if (!catAlreadyExist) {
            ResourceInfo category = new ResourceInfo();
            category.setThumbnail(catName);
            category.setVersion("");
            category.setCategory("");
            category.setPath("89");
            category.setName("1");
            category.setUrl(MediaUtils.getZipBundlePath(activity, "stickers"));
            category.setMd5(MediaUtils.getThemeFolderPath(activity, "stickers", category.getThumbnail()));
            categories.add(category);
            setupViewPager();
        }
    }

    /**
     * FragmentStatePagerAdapter returns the page it already holds at the index, or creates one
     * through getItem. Needs setupViewPager to have created pagerAdapter first.
     */
    public Fragment getPageFragment(int index) {
        // the pager adapter's page at index
        return (Fragment) pagerAdapter.instantiateItem(viewPager, index);
    }

    /**
     * The position indexes categories directly. The page gets the theme listener, and this
     * fragment as its item listener.
     */
    public StickerListFragment createPageFragment(int position) {
        ResourceInfo category = categories.get(position);
        StickerListFragment child = StickerListFragment.newInstance(category);
        child.setListener(listener);
        child.setItemListener(this);

        return child;
    }

    /**
     * Tab i is titled with the thumbnail of categories[i], so the gallery tab reads "Gallery"; any
     * exception, such as more tabs than categories, is caught and logged.
     */
    private void setupTabs() {
        try {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                final View customView = LayoutInflater.from(activity).inflate(R.layout.custom_tab_view, null);
                TextView tabTitle = customView.findViewById(R.id.tvTabTitle);
                tabLayout.getTabAt(i).setCustomView(customView);
                tabTitle.setText(categories.get(i).getThumbnail());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each category page is told that a download started for this path.
     */
    public void onDownloadStart(String stickerPath) {
        for (int i = 0; i < categories.size(); i++) {
            Fragment fragment = getPageFragment(i);
            if (fragment instanceof StickerListFragment) {
                StickerListFragment childFragment = (StickerListFragment) fragment;
                if (childFragment != null) {
                    childFragment.onDownloadStarted(stickerPath);
                }
            }
        }
    }

    /**
     * A download error is passed on as a cancellation to each category page.
     */
    public void onDownloadError(String stickerPath) {
        for (int i = 0; i < categories.size(); i++) {
            Fragment fragment = getPageFragment(i);
            if (fragment instanceof StickerListFragment) {
                StickerListFragment childFragment = (StickerListFragment) fragment;
                if (childFragment != null) {
                    childFragment.onDownloadCancelled(stickerPath);
                }
            }
        }
    }

    /**
     * The percentage is passed unchanged to each category page.
     */
    public void onDownloadProgress(String stickerPath, int progressPercent) {
        for (int i = 0; i < categories.size(); i++) {
            Fragment fragment = getPageFragment(i);
            if (fragment instanceof StickerListFragment) {
                StickerListFragment childFragment = (StickerListFragment) fragment;
                if (childFragment != null) {
                    childFragment.onDownloadProgress(stickerPath, progressPercent);
                }
            }
        }
    }

    /**
     * Each category page is told that the download for this path finished.
     */
    public void onDownloadComplete(String stickerPath) {
        for (int i = 0; i < categories.size(); i++) {
            Fragment fragment = getPageFragment(i);
            if (fragment instanceof StickerListFragment) {
                StickerListFragment childFragment = (StickerListFragment) fragment;
                if (childFragment != null) {
                    childFragment.onDownloadFinished(stickerPath);
                }
            }
        }
    }

    private void openImageSelection() {
        // The static folderPath is set before the picker starts. The result for request 1001 goes
        // to the host activity's onActivityResult, because it is started through the activity
        // rather than the fragment.
        MyApplication.getApplication().clearImageCache();
        Intent intent = new Intent(activity, ImageSelectionActivity.class);
        MediaUtils.folderPath = "TEXT_ON_PHOTO";
        intent.putExtra("NoOfImages", 1);
        intent.putExtra("isFrom", "frameEditor");
        activity.startActivityForResult(intent, 1001);
    }

    public void setListener(ThemeEventListener listener) {
        this.listener = listener;
    }

    /**
     * As an inner class, it reads the fragment's categories and listener live, so a change to the
     * list shows after notifyDataSetChanged.
     */
    public class StickerPagerAdapter extends FragmentStatePagerAdapter {

        public StickerPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        // page for a position; position 0 is the gallery page
        @Override
        public Fragment getItem(int position) {
            // Position 0 always gets a new gallery page, whatever the entry at index 0 holds.
            if (position == 0) {
                StickerGalleryFragment galleryFragment = new StickerGalleryFragment();
                galleryFragment.setListener(listener);
                return galleryFragment;
            }
            return createPageFragment(position);
        }

        // page count
        @Override
        public int getCount() {
            // The count includes the gallery entry, so there are n categories and n pages.
            return categories.size();
        }

        // pages are rebuilt when the data changes
        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged destroy and recreate every page,
            // so each one picks up its current category.
            return POSITION_NONE;
        }
    }

    private void showProgress() {
        if (progressLayout.getVisibility() != View.VISIBLE) {
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressLayout.getVisibility() == View.VISIBLE) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    private void hideNoInternet() {
        if (noInternetLayout.getVisibility() == View.VISIBLE) {
            noInternetLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Calls fetchCategories directly, bypassing the three-hour cache check in loadInitialData.
     */
    @Override
    public void onSelectionReset() {
        fetchCategories(false);
    }
}
