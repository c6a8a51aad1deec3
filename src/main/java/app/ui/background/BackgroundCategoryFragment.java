/*
 * Shows background categories as tabs over a ViewPager whose first page is a gallery page and
 * whose other pages each show one category. On view creation it reuses a locally saved category
 * JSON if that was saved less than three hours ago, otherwise it asks the API. A failed,
 * false-status or unreadable response, or having no network, falls back to the saved JSON and then
 * to file names in the bg assets folder. Each successful load path refills the shared categories
 * list, prepends the gallery entry and calls setupViewPager, whose adapter reads that list live.
 * Download, visibility and gallery events from outside are forwarded to the pages the pager holds,
 * one position at a time.
 */
package app.ui.background;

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
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.editor.adapter.BackgroundAdapter;
import keyboard.listeners.ThemeEventListener;
import app.project.model.ResourceInfo;
import app.storage.ApiClient;
import app.storage.FileStorage;
import app.storage.JsonParser;
import app.utils.Logger;
import app.utils.MediaUtils;
import app.utils.PrefsManager;

import com.google.android.material.tabs.TabLayout;
import com.landerex.nameart.piclab.MyApplication;
import com.landerex.nameart.piclab.foldergallery.activity.ImageSelectionActivity;
import com.yourname.pub.camera.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the SelectionListener handed to each BackgroundFragment page, so a reset on a page leads
 * to onSelectionReset here.
 */
public class BackgroundCategoryFragment extends Fragment implements BackgroundAdapter.SelectionListener {
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public ImageView addImageView;
    public RelativeLayout progressLayout;
    public RelativeLayout noInternetLayout;
    public AppCompatButton retryButton;

    /**
     * Owned by this fragment and replaced by a new list on each view creation. The pager adapter,
     * the tab titles and the forwarding loops all read it through this field, so once a load
     * finishes, index 0 is the gallery entry.
     */
    public List<ResourceInfo> categories;
    /**
     * Stays null until setThemeListener is called; each page copies it when the page is created.
     */
    public ThemeEventListener themeListener;
    public PrefsManager preferences;
    public Activity activity;
    /**
     * Kept in the field across view recreation, so a new ViewPager can be given the same adapter.
     */
    public BackgroundPagerAdapter pagerAdapter;

    //********************************************************************************//
    // Factory
    //********************************************************************************//
    public static BackgroundCategoryFragment newInstance() {
        // No argument bundle is set; the theme listener has to be supplied through
        // setThemeListener.
        return new BackgroundCategoryFragment();
    }

