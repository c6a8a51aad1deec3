/*
 * Shows pattern categories as tabs over a pager of pages, filling one shared category list from
 * one of three sources. Fresh cached JSON is used when present; otherwise the list comes from the
 * network, then the cache, then the files bundled under the pattern asset folder. Each source
 * refills the same list object and then calls setupViewPager, which attaches or refreshes the
 * adapter and restyles the tabs. Download events and resume or pause calls are relayed to every
 * category page through the adapter.
 */
package app.pattern;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.editor.adapter.PatternAdapter;
import app.project.model.ResourceInfo;
import app.storage.FileStorage;
import app.storage.ApiClient;
import app.storage.JsonParser;
import app.utils.Logger;
import app.utils.MediaUtils;
import app.utils.PrefsManager;
import keyboard.listeners.StringPairListener;

import com.google.android.material.tabs.TabLayout;
import com.yourname.pub.camera.R;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the pages' action listener: createPage hands itself to every page, and onNetworkEnabled
 * comes through that interface.
 */
public class PatternCategoryFragment extends Fragment implements PatternAdapter.ActionListener {

    public Activity mActivity;
    public PrefsManager mPrefsManager;
    public RelativeLayout rel_progress, rel_no_internet;
    public AppCompatButton btn_retry;
    public ViewPager viewpager_pattern;
    public TabLayout tabLayout_pattern;
    /**
     * Backs the adapter's count, titles and pages; every load path clears and refills this one
     * list instead of replacing it.
     */
    public List<ResourceInfo> mCategories;
    public CategoryPagerAdapter mAdapter;
    /**
     * Handed to each page when it is built, not afterwards.
     */
    public StringPairListener patternFilter;

    public PatternCategoryFragment() {
    }

