/*
 * Shows template groups, one per category, in a list, loading the category list and then each
 * category's templates from a cached JSON file or from the API. onCreateView binds views, sets up
 * state and starts loadInitialData. Categories pass to fetchAllCategoryThemes, which starts one
 * load per category, and each result is appended to themeGroups in whatever order it arrives. Once
 * the group count reaches the category count, matchThemesToCategories puts the groups in category
 * order and setupAdapter shows them. Download callbacks then find template items by id across all
 * groups and update their flags and the visible row.
 */
package app.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.interstitial.AdManager;
import ads.interstitial.InterstitialAdManager;

import app.editor.adapter.CategoryAdapter;
import app.project.model.ResourceInfo;
import app.project.model.Template;
import app.project.model.TextLayer;
import app.storage.ApiClient;
import app.storage.FileStorage;
import app.storage.JsonParser;
import app.utils.Logger;
import app.utils.MediaUtils;
import app.utils.PrefsManager;

import com.landerex.nameart.piclab.MyApplication;
import com.landerex.nameart.piclab.activity.AllTemplatesByCategoryActivity;
import com.yourname.pub.camera.R;

import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TemplatesFragment extends Fragment {

    public RecyclerView recyclerView;
    public RelativeLayout noInternetLayout, progressLayout;
    public AppCompatButton retryButton;

    public Activity activity;
    public PrefsManager prefs;

    /**
     * Parsed category list. Its size is the count themeGroups must reach before the list is built,
     * and it includes any category skipped as Explore.
     */
    public List<ResourceInfo> categories;
    /**
     * Filled in response order. After matchThemesToCategories it is in category order and is the
     * list the adapter shows, so its indexes are adapter positions.
     */
    public List<Template> themeGroups;

    /**
     * Last group built. Every load and addExploreGroup overwrite it.
     */
    public Template currentGroup;

    public CategoryAdapter adapter;

    public InterstitialAdManager adListener;

    /**
     * Kept by openAllTemplatesWithAd so openAllTemplatesActivity can pass it on later, after an
     * ad.
     */
    public Bundle savedBundle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Views must be bound and the lists created before loadInitialData, because the loaders
        // use the layouts, prefs and lists at once.
        View view = inflater.inflate(R.layout.fragment_templates, container, false);

        bindViews(view);
        initState();
        setRetryListener();
        loadInitialData();

        return view;
    }

    /**
     * Inserts the Explore group at index 1, and only while exactly one group exists, that is,
     * right after the first category group is added. This lets the group count reach the category
     * count, which includes the category that fetchAllCategoryThemes skips.
     */
    public final void addExploreGroup() {

        // After a retry clears themeGroups, the first new group brings the size back to 1, so the
        // Explore group is added again.
        if (themeGroups.size() == 1) {
            List<TextLayer> exploreThemesList = new ArrayList<>(createExploreOptions());
            currentGroup = new Template();
            currentGroup.setName("100000");
            currentGroup.setDescription("Explore");
            currentGroup.setTextItems(exploreThemesList);
            themeGroups.add(1, currentGroup);
        }
    }

    /**
     * One marker item whose text and color are both EXPLORE_OPTIONS, given to the adapter like any
     * other template item.
     */
    public final List<TextLayer> createExploreOptions() {
        List<TextLayer> list = new ArrayList<>();

        TextLayer exploreOption = new TextLayer();
        exploreOption.setText("EXPLORE_OPTIONS");
        exploreOption.setColor("EXPLORE_OPTIONS");
        list.add(exploreOption);

        return list;
    }

    /* ---------------------------------------------------
     * UI LISTENERS
     * --------------------------------------------------- */

    public final void setRetryListener() {
        // A retry refetches at once, ignoring how old the cache is.
        retryButton.setOnClickListener(v -> fetchCategories());
    }

    /* ---------------------------------------------------
     * VIEW + INIT
     * --------------------------------------------------- */

    public final void bindViews(View v) {
        recyclerView = v.findViewById(R.id.rvThemes);
        retryButton = v.findViewById(R.id.btnRetry);
        noInternetLayout = v.findViewById(R.id.relNoInternet);
        progressLayout = v.findViewById(R.id.relProgress);
    }

    public final void initState() {
        activity = getActivity();
        prefs = PrefsManager.getInstance(activity);

        categories = new ArrayList<>();
        themeGroups = new ArrayList<>();
    }

    /* ---------------------------------------------------
     * DATA LOADING
     * --------------------------------------------------- */

    public final void loadInitialData() {

        // Null when no category JSON has been saved yet, which forces an online load.
        String callbackData = FileStorage.readJson(activity, "themeCategory");

        /* ---------- OFFLINE ---------- */
        if (callbackData != null) {

            // Time of the last successful category download, stored as a millisecond string. The
            // default is used when nothing has been saved.
            String mls = prefs.getString("PREF_LAST_LOAD_CATEGORY",
                    "1570007491990");

            long timeGap = System.currentTimeMillis()
                    - Long.parseLong(mls);

            // toHours truncates, so a gap of 2 h 59 min gives 2 and the cache is used, while
            // exactly 3 h goes online.
            long hours = TimeUnit.MILLISECONDS.toHours(timeGap);

            if (hours < 3) {
                Logger.debug("categoryResponse", "Load Offline");
                loadCachedCategories(callbackData);
                return;
            }

            Logger.debug("categoryResponse", "Load Online After Time Complete");
        } else {
            Logger.debug("categoryResponse", "Load Online");
        }

        /* ---------- ONLINE ---------- */
        fetchCategories();
    }

    /**
     * Online, it downloads the category JSON, caches it with a timestamp and goes on to the
     * per-category loads. Offline, it falls back to any cached copy, whatever its age.
     */
    public final void fetchCategories() {

        // A retry starts the groups afresh, so groups from a failed round are not counted twice.
        themeGroups.clear();

        if (MediaUtils.isOnline(activity)) {

            hideNoInternet();
            // Progress is shown only on the online path. The cached path relies on hideProgress
            // being a no-op when the layout is already hidden.
            showProgress();

            ApiClient.getApi().getAllThemeCategory("83")
                    .enqueue(new Callback<ResponseBody>() {

                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                            try {
                                if (response.isSuccessful() && response.body() != null) {

                                    // The body can be read only once, so the same string is
                                    // logged, parsed for status and parsed again for categories.
                                    String json = response.body().string();
                                    Logger.debug("categoryResponse", "Response -> " + json);

                                    JSONObject jsonObject = new JSONObject(json);
                                    boolean status = jsonObject.getBoolean("status");

                                    // With status false, the no-internet layout offers a retry.
                                    if (status) {

                                        categories = JsonParser.
                                                parseCategoriesFromJson(json);

                                        // Saving the JSON and the time together means a reload
                                        // within 3 hours takes the offline branch in
                                        // loadInitialData.
                                        FileStorage.saveJson(
                                                activity, json, "themeCategory");

                                        prefs.storeString(
                                                "PREF_LAST_LOAD_CATEGORY",
                                                String.valueOf(System.currentTimeMillis()));

                                        fetchAllCategoryThemes();
                                    } else {
                                        hideProgress();
                                        showNoInternet();
                                    }
                                } else {
                                    hideProgress();
                                    showNoInternet();
                                }

                            } catch (Exception e) {
                                // On a read or parse error only the stack trace is printed, and
                                // the layouts are left as they are.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {

                            Logger.debug("categoryResponse",
                                    "Fail Msg -> " + t.getMessage());

                            hideProgress();
                            showNoInternet();
                        }
                    });

        } else {

            // Reached only when offline. A cached copy of any age is preferred over showing the
            // no-internet layout.
            String data = FileStorage
                    .readJson(activity, "themeCategory");

            if (data != null) {
                loadCachedCategories(data);
            } else {
                hideProgress();
                showNoInternet();
            }
        }
    }

    /**
     * Used by both the fresh-cache path and the offline path. A parse error stops before any
     * category load starts.
     */
    public final void loadCachedCategories(String data) {
        try {
            categories = JsonParser.parseCategoriesFromJson(data);
            fetchAllCategoryThemes();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts one load per category except those whose thumbnail equals Explore, ignoring case. For
     * example, 4 categories with one Explore give 3 loads. The first result plus the Explore group
     * makes 2 groups, and the next two make 4, which matches and builds the list.
     */
    public final void fetchAllCategoryThemes() {

        for (int i = 0; i < categories.size(); i++) {

            ResourceInfo cat = categories.get(i);

            // A null thumbnail would throw here, so every category must have one.
            if (cat.getThumbnail()
                    .equalsIgnoreCase("Explore")) {
                Logger.debug("ExporeMore", "Explore");
                continue;
            }

            // getName becomes the group's id and getThumbnail becomes its description, cache file
            // name and timestamp key. The last argument is true only for the final index, even
            // when that category is skipped.
            loadCategoryThemes(
                    cat.getName(),
                    cat.getThumbnail(),
                    i == categories.size() - 1
            );
        }
    }

    /**
     * Applies the same 3-hour rule as loadInitialData, but per category, with the thumbnail value
     * appended to the timestamp key.
     */
    public final void loadCategoryThemes(String catId,
                                         String catName,
                                         boolean isLast) {

        String data = FileStorage.readJson(activity, catName);
        if (data != null) {
            long currentTime = System.currentTimeMillis();
            long lastTime = Long.parseLong(
                    prefs.getString(
                            "PREF_LAST_LOAD_CATEGORY_" + catName,
                            "1570007491990"));

            long hours = TimeUnit.MILLISECONDS.toHours(
                    currentTime - lastTime);

            if (hours < 3) {
                Logger.debug("categoryResponse", "ThemeCatData Offline");
                addCachedGroup(data, catId, catName, isLast);
                return;
            }
            Logger.debug("categoryResponse", "ThemeCatData Online After Time Complete");
        } else {
            Logger.debug("categoryResponse", "ThemeCatData Online");

        }

        fetchCategoryThemes(catId, catName, isLast);
    }

    /**
     * Loads one category's templates, adding one group per successful response. Failure or status
     * false shows the no-internet layout without retrying the other categories.
     */
    public final void fetchCategoryThemes(String catId,
                                          String catName,
                                          boolean isLast) {

        if (MediaUtils.isOnline(activity)) {

            ApiClient.getApi()
                    .getFullscreenTheme("83", catId)
                    .enqueue(new Callback<ResponseBody>() {

                        @Override
                        public void onResponse(
                                Call<ResponseBody> call,
                                Response<ResponseBody> response) {

                            try {
                                if (response.isSuccessful() && response.body() != null) {

                                    String callbackData = response.body().string();

                                    JSONObject jsonObject = new JSONObject(callbackData);
                                    boolean status = jsonObject.getBoolean("status");

                                    if (status) {

                                        // The category's thumbnail value is passed to the parser
                                        // together with the JSON.
                                        List<TextLayer> list =
                                                JsonParser.
                                                        parseThemesForApp(callbackData, catName);

                                        currentGroup = new Template();
                                        // The group's name must equal the category's name for
                                        // matchThemesToCategories to keep it.
                                        currentGroup.setName(catId);
                                        currentGroup.setDescription(catName);
                                        currentGroup.setTextItems(list);
                                        themeGroups.add(currentGroup);

                                        Logger.debug("categoryResponse",
                                                "CatDataName -> " + themeGroups.get(themeGroups.size() - 1).getDescription());

                                        addExploreGroup();

                                        long currentTime =
                                                System.currentTimeMillis();

                                        prefs.storeString(
                                                "PREF_LAST_LOAD_CATEGORY_" + catName,
                                                String.valueOf(currentTime));

                                        // The timestamp and JSON are saved only after the group is
                                        // added, so a parse failure above leaves the old cache in
                                        // place.
                                        FileStorage.saveJson(activity, callbackData, catName);

                                        Logger.debug("IsHideProgress", "themesCategoryList Cat Size -> " + categories.size());
                                        Logger.debug("IsHideProgress", "themeDataModelList Data Size -> " + themeGroups.size());

                                        Logger.debug("IsHideProgress", "IsHide -> " + (categories.size() == themeGroups.size()));

                                        // Whichever response completes the count builds the list.
                                        // If one category fails or returns status false, the
                                        // counts never match and the no-internet layout is shown.
                                        if (categories.size() == themeGroups.size()) {
                                            matchThemesToCategories();
                                            hideProgress();
                                        }
                                    } else {
                                        hideProgress();
                                        showNoInternet();
                                    }
                                } else {
                                    hideProgress();
                                    showNoInternet();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(
                                Call<ResponseBody> call,
                                Throwable t) {

                            Logger.debug("categoryResponse",
                                    "Theme Fail Msg -> " + t.getMessage());

                            hideProgress();
                            showNoInternet();
                        }
                    });

        } else {
            String data = FileStorage
                    .readJson(activity, catName);

            if (data != null) {
                addCachedGroup(data, catId, catName, isLast);
            } else {
                hideProgress();
                showNoInternet();
            }
        }
    }

    /**
     * Builds a group from cached JSON the same way as the online path, then runs the same
     * completion check. No timestamp is saved, so the cache does not count as fresh for longer.
     */
    public final void addCachedGroup(String data, String catId, String catName, boolean isLast) {

        List<TextLayer> list =
                JsonParser.parseThemesForApp(data, catName);

        currentGroup = new Template();
        currentGroup.setName(catId);
        currentGroup.setDescription(catName);
        currentGroup.setTextItems(list);
        themeGroups.add(currentGroup);

        addExploreGroup();

        // Both the cached and the online loads run this check. Each adds one group, so whichever
        // is last triggers the build, even when cached and online results are mixed.
        if (categories.size() == themeGroups.size()) {
            matchThemesToCategories();
            hideProgress();
        }
    }

    /**
     * Rebuilds themeGroups in category order. For each category it takes the first group whose
     * name equals the category name. Groups that match no category are dropped, and categories
     * with no group add nothing. The Explore group, named 100000, is kept only where a category's
     * name is 100000.
     */
    public final void matchThemesToCategories() {

        List<Template> allThemesDataList = new ArrayList<>();

        for (int i = 0; i < categories.size(); i++) {

            for (int j = 0; j < themeGroups.size(); j++) {

                if ((categories.get(i) != null
                        || themeGroups.get(j) != null
                        || categories.get(i).getName() != null
                        || themeGroups.get(j).getName() != null)
                        && categories.get(i).getName()
                        .equals(String.valueOf(themeGroups.get(j).getName()))) {

                    allThemesDataList.add(themeGroups.get(j));
                    Logger.debug("CurrentAddItemToList",
                            "CatName -> " + categories.get(i).getThumbnail());
                    break;
                }
            }
        }

        // The list object is cleared and refilled rather than replaced, so every holder of the
        // themeGroups reference sees the ordered groups.
        themeGroups.clear();
        themeGroups.addAll(allThemesDataList);

        Logger.debug("themeDataModelsList",
                "List -> " + allThemesDataList.size());

        setupAdapter();
    }

    /**
     * Creates a new layout manager and adapter on every build. The fragment is passed so the
     * adapter can call back into it.
     */
    public final void setupAdapter() {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new CategoryAdapter(activity, themeGroups, TemplatesFragment.this);
        recyclerView.setAdapter(adapter);
    }

    /* ---------------------------------------------------
     * DOWNLOAD CALLBACKS
     * --------------------------------------------------- */

    public void onThemeDownloadComplete(String id) {

        // Finds items by their shadow value, ignoring case, in every group. Every match is
        // updated, and the group index i serves as the adapter position because the adapter is
        // built on themeGroups.
        for (int i = 0; i < themeGroups.size(); i++) {

            for (int j = 0; j < themeGroups.get(i)
                    .getTextItems().size(); j++) {

                TextLayer t = themeGroups.get(i)
                        .getTextItems().get(j);

                // Items with a null shadow can never match.
                if (t.getShadow() != null
                        && t.getShadow().equalsIgnoreCase(id)) {

                    // Downloaded, as the row marks it, also when the row has no holder.
                    t.setBold(false);
                    t.setItalic(true);

                    // Clears the app-wide download flag on completion. Start and progress set it
                    // again.
                    MyApplication.isTemplateDownloading = false;

                    // findViewHolderForAdapterPosition returns null for rows that are not laid
                    // out, so only the item flags change for off-screen rows.
                    CategoryAdapter.CategoryViewHolder
                            vh = (CategoryAdapter.CategoryViewHolder) recyclerView
                            .findViewHolderForAdapterPosition(i);

                    if (vh != null)
                        vh.markDownloadComplete(id);
                }
            }
        }
    }

    /**
     * Same loop as onThemeDownloadComplete, but the item goes back to not downloaded and the row
     * is told about an error.
     */
    public void onThemeDownloadError(String id) {

        // A failed download leaves both flags false, the same state as an item never downloaded.
        for (int i = 0; i < themeGroups.size(); i++) {

            for (int j = 0; j < themeGroups.get(i)
                    .getTextItems().size(); j++) {

                TextLayer t = themeGroups.get(i)
                        .getTextItems().get(j);

                if (t.getShadow() != null
                        && t.getShadow().equalsIgnoreCase(id)) {

                    // Not downloaded, as the row marks it, also when the row has no holder.
                    t.setBold(false);
                    t.setItalic(false);

                    MyApplication.isTemplateDownloading = false;

                    CategoryAdapter.CategoryViewHolder
                            vh = (CategoryAdapter.CategoryViewHolder) recyclerView
                            .findViewHolderForAdapterPosition(i);

                    if (vh != null)
                        vh.markDownloadError(id);
                }
            }
        }
    }

    /**
     * Bold true with italic false marks an item as downloading, the opposite of the complete
     * state. The app-wide flag is set so other code can see a download is running.
     */
    public void onThemeDownloadStart(String id) {

        for (int i = 0; i < themeGroups.size(); i++) {

            for (int j = 0; j < themeGroups.get(i)
                    .getTextItems().size(); j++) {

                TextLayer t = themeGroups.get(i)
                        .getTextItems().get(j);

                if (t.getShadow() != null
                        && t.getShadow().equalsIgnoreCase(id)) {

                    t.setBold(true);
                    t.setItalic(false);

                    MyApplication.isTemplateDownloading = true;

                    CategoryAdapter.CategoryViewHolder
                            vh = (CategoryAdapter.CategoryViewHolder) recyclerView
                            .findViewHolderForAdapterPosition(i);

                    if (vh != null)
                        vh.markDownloadStarted(id);
                }
            }
        }
    }

    /**
     * Re-applies the downloading flags on every tick, so an item whose start callback was missed
     * still shows as downloading. The percentage goes only to a visible row.
     */
    public void onThemeDownloadProgress(int progress, String id) {

        for (int i = 0; i < themeGroups.size(); i++) {

            for (int j = 0; j < themeGroups.get(i)
                    .getTextItems().size(); j++) {

                TextLayer t = themeGroups.get(i)
                        .getTextItems().get(j);

                if (t.getShadow() != null
                        && t.getShadow().equalsIgnoreCase(id)) {

                    t.setBold(true);
                    t.setItalic(false);

                    MyApplication.isTemplateDownloading = true;

                    CategoryAdapter.CategoryViewHolder
                            vh = (CategoryAdapter.CategoryViewHolder) recyclerView
                            .findViewHolderForAdapterPosition(i);

                    if (vh != null)
                        vh.updateDownloadProgress(progress, id);
                }
            }
        }
    }

    /**
     * Passes the bundle saved by openAllTemplatesWithAd, which may be null, under the BUNDLE
     * extra.
     */
    public final void openAllTemplatesActivity() {

        Intent intent = new Intent(activity, AllTemplatesByCategoryActivity.class);
        intent.putExtra("BUNDLE", savedBundle);

        startActivity(intent);
    }

    /**
     * When ads are enabled and a listener exists, the listener is left to show the interstitial.
     * Otherwise the activity opens at once.
     */
    public void openAllTemplatesWithAd(Bundle savedInstanceState) {

        this.savedBundle = savedInstanceState;

        // The app-wide counter rises on both paths, before any ad is shown.
        MyApplication.activityCount++;

        if (AdManager.adConfig.isAdEnabled() && adListener != null) {
            adListener.showInterstitialWhenReady();
        } else {
            openAllTemplatesActivity();
        }
    }

    /* ---------------------------------------------------
     * LIFECYCLE + UI HELPERS
     * --------------------------------------------------- */

    @Override
    public void onResume() {
        super.onResume();
        // A visible no-internet layout means the last load failed, so returning to the fragment
        // while online retries it. The try block keeps an exception from the retry out of the
        // lifecycle.
        try {

            Logger.debug("TemplateFragmentCall", "Resume Called");
            if (noInternetLayout.getVisibility() == View.VISIBLE) {
                Logger.debug("TemplateFragmentCall", "Make Call Api");
                if (MediaUtils.isOnline(activity)) {
                    fetchCategories();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each show and hide helper checks the current visibility first, so repeated calls from
     * overlapping callbacks change nothing.
     */
    public final void showNoInternet() {
        if (noInternetLayout.getVisibility() != View.VISIBLE)
            noInternetLayout.setVisibility(View.VISIBLE);
    }

    public final void hideNoInternet() {
        if (noInternetLayout.getVisibility() == View.VISIBLE)
            noInternetLayout.setVisibility(View.GONE);
    }

    public final void showProgress() {
        if (progressLayout.getVisibility() != View.VISIBLE)
            progressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden layout takes no space.
     */
    public final void hideProgress() {
        if (progressLayout.getVisibility() == View.VISIBLE)
            progressLayout.setVisibility(View.GONE);
    }
}