    //********************************************************************************//
    // LifeCycle
    //********************************************************************************//
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The calls below depend on this order: views must be bound before listeners are set, and
        // initHelpers must supply activity, preferences and the list before loading reads them.
        View v = inflater.inflate(R.layout.fragment_background_category, container, false);
        bindViews(v);
        initHelpers();
        setListeners();
        loadCategoriesIfStale();
        return v;
    }

    @Override
    public void onSelectionReset() {
        // Called by a BackgroundFragment page. It refetches from the network without the progress
        // overlay and without the three hour check, and falls back as in fetchCategories.
        fetchCategories(false);
    }

    //********************************************************************************//
    // Init Methods
    //********************************************************************************//
    public final void bindViews(View v) {
        addImageView = v.findViewById(R.id.ivAddImage);
        progressLayout = v.findViewById(R.id.relProgress);
        noInternetLayout = v.findViewById(R.id.relNoInternet);
        retryButton = v.findViewById(R.id.btnRetry);
        tabLayout = v.findViewById(R.id.tabLayoutBg);
        viewPager = v.findViewById(R.id.viewpagerBg);
    }

    public final void initHelpers() {
        activity = getActivity();
        preferences = PrefsManager.getInstance(activity);
        // A fresh list for each view creation; the kept pager adapter reads the field, so it sees
        // this new list.
        categories = new ArrayList<>();
    }

    public final void setListeners() {
        // Retry always takes the network path with the progress overlay shown.
        retryButton.setOnClickListener(v -> fetchCategories(true));
        addImageView.setOnClickListener(v -> openImagePicker());
    }

    //********************************************************************************//
    // Data Loading
    //********************************************************************************//
    public final void loadCategoriesIfStale() {
        String json = FileStorage.readThemeJson(activity, "bgCategory", "bg");
        if (json != null) {
            // A missing preference makes this parse the default string. Example: a diff of 2 h 59
            // min truncates to 2 hours and reuses the cache, while exactly 3 h 0 min gives 3 and
            // goes online; a negative diff from a clock moved backwards also counts as fresh.
            long lastLoad = Long.parseLong(preferences.getString("PREF_LAST_LOAD_BG_CATEGORY", "1570007491990"));
            long diff = System.currentTimeMillis() - lastLoad;
            // Cached categories are reused for up to 3 hours
            if (TimeUnit.MILLISECONDS.toHours(diff) < 3) {
                Logger.debug("categoryResponse", "Load Offline");
                loadCategories(json);
                return;
            }
            Logger.debug("categoryResponse", "Load Online After Time Complete");
        } else {
            Logger.debug("categoryResponse", "Load Online");
        }
        // Reached both when no saved JSON exists and when it is three hours old or more.
        fetchCategories(true);
    }

    public final void fetchCategories(boolean showLoader) {
        // Without a connection no request is made, and the saved JSON or the assets are used
        // directly.
        if (MediaUtils.isOnline(activity)) {
            hideNoInternet();
            if (showLoader) showProgress();
            ApiClient.getApi()
                    .getAllThemeCategory("88")
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // The overlay is hidden before parsing, so it goes away on every
                            // response, whatever its outcome.
                            hideProgress();
                            try {
                                if (response.isSuccessful() && response.body() != null) {
                                    // string() reads the whole body once; the same text is parsed
                                    // here and saved as the cache below.
                                    String json = response.body().string();
                                    Logger.debug("categoryResponse", "Response -> " + json);
                                    JSONObject jsonObject = new JSONObject(json);
                                    // A response whose status is false, or whose list fails to
                                    // parse, falls back to the cache, then to the assets.
                                    if (jsonObject.getBoolean("status")) {
                                        categories.clear();
                                        // If parseCategories throws, control jumps to the catch
                                        // before the save and timestamp steps, so an unparseable
                                        // response never replaces the saved JSON or refreshes its
                                        // age.
                                        categories.addAll(JsonParser.parseCategories(activity, json, "bg"));
                                        addGalleryItem();
                                        FileStorage.saveThemeJson(activity, json, "bgCategory", "bg");
                                        long lastTime = System.currentTimeMillis();
                                        String lastTimeStr = String.valueOf(lastTime);
                                        // Stored as a decimal string so loadCategoriesIfStale can
                                        // read it back with Long.parseLong.
                                        preferences.storeString("PREF_LAST_LOAD_BG_CATEGORY", lastTimeStr);
                                        setupViewPager();
                                    } else {
                                        loadFromCacheOrAssets();
                                    }
                                } else {
                                    loadFromCacheOrAssets();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Also covers a missing status key, since getBoolean throws when
                                // the key is absent.
                                loadFromCacheOrAssets();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // Network errors take the same fallback; the progress overlay is
                            // hidden inside loadFromCacheOrAssets.
                            loadFromCacheOrAssets();
                        }
                    });
        } else {
            loadFromCacheOrAssets();
        }
    }

    public final void loadFromCacheOrAssets() {
        // Hides the overlay because the onFailure path arrives here with it still showing.
        hideProgress();
        String offlineJson = FileStorage.readThemeJson(activity, "bgCategory", "bg");
        if (offlineJson != null) {
            loadCategories(offlineJson);
        } else {
            loadCategoriesFromAssets();
        }
    }

    public final void loadCategoriesFromAssets() {
        try {
            List<ResourceInfo> categoryModels = new ArrayList<>();
            // Each entry in the bg asset folder becomes one category; an empty folder leaves only
            // the gallery entry once addGalleryItem runs.
            String[] assetFileList = activity.getAssets().list("bg");
            Logger.debug("assetBgFileList", "assetFileList -> " + assetFileList.length);
            for (int i = 0; i < assetFileList.length; i++) {
                ResourceInfo categoryModel = new ResourceInfo();
                // Keeps the part before the first dot and capitalises its first letter as the tab
                // title, e.g. nature.jpg gives Nature; a name with no dot is kept whole.
                String catName = assetFileList[i].split("\\.")[0];
                categoryModel.setThumbnail(catName.substring(0, 1).toUpperCase() + catName.substring(1));
                categoryModel.setPath("88");
                categoryModel.setName("1");
                // The url and md5 fields get local paths from MediaUtils, and the md5 path is
                // built from the title set just above.
                categoryModel.setUrl(MediaUtils.getRootPath(activity, "bg"));
                categoryModel.setMd5(MediaUtils.getCategoryPath(activity, "bg", categoryModel.getThumbnail()));
                categoryModels.add(categoryModel);
            }
            // Like loadCategories, this refills the same list object instead of replacing it.
            categories.clear();
            categories.addAll(categoryModels);
            addGalleryItem();
            setupViewPager();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * If parsing fails, categories is left empty and the bundled assets are loaded instead.
     */
    public final void loadCategories(String json) {
        try {
            categories.clear();
            categories.addAll(JsonParser.parseCategories(activity, json, "bg"));
            addGalleryItem();
            setupViewPager();
        } catch (Exception e) {
            e.printStackTrace();
            loadCategoriesFromAssets();
        }
    }

    //********************************************************************************//
    // ViewPager + Tabs
    //********************************************************************************//
    public final void setupViewPager() {
        // Guards against a network callback that arrives after the fragment is detached, when
        // getChildFragmentManager would throw.
        if (isAdded()) {
            Logger.debug("IsFragmentAdded", "Bg Cat Fragment Added");
            // On reload the existing adapter is reused rather than replaced. Its position override
            // makes every page be recreated from the new list. A pager from a recreated view gets
            // the kept adapter and its tabs below.
            if (pagerAdapter != null && viewPager.getAdapter() == pagerAdapter) {
                // ViewPager clamps this index, so with only the gallery entry it lands on page 0;
                // otherwise it opens the first real category.
                viewPager.setCurrentItem(1);
                pagerAdapter.notifyDataSetChanged();
            } else {
                if (pagerAdapter == null) pagerAdapter = new BackgroundPagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
                // A limit equal to the page count keeps every created page alive, so the
                // forwarding methods below can reach pages that are off screen.
                viewPager.setOffscreenPageLimit(categories.size());
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(1);
                // setupWithViewPager builds the tabs from the adapter and rebuilds them whenever
                // the adapter reports a change, which drops custom tab views.
                tabLayout.setupWithViewPager(viewPager);

                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        tab.getCustomView();
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                        tab.getCustomView();
                    }
                });
            }
            // Runs on both branches because the tabs rebuilt after notifyDataSetChanged lose their
            // custom views.
            setupTabs();
        } else {
            Logger.debug("IsFragmentAdded", "Bg Cat Fragment Not Added");
        }
    }

    public final void setupTabs() {
        try {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                // Inflated without a parent, so layout params on the root of custom_tab_view are
                // not applied.
                View v = LayoutInflater.from(activity).inflate(R.layout.custom_tab_view, null);
                TextView tvTabTitle = v.findViewById(R.id.tvTabTitle);
                tabLayout.getTabAt(i).setCustomView(v);
                // Tab i takes its title from the category at index i, which holds while the tabs
                // are built from the same list; any mismatch is caught and logged below.
                tvTabTitle.setText(categories.get(i).getThumbnail());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The page count is read from the categories field on each call, so a list refilled by a
     * reload is picked up. Page 0 is always a GalleryFragment and every other position is a
     * BackgroundFragment for that category.
     */
    public class BackgroundPagerAdapter extends FragmentStatePagerAdapter {
        public BackgroundPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public int getCount() {
            // The gallery entry counts as a page, so N loaded categories give N+1 pages.
            return categories.size();
        }

        // POSITION_NONE: every page position is treated as changed so pages get recreated
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                GalleryFragment fragment = new GalleryFragment();
                // The listener is captured here, when the page is created.
                fragment.setListener(themeListener);
                return fragment;
            } else {
                return createPage(position);
            }
        }
    }

    public final Fragment getPageFragment(int position) {
        // Returns the page the adapter already holds for this position, or has the adapter build
        // one through getItem when it holds none.
        return (Fragment) pagerAdapter.instantiateItem(viewPager, position);
    }

    public BackgroundFragment createPage(int position) {
        Logger.debug("themeCategoryModel", "SetAdapter -> " + categories.get(position).getUrl());
        // Each page gets its category object, the theme listener for selections, and this fragment
        // so it can call back onSelectionReset.
        BackgroundFragment backgroundFragment = BackgroundFragment.newInstance(categories.get(position));
        backgroundFragment.setSelectListener(themeListener);
        backgroundFragment.setAdapterListener(this);
        return backgroundFragment;
    }

    //********************************************************************************//
    // UI Helpers
    //********************************************************************************//
    public final void openImagePicker() {
        // The shared static folderPath is set before launch, so any other code reading
        // MediaUtils.folderPath sees this value; the extras ask the picker for one image.
        MyApplication.getApplication().clearImageCache();
        Intent intent = new Intent(activity, ImageSelectionActivity.class);
        MediaUtils.folderPath = "TEXT_ON_PHOTO";
        intent.putExtra("NoOfImages", 1);
        intent.putExtra("isFrom", "frameEditor");

        // Started from the activity, so the result with request code 100 goes to the activity's
        // onActivityResult and not to this fragment.
        activity.startActivityForResult(intent, 100);
    }

    public final void hideNoInternet() {
        // Visibility is changed only when it differs, and the two progress helpers below follow
        // the same rule, so repeated calls leave the view as it is.
        if (noInternetLayout.getVisibility() == View.VISIBLE)
            noInternetLayout.setVisibility(View.GONE);
    }

    public final void showProgress() {
        if (progressLayout.getVisibility() != View.VISIBLE)
            progressLayout.setVisibility(View.VISIBLE);
    }

    public final void hideProgress() {
        if (progressLayout.getVisibility() == View.VISIBLE)
            progressLayout.setVisibility(View.GONE);
    }

    //********************************************************************************//
    // Page Adapter Links
    //********************************************************************************//
    public void notifyPagesShown() {
        // Walks every position including 0; the type check skips the gallery page, which receives
        // none of these notifications.
        for (int i = 0; i < categories.size(); i++) {
            Fragment fragment = getPageFragment(i);
            if (fragment instanceof BackgroundFragment) {
                ((BackgroundFragment) fragment).notifyAllChanged();
            }
        }
    }

    public void notifyPagesHidden() {
        for (int i = 0; i < categories.size(); i++) {
            Fragment fragment = getPageFragment(i);
            if (fragment instanceof BackgroundFragment) {
                ((BackgroundFragment) fragment).notifyLastChanged();
            }
        }
    }

    public void onDownloadComplete(String id) {
        // The id is sent to every category page rather than to one page chosen by category.
        for (int i = 0; i < categories.size(); i++) {
            Fragment fragment = getPageFragment(i);
            if (fragment instanceof BackgroundFragment) {
                BackgroundFragment bgFragment = (BackgroundFragment) fragment;
                if (bgFragment != null) bgFragment.markItemSelected(id);
            }
        }
    }

    public void onDownloadError(String id) {
        for (int i = 0; i < categories.size(); i++) {
            Fragment fragment = getPageFragment(i);
            if (fragment instanceof BackgroundFragment) {
                BackgroundFragment bgFragment = (BackgroundFragment) fragment;
                if (bgFragment != null) bgFragment.markItemUnselected(id);
            }
        }
    }

    public void notifyCategoryChanged(String imagePath) {
        for (int i = 0; i < categories.size(); i++) {
            Fragment fragment = getPageFragment(i);
            // Stops at the first gallery page, which is position 0 in every built list, so only
            // one page receives the new image path.
            if (fragment instanceof GalleryFragment) {
                GalleryFragment galleryFragment = (GalleryFragment) fragment;
                galleryFragment.addItem(imagePath);
                break;
            }
        }
    }

    // The first page is always the gallery entry
    public final void addGalleryItem() {
        ResourceInfo categoryModel = new ResourceInfo();
        categoryModel.setThumbnail("Gallery");
        categoryModel.setName("00000");
        // Inserted at index 0 after each refill, which shifts every category up by one so list
        // index and pager position stay equal, with GalleryFragment at 0.
        categories.add(0, categoryModel);
    }

    public void onDownloadStart(String id) {
        // Download start, progress, completion and error events all use this same pattern: the id
        // goes to every category page.
        for (int i = 0; i < categories.size(); i++) {
            Fragment fragment = getPageFragment(i);
            if (fragment instanceof BackgroundFragment) {
                BackgroundFragment bgFragment = (BackgroundFragment) fragment;
                if (bgFragment != null) bgFragment.markItemDownloading(id);
            }
        }
    }

    public void onDownloadProgress(String id, int progress) {
        for (int i = 0; i < categories.size(); i++) {
            Fragment fragment = getPageFragment(i);
            if (fragment instanceof BackgroundFragment) {
                BackgroundFragment bgFragment = (BackgroundFragment) fragment;
                if (bgFragment != null) bgFragment.updateDownloadProgress(id, progress);
            }
        }
    }

    //********************************************************************************//
    // Interface Setters
    //********************************************************************************//
    public void setThemeListener(ThemeEventListener themeListener) {
        // Pages built before this call keep the listener value they were given, which may be null.
        this.themeListener = themeListener;
    }
}