    /**
     * The arguments bundle is empty; the fragment takes no parameters through it.
     */
    public static PatternCategoryFragment newInstance() {
        PatternCategoryFragment fragment = new PatternCategoryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pattern_category, container, false);
        bindViews(rootView);
        initData();
        setupRetryClick();
        loadCategories();
        return rootView;
    }

    public final void setupRetryClick() {
        this.btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry always shows the progress overlay, unlike onNetworkEnabled.
                fetchCategories(true);
            }
        });
    }

    public final void bindViews(View rootView) {
        this.rel_progress = rootView.findViewById(R.id.relProgress);
        this.rel_no_internet = rootView.findViewById(R.id.relNoInternet);
        this.btn_retry = rootView.findViewById(R.id.btnRetry);
        this.tabLayout_pattern = rootView.findViewById(R.id.tabLayoutPattern);
        this.viewpager_pattern = rootView.findViewById(R.id.viewpagerPattern);
    }

    public final void initData() {
        this.mActivity = getActivity();
        this.mPrefsManager = PrefsManager.getInstance(this.mActivity);
        this.mCategories = new ArrayList<>();
    }

    /**
     * The visibility checks make repeated show or hide calls harmless.
     */
    public final void showProgress() {
        if (this.rel_progress.getVisibility() != View.VISIBLE) {
            this.rel_progress.setVisibility(View.VISIBLE);
        }
    }

    public final void hideProgress() {
        if (this.rel_progress.getVisibility() == View.VISIBLE) {
            this.rel_progress.setVisibility(View.GONE);
        }
    }

    public final void hideNoInternet() {
        if (this.rel_no_internet.getVisibility() == View.VISIBLE) {
            this.rel_no_internet.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses between the cache and the network by the age of the last successful download, stored
     * as a millisecond string in the prefs.
     */
    public final void loadCategories() {
        String category_response = FileStorage.readThemeJson(mActivity, "patternCategory", "pattern");
        String message;
        if (category_response != null) {
            // If no time was ever stored, the given default string is parsed instead.
            long elapsed = System.currentTimeMillis()
                    - Long.parseLong(mPrefsManager.getString("PREF_LAST_LOAD_PATTERN_CATEGORY", "1570007491990"));
            // Cached categories are reused for less than three hours
            if (TimeUnit.MILLISECONDS.toHours(elapsed) < 3L) {
                Logger.debug("categoryResponse", "Load Offline");
                parseCategories(category_response);
                return;
            }
            message = "Load Online After Time Complete";
        } else {
            message = "Load Online";
        }
        Logger.debug("categoryResponse", message);
        fetchCategories(true);
    }

    /**
     * Used for cached JSON from both loadCategories and the fallback paths.
     */
    public final void parseCategories(String categoryApiResponse) {
        try {
            // If parsing fails, the list is left empty and the bundled assets are loaded instead.
            this.mCategories.clear();
            this.mCategories.addAll(JsonParser.parseCategories(mActivity, categoryApiResponse, "pattern"));
            setupViewPager();
        } catch (Exception e) {
            e.printStackTrace();
            loadFromAssets();
        }
    }

    /**
     * When online, the request runs asynchronously and every failure branch ends in
     * loadOfflineOrAssets. When offline, the cache is parsed directly, or the assets are used when
     * there is no cache.
     */
    public final void fetchCategories(final boolean showProgress) {
        if (MediaUtils.isOnline(mActivity)) {
            hideNoInternet();
            // Background refreshes pass false so the overlay stays hidden.
            if (showProgress) {
                showProgress();
            }
            Call<ResponseBody> call = ApiClient.getApi().getAllThemeCategory("90");
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The overlay is hidden on any response before the body is examined; onFailure
                    // hides it through loadOfflineOrAssets.
                    hideProgress();
                    try {
                        if (response.isSuccessful() && response.body() != null) {
                            // The body can be read only once, so the string is kept and used for
                            // the log, the status check, the parse and the cache.
                            String category_response = response.body().string();
                            Logger.debug("categoryResponse", "Response -> " + category_response);
                            JSONObject jObj = new JSONObject(category_response);
                            // getBoolean throws when the status key is missing or is not a
                            // boolean, and that case goes to the catch block's fallback.
                            if (jObj.getBoolean("status")) {
                                mCategories.clear();
                                mCategories.addAll(JsonParser.parseCategories(mActivity, category_response, "pattern"));
                                // The cache and its timestamp are written only when status is
                                // true and the list parsed. Anything else leaves them as they
                                // were and falls back to the cache, then to the assets.
                                FileStorage.saveThemeJson(mActivity, category_response, "patternCategory", "pattern");
                                // This time is what loadCategories later measures against the
                                // three-hour window.
                                String json_created_date = String.valueOf(System.currentTimeMillis());
                                mPrefsManager.storeString("PREF_LAST_LOAD_PATTERN_CATEGORY", json_created_date);
                                setupViewPager();
                            } else {
                                loadOfflineOrAssets();
                            }
                        } else {
                            loadOfflineOrAssets();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadOfflineOrAssets();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Logger.debug("categoryResponse", "Fail Msg -> " + t.getMessage());
                    loadOfflineOrAssets();
                }
            });
        } else {
            String category_response = FileStorage.readThemeJson(mActivity, "patternCategory", "pattern");
            if (category_response != null) {
                parseCategories(category_response);
            } else {
                // The cache is known to be empty here, so this ends in the asset list and also
                // hides the overlay.
                loadOfflineOrAssets();
            }
        }
    }

    /**
     * Also hides the overlay, since it is reached from network callbacks after showProgress.
     */
    public final void loadOfflineOrAssets() {
        hideProgress();
        String category_response = FileStorage.readThemeJson(mActivity, "patternCategory", "pattern");
        if (category_response != null) {
            parseCategories(category_response);
        } else {
            loadFromAssets();
        }
    }

    /**
     * Builds one category per file in the pattern asset folder, deriving its title from the file
     * name.
     */
    public final void loadFromAssets() {
        try {
            List<ResourceInfo> bundleList = new ArrayList<>();
            String[] assetFileList = mActivity.getAssets().list("pattern");
            Logger.debug("assetBgFileList", "assetFileList -> " + assetFileList.length);

            for (int i = 0; i < assetFileList.length; i++) {
                ResourceInfo resourceInfo = new ResourceInfo();
                String fileName = assetFileList[i];
                // The dot is escaped because split takes a regex; for example floral.png becomes
                // floral, and a name with no dot is kept whole.
                fileName = fileName.split("\\.")[0];
                // Capitalises the first letter, so floral becomes Floral; this value is both the
                // tab title and the folder name passed below.
                resourceInfo.setThumbnail(fileName.substring(0, 1).toUpperCase() + fileName.substring(1));
                resourceInfo.setVersion("");
                resourceInfo.setCategory("");
                // Fixed values shared by every bundled category.
                resourceInfo.setPath("90");
                resourceInfo.setName("1");
                resourceInfo.setUrl(MediaUtils.getZipBundlePath(mActivity, "pattern"));
                // The md5 field receives the theme folder path for this category's title.
                resourceInfo.setMd5(MediaUtils.getThemeFolderPath(mActivity, "pattern", resourceInfo.getThumbnail()));

                bundleList.add(resourceInfo);
            }
            // Like the network and cache paths, the list object here is refilled in place.
            this.mCategories.clear();
            this.mCategories.addAll(bundleList);
            setupViewPager();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Network callbacks can arrive after the fragment is detached, so the pager is touched only
     * while isAdded is true; otherwise the list is refilled but nothing is shown.
     */
    public final void setupViewPager() {
        if (isAdded()) {
            Logger.debug("IsFragmentAdded", "Pattern Cat Fragment Added");
            // The existing adapter is kept and the pager returns to the first page; returning POSITION_NONE
            // marks every page as changed, so pages are rebuilt for the new list. A pager from a
            // recreated view gets the kept adapter and its tabs below.
            if (mAdapter != null && viewpager_pattern.getAdapter() == mAdapter) {
                viewpager_pattern.setCurrentItem(0);
                mAdapter.notifyDataSetChanged();
            } else {
                // With this behaviour, only the visible page is resumed and the other kept pages
                // stop at the started state.
                if (mAdapter == null) mAdapter = new CategoryPagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
                // Keeps every category page alive so the loops below reach all pages, not just the
                // neighbours. This is set only when a pager first gets the adapter; a later list
                // of a different size keeps the old limit.
                viewpager_pattern.setOffscreenPageLimit(mCategories.size());
                viewpager_pattern.setAdapter(mAdapter);
                viewpager_pattern.setCurrentItem(0);
                // The tab layout takes its tabs from getPageTitle and rebuilds them when the
                // adapter's data changes.
                tabLayout_pattern.setupWithViewPager(viewpager_pattern);
                tabLayout_pattern.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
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
            // This runs on both branches because the tab layout rebuilds plain tabs after a data
            // change, which drops the custom views.
            customizeTabs();
        } else {
            Logger.debug("IsFragmentAdded", "Pattern Cat Fragment Not Added");
        }
    }

    /**
     * Gives tab i a custom view titled with category i's thumbnail; if an exception is thrown, the
     * loop stops and later tabs keep their plain titles.
     */
    public final void customizeTabs() {
        try {
            for (int i = 0; i < tabLayout_pattern.getTabCount(); i++) {
                // The view is inflated without a parent, so it is not attached until
                // setCustomView.
                View view = LayoutInflater.from(mActivity).inflate(R.layout.custom_tab_view, null);
                TextView tv_title = view.findViewById(R.id.tvTabTitle);
                tabLayout_pattern.getTabAt(i).setCustomView(view);
                tv_title.setText(this.mCategories.get(i).getThumbnail());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onNetworkEnabled() {
        // A fetch with no overlay, and it happens even when a fresh cache is already shown.
        fetchCategories(false);
    }

    /**
     * The name is broadcast to every page, and each page decides whether it holds a matching item;
     * positions with no page are skipped.
     */
    public void onDownloadStart(String applyToPagesName) {
        for (int i = 0; i < this.mCategories.size(); i++) {
            PatternFragment tabPage = (PatternFragment) getPage(i);
            if (tabPage != null) {
                tabPage.markDownloading(applyToPagesName);
            }
        }
    }

    public void onDownloadProgress(String applyToPagesName, int progress) {
        for (int j = 0; j < this.mCategories.size(); j++) {
            PatternFragment tabPage = (PatternFragment) getPage(j);
            if (tabPage != null) {
                tabPage.updateDownloadProgress(applyToPagesName, progress);
            }
        }
    }

    /**
     * The same broadcast as onDownloadStart, marking the item as done.
     */
    public void onDownloadComplete(String pathToSearch) {
        for (int j = 0; j < this.mCategories.size(); j++) {
            PatternFragment tabPage = (PatternFragment) getPage(j);
            if (tabPage != null) {
                tabPage.markDownloadDone(pathToSearch);
            }
        }
    }

    /**
     * Clears the progress of the matching item on every page.
     */
    public void onDownloadError(String pathToSearch) {
        for (int j = 0; j < this.mCategories.size(); j++) {
            PatternFragment tabPage = (PatternFragment) getPage(j);
            if (tabPage != null) {
                tabPage.resetDownloadProgress(pathToSearch);
            }
        }
    }

    /**
     * Needs the adapter from setupViewPager, because getPage goes through it, and expects a page
     * for each index.
     */
    public void notifyPagesResumed() {
        for (int j = 0; j < this.mCategories.size(); j++) {
            PatternFragment tabPage = (PatternFragment) getPage(j);
            tabPage.notifyDataChanged();
        }
    }

    /**
     * Same loop as notifyPagesResumed, calling notifyLastChanged on each page.
     */
    public void notifyPagesPaused() {
        for (int j = 0; j < this.mCategories.size(); j++) {
            PatternFragment tabPage = (PatternFragment) getPage(j);
            tabPage.notifyLastChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Pages that already exist keep the filter they were built with; only pages built later get
     * this one.
     */
    public void setPatternFilter(StringPairListener dataListener) {
        this.patternFilter = dataListener;
    }

    /**
     * instantiateItem returns the page the adapter already holds for that position, and otherwise
     * builds one through getItem.
     */
    public final Fragment getPage(int position) {
        return (Fragment) this.mAdapter.instantiateItem(this.viewpager_pattern, position);
    }

    /**
     * Each page receives its category, the current filter and this fragment as its action
     * listener.
     */
    public PatternFragment createPage(int position) {
        PatternFragment tabPage = PatternFragment.newInstance(this.mCategories.get(position));
        tabPage.setListener(patternFilter);
        tabPage.setAdapterListener(this);
        return tabPage;
    }

    /**
     * A non-static inner class, so it reads the fragment's live category list rather than a copy.
     */
    public class CategoryPagerAdapter extends FragmentStatePagerAdapter {

        public CategoryPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public int getCount() {
            // The count follows the list, so calling notifyDataSetChanged after a refill is enough
            // to change the number of pages.
            return mCategories.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Causes adapter to reload all Fragments when
            // notifyDataSetChanged is called
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The thumbnail string serves as the tab text, the same value customizeTabs writes
            // into the custom views.
            return mCategories.get(position).getThumbnail();
        }

        /**
         * Called by instantiateItem only when no page is held for the position.
         */
        @Override
        public Fragment getItem(int position) {
            return createPage(position);
        }
    }

}
