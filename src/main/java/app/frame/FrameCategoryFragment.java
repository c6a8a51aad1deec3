/*
 * Shows frame categories as tabs over a ViewPager, with one FrameFragment page per category.
 * loadCategoriesWithCache picks the source: cached JSON younger than three hours, otherwise the
 * API. When the request or its parsing fails, it falls back to the cached JSON and then to the
 * bundled frame assets. Every source refills the one frameCategories list in place and then calls
 * setupViewPager, and the adapter reads its page count and pages from that list. The download and
 * refresh methods pass each event to every page through getPageAt.
 */
package app.frame;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.editor.adapter.BackgroundAdapter;
import app.project.model.ResourceInfo;
import app.storage.ApiClient;
import app.storage.FileStorage;
import app.storage.JsonParser;
import app.utils.MediaUtils;
import app.utils.PrefsManager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.yourname.pub.camera.R;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import keyboard.listeners.ThemeEventListener;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FrameCategoryFragment extends Fragment implements BackgroundAdapter.SelectionListener {

    /**
     * Set from getActivity() in initState and used for storage, assets and inflation; it is null
     * until onCreateView has run.
     */
    public Activity activity;
    public PrefsManager prefs;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public RelativeLayout progressLayout, noInternetLayout;
    public AppCompatButton retryButton;
    /**
     * Backs both the adapter and the tab titles. Loaders clear and refill it in place. initState
     * swaps in a new empty list on each onCreateView, and the inner adapter sees it because it
     * reads this field on every call.
     */
    public List<ResourceInfo> frameCategories;
    /**
     * Created once in setupViewPager and kept, so a recreated view reuses the same adapter.
     */
    public FramePagerAdapter pagerAdapter;

    /**
     * Copied into each page as createPageFragment builds it, so it must be set before pages are
     * created for them to get it.
     */
    public ThemeEventListener callback;

    public static FrameCategoryFragment newInstance() {
        FrameCategoryFragment fragment = new FrameCategoryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_frame_category, container, false);
        // Views and state must be ready before loading, because the loaders use activity, prefs,
        // frameCategories and the progress and pager views.
        bindViews(view);
        initState();
        setupRetryButton();
        loadCategoriesWithCache();
        return view;
    }

    public final void setupRetryButton() {
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry goes to the network whenever one is available and ignores the cache age.
                fetchCategories(true);
            }
        });
    }


    public final void bindViews(View view) {

        progressLayout = view.findViewById(R.id.relProgress);
        noInternetLayout = view.findViewById(R.id.relNoInternet);
        retryButton = view.findViewById(R.id.btnRetry);
        tabLayout = view.findViewById(R.id.tabLayoutFrame);
        viewPager = view.findViewById(R.id.viewpagerFrame);

    }

    /**
     * Returns the page the adapter already holds at this position, or builds one through getItem.
     * It needs pagerAdapter, so it works only after setupViewPager has run once.
     */
    public final Fragment getPageAt(int position) {
        return (Fragment) pagerAdapter.instantiateItem(viewPager, position);
    }

    /**
     * TimeUnit.toHours truncates. A fetch 2 h 59 min ago (10,740,000 ms) gives 2 and uses the
     * cache, while one 3 h 5 min ago gives 3 and refetches.
     */
    public final void loadCategoriesWithCache() {
        String jsonString = FileStorage.readThemeJson(activity, "frameCategory", "frame");
        if (jsonString != null) {
            // The value is the millisecond time that fetchCategories stores as a string; when
            // nothing is stored, the default string is parsed instead.
            long previousTime = Long.parseLong(prefs.getString("PREF_LAST_LOAD_FRAME_CATEGORY", "1570007491990"));
            long currentTime = System.currentTimeMillis();
            long difference = currentTime - previousTime;
            // cached categories are reused for 3 hours
            long timeDuration = 3L;
            if (TimeUnit.MILLISECONDS.toHours(difference) < timeDuration) {
                Log.d("categoryResponse", "Load Offline");
                loadFramesFromCache(jsonString);
            } else {
                Log.d("categoryResponse", "Load Online After Time Complete");
                fetchCategories(true);
            }
        } else {
            Log.d("categoryResponse", "Load Online");
            fetchCategories(true);
        }
    }

    /**
     * Builds one category per file in the frame asset folder. The name before the first dot, with
     * its first letter upper-cased, becomes the thumbnail field, which setupTabViews shows as the
     * tab title: wedding.zip gives Wedding.
     */
    public final void loadFramesFromAssets() {
        try {
            String type = "frame";
            List<ResourceInfo> assetCategoryList = new ArrayList<>();
            String[] list = activity.getAssets().list("frame");
            Log.d("assetBgFileList", "assetFileList -> " + list.length);
            for (int i = 0; i < list.length; i++) {
                ResourceInfo item = new ResourceInfo();
                String name = list[i];
                // A name that starts with a dot leaves an empty base, and substring(0, 1) then
                // throws StringIndexOutOfBoundsException, which the IOException catch does not
                // take.
                String[] str_array = name.split("\\.");
                name = str_array[0];
                String name_cap = name.substring(0, 1).toUpperCase() + name.substring(1);
                item.setThumbnail(name_cap);
                item.setVersion("");
                item.setCategory("");
                item.setPath("91");
                item.setName("1");
                item.setUrl(MediaUtils.getZipBundlePath(activity, type));
                item.setMd5(MediaUtils.getThemeFolderPath(activity, type, item.getThumbnail()));
                assetCategoryList.add(item);
            }
            // The list is replaced only after every file has been read, so an IOException from
            // list() leaves the current categories and pager as they were.
            frameCategories.clear();
            frameCategories.addAll(assetCategoryList);
            setupViewPager();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void loadFramesFromCache(String jsonString) {
        try {
            // The list is refilled in place. If parsing fails, the list is left empty and the
            // bundled assets are loaded instead.
            frameCategories.clear();
            frameCategories.addAll(JsonParser.parseCategories(activity, jsonString, "frame"));
            setupViewPager();

        } catch (Exception e) {
            e.printStackTrace();
            // The assets are the last source; this path does not go back to the cache or the
            // network.
            loadFramesFromAssets();
        }
    }

    public final void setupViewPager() {
        // This is also reached from the network callback. When the fragment is not attached, the
        // list has already been refilled but the views are left alone.
        if (isAdded()) {
            Log.d("IsFragmentAdded", "Frame Cat Fragment Added");
            // A pager from a recreated view gets the kept adapter and its tabs below.
            if (pagerAdapter != null && viewPager.getAdapter() == pagerAdapter) {
                viewPager.setCurrentItem(0);
                // Because the adapter returns POSITION_NONE, this drops every existing page and
                // rebuilds the pages from the refilled list.
                pagerAdapter.notifyDataSetChanged();
            } else {
                // With this behavior only the visible page reaches the resumed state; the other
                // pages stay started.
                if (pagerAdapter == null) pagerAdapter = new FramePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
                // Keeps every page alive, so loops over getPageAt can reach each category. This is
                // set only when a pager first gets the adapter.
                viewPager.setOffscreenPageLimit(frameCategories.size());
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(0);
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
            // This runs on both paths because tabs rebuilt from the adapter lose their custom
            // views, so the views must be set again after every refill.
            setupTabViews();
        } else {
            Log.d("IsFragmentAdded", "Frame Cat Fragment Not Added");
        }
    }

    public final void setupTabViews() {
        try {
            // Tab i takes its title from frameCategories at i. If there are more tabs than
            // categories, the catch stops the remaining tabs.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                View tabView = LayoutInflater.from(activity).inflate(R.layout.custom_tab_view, null);
                TextView textView = tabView.findViewById(R.id.tvTabTitle);
                View indicatorView = tabView.findViewById(R.id.tabIndicator);
                tabLayout.getTabAt(i).setCustomView(tabView);
                // The thumbnail field holds the display name, for example Wedding for an asset
                // category.
                textView.setText(frameCategories.get(i).getThumbnail());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initState() {
        activity = getActivity();
        prefs = PrefsManager.getInstance(activity);
        frameCategories = new ArrayList<>();
    }

    /**
     * Calls refreshAdapter on every category page; getPageAt builds any page not yet held. The
     * cast holds because createPageFragment only makes FrameFragment instances.
     */
    public void attachListenersToPages() {
        for (int i = 0; i < frameCategories.size(); i++) {
            FrameFragment pageFragment = (FrameFragment) getPageAt(i);
            pageFragment.refreshAdapter();
        }
    }

    public void refreshPages() {
        for (int i = 0; i < frameCategories.size(); i++) {
            FrameFragment pageFragment = (FrameFragment) getPageAt(i);
            pageFragment.notifyLastItemInserted();
        }
    }

    /**
     * Passes the same text to resetDownloadState on every page, building any page the adapter does
     * not hold yet.
     */
    public void onDownloadError(String text) {
        for (int i = 0; i < frameCategories.size(); i++) {

            FrameFragment pageFragment = (FrameFragment) getPageAt(i);
            if (pageFragment != null) {
                pageFragment.resetDownloadState(text);
            }

        }
    }

    public void onDownloadComplete(String text) {
        for (int i = 0; i < frameCategories.size(); i++) {
            FrameFragment pageFragment = (FrameFragment) getPageAt(i);
            if (pageFragment != null) {
                pageFragment.markDownloaded(text);
            }
        }
    }

    /**
     * With no network, the cached JSON is used whatever its age, and the assets are used when
     * there is none. isShowProgress is false for the silent refresh from onSelectionReset.
     */
    public final void fetchCategories(boolean isShowProgress) {
        if (MediaUtils.isNetworkAvailable(activity)) {
            hideNoInternet();
            if (isShowProgress) {
                showProgress();
            }
            Call<ResponseBody> call = ApiClient.getApi().getAllThemeCategory("91");
            // Retrofit delivers these callbacks on the Android main thread, so they can touch the
            // views directly.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    hideLoading(FrameCategoryFragment.this);
                    try {
                        // A false status, like a failed request or a body that fails to parse,
                        // falls back to the cache, then to the assets.
                        if (response.isSuccessful() && response.body()!=null) {
                            // An OkHttp body can be read only once, so the text is kept and reused
                            // for the status check, the category parse and the cache file.
                            String responseString = response.body().string();
                            Log.d("categoryResponse", "Response -> " + responseString);
                            JSONObject jsonObject = new JSONObject(responseString);
                            boolean status = jsonObject.getBoolean("status");
                            if (status) {
                                // The list is cleared before parsing; if parseCategories throws,
                                // the catch below refills it from the cache or the assets.
                                frameCategories.clear();
                                frameCategories.addAll(JsonParser.parseCategories(activityOf(FrameCategoryFragment.this), responseString, "frame"));
                                // The timestamp is stored only after this write returns, so cache
                                // age is measured from a saved response.
                                FileStorage.saveThemeJson(activityOf(FrameCategoryFragment.this), responseString, "frameCategory", "frame");
                                String currentTimeStamp = String.valueOf(System.currentTimeMillis());
                                prefsOf(FrameCategoryFragment.this).storeString("PREF_LAST_LOAD_FRAME_CATEGORY", currentTimeStamp);
                                setupTabs(FrameCategoryFragment.this);
                            } else {
                                loadFallback(FrameCategoryFragment.this);
                            }
                        } else {
                            hideLoading(FrameCategoryFragment.this);
                            loadFallback(FrameCategoryFragment.this);
                        }
                    } catch (Exception e) {
                        // Bad JSON or a missing "status" key falls back like a failed request;
                        // the progress is already hidden.
                        e.printStackTrace();
                        loadFallback(FrameCategoryFragment.this);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Network and conversion failures take the same fallback as a bad response.
                    Log.d("categoryResponse", "Fail Msg -> " + t.getMessage());
                    hideLoading(FrameCategoryFragment.this);
                    loadFallback(FrameCategoryFragment.this);
                }
            });
        } else {

            String jsonString = FileStorage.readThemeJson(activity, "frameCategory", "frame");
            if (jsonString != null) {
                loadFramesFromCache(jsonString);
            } else {
                hideProgress();
                loadFromCacheOrAssets();
            }
        }
    }

    /**
     * These static forwarders let the anonymous Callback reach this fragment's fields and methods.
     */
    public static void hideLoading(FrameCategoryFragment fragment) {
        fragment.hideProgress();
    }

    public static void setupTabs(FrameCategoryFragment fragment) {
        fragment.setupViewPager();
    }

    public static PrefsManager prefsOf(FrameCategoryFragment fragment) {
        return fragment.prefs;
    }

    public static Activity activityOf(FrameCategoryFragment fragment) {
        return fragment.activity;
    }

    /**
     * Uses stored JSON whatever its age, and the bundled assets when there is none.
     * loadFramesFromCache also drops to the assets if that JSON fails to parse.
     */
    public final void loadFromCacheOrAssets() {
        hideProgress();
        String jsonString = FileStorage.readThemeJson(activity, "frameCategory", "frame");
        if (jsonString != null) {
            loadFramesFromCache(jsonString);
        } else {
            loadFramesFromAssets();
        }
    }
    public static void loadFallback(FrameCategoryFragment fragment) {
        fragment.loadFromCacheOrAssets();
    }

    public final void showProgress() {
        if (progressLayout.getVisibility() != View.VISIBLE) {
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void hideProgress() {
        if (progressLayout.getVisibility() == View.VISIBLE) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    public final void hideNoInternet() {
        if (noInternetLayout.getVisibility() == View.VISIBLE) {
            noInternetLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called through BackgroundAdapter.SelectionListener. It refetches without the progress layout
     * and falls back as usual when offline.
     */
    @Override
    public void onSelectionReset() {
        fetchCategories(false);
    }

    /**
     * Called by the adapter's getItem, which only asks for positions below getCount. The page gets
     * its category, the current callback, and this fragment as item listener.
     */
    public FrameFragment createPageFragment(int pageIndex) {
        FrameFragment fragment = FrameFragment.newInstance(frameCategories.get(pageIndex));
        fragment.setCallback(callback);
        fragment.setItemListener(this);
        return fragment;
    }

    public void setCallback(ThemeEventListener callback) {
        this.callback = callback;
    }

    public void onDownloadStart(String text) {
        for (int i = 0; i < frameCategories.size(); i++) {
            FrameFragment pageFragment = (FrameFragment) getPageAt(i);
            if (pageFragment != null) {
                pageFragment.markDownloading(text);
            }
        }
    }

    public void onDownloadProgress(String text, int progress) {
        // Every page gets the same progress.
        for (int i = 0; i < frameCategories.size(); i++) {

            FrameFragment pageFragment = (FrameFragment) getPageAt(i);
            if (pageFragment != null) {
                pageFragment.updateProgress(text,progress);
            }

        }
    }

    /**
     * An inner class, not a static one, so it reads the fragment's current list and builds pages
     * through createPageFragment.
     */
    public class FramePagerAdapter extends FragmentStatePagerAdapter {

        public FramePagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public Fragment getItem(int position) {
            return createPageFragment(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes notifyDataSetChanged rebuild them all, so a
            // refilled list never leaves old categories at their old positions.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Counts from the list each time, so refilling it changes the page count.
            return frameCategories.size();
        }
    }
}
