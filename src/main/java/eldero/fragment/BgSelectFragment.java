/*
 * Loads the background list for one category, preferring a cached JSON file on disk and asking the
 * server when that cache is old enough, then shows the list through BgCategoryAdapter.
 * onCreateView runs bindViews, initData, setupRetryClick and loadData in that order. loadData
 * chooses between the cache and fetchFromServer, and every server outcome ends in loadFromCache,
 * which either fills the list or shows the no-internet view. The cache file and a per-category
 * last-load time in PrefsManager are both keyed by categoryKey, and the static selectedKey is
 * shared with the adapter to mark the applied background.
 */
package eldero.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import eldero.adapter.BgCategoryAdapter;
import eldero.model.BgItem;
import eldero.model.BgPayload;
import app.network.RetrofitClient;
import app.storage.FileStorage;
import app.utils.MediaUtils;
import app.utils.PrefsManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.landerex.nameart.piclab.retrofit.FrameApi;
import com.yourname.pub.camera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BgSelectFragment extends Fragment {

    private Context context;
    private PrefsManager prefs;
    private View rootView;

    private RecyclerView recyclerView;
    private View progressView, noInternetView;
    private Button retryButton;

    private int categoryId;
    private String categoryKey;

    private BgCategoryAdapter adapter;
    private ArrayList<BgItem> items;

    /**
     * Holds "<id>_<position>" of the background last applied, and an empty value marks no row.
     * Because it is static, it outlives any single fragment instance.
     */
    public static String selectedKey = "";

    /**
     * Android recreates fragments through this constructor; onAttach then reads categoryKey and
     * categoryId back from the arguments.
     */
    public BgSelectFragment() {
    }

    /**
     * Passing the values through arguments instead of fields lets onAttach read them the same way
     * after the framework recreates the fragment.
     */
    public BgSelectFragment(BgPayload payload) {
        Bundle args = new Bundle();
        args.putString("categoryKey", payload.categoryKey);
        args.putInt("categoryId", payload.categoryId);
        setArguments(args);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.categoryKey = getArguments().getString("categoryKey");
        this.categoryId = getArguments().getInt("categoryId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_selsect_bg, container, false);
        // bindViews must run first because initData and loadData touch the progress and
        // no-internet views. initData must create items before loadData can fill it.
        bindViews();
        initData();
        setupRetryClick();
        loadData();
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private void bindViews() {
        recyclerView = rootView.findViewById(R.id.rvImages);
        progressView = rootView.findViewById(R.id.progressBarView);
        noInternetView = rootView.findViewById(R.id.noInternetView);
        retryButton = noInternetView.findViewById(R.id.btnRetry);
    }

    private void initData() {

        items = new ArrayList<>();
        prefs = PrefsManager.getInstance(context);

        showProgress();
    }

    private void setupRetryClick() {
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network the tap does nothing, and the no-internet view stays visible.
                if (MediaUtils.isNetworkAvailable(context)) {
                    hideNoInternet();
                    showProgress();
                    fetchFromServer();
                }
            }
        });
    }

    private void fetchFromServer() {
        if (MediaUtils.isNetworkAvailable(context)) {
            FrameApi service = RetrofitClient.getRetrofit().create(FrameApi.class);
            Call<JsonObject> call = service.getSubFrameList(String.valueOf(categoryId), "1");
            // A failure, an unsuccessful response or no network all fall back to loadFromCache,
            // which shows whatever list was cached last.
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    loadFromCache();
                }

                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject mainObject = new JSONObject(new Gson().toJson(response.body()));

                            // Stamping the load time here resets the age that loadData measures on
                            // the next visit.
                            String prefKey = "pref_last_load_bg_changer";
                            String current = String.valueOf(System.currentTimeMillis());
                            prefs.storeString(categoryKey + prefKey, current);

                            saveBgList(mainObject);
                            // Shows the cache just written. If the save was dropped and there is
                            // no cache, loadFromCache shows the no-internet view instead of
                            // fetching again.
                            loadFromCache();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Only the spinner is hidden here, and the list and the no-internet
                            // view are left as they were.
                            hideProgress();
                        }
                    } else {
                        loadFromCache();
                    }
                }
            });
        } else {
            loadFromCache();
        }
    }


    private void loadData() {

        hideNoInternet();
        showProgress();

        // The cache file is "BG_" plus categoryKey in the eldeRo area, the same name that
        // saveBgList writes.
        String cacheContent = FileStorage.readThemeFile(context, "BG_" + categoryKey, "eldeRo");
        if (cacheContent != null) {

            String prefKey = "pref_last_load_bg_changer";
            String currentDateTime = String.valueOf(System.currentTimeMillis());
            // Reads the per-category last-load time, with a fixed default timestamp when none was
            // stored.
            String end = prefs.getString(categoryKey + prefKey, "1570007491990");
            Date now = new Date(Long.parseLong(currentDateTime));
            Date lastLoad = new Date(Long.parseLong(end));
            long differenceTime = now.getTime() - lastLoad.getTime();
            // toHours truncates, so 2 h 59 min counts as 2. The cache is used while that count is
            // below MediaUtils.gridSpan; otherwise the server is asked, and the cache remains the
            // fallback.
            long differenceHours = TimeUnit.MILLISECONDS.toHours(differenceTime);
            // cached list is still fresh, skip the server call
            if (differenceHours < MediaUtils.gridSpan) {
                loadFromCache();
                return;
            }
            showProgress();
        }
        // When there is no cache at all, the server is always asked.
        fetchFromServer();
    }

    private void loadFromCache() {
        hideProgress();
        String cacheContent = FileStorage.readThemeFile(context, "BG_" + categoryKey, "eldeRo");
        ArrayList<BgItem> list = FileStorage.parseFrameCategories(cacheContent);
        // Either a missing file or a null parse result shows the no-internet view in place of the
        // list.
        if (cacheContent != null && list != null) {
            // Appends to items and then reverses the whole list, so on first load the cached
            // entries appear in the reverse of their stored order.
            items.addAll(list);
            Collections.reverse(items);
            // Download flags are refreshed before the adapter is built, so the first bind shows
            // the right icons.
            refreshDownloadState();
            setupRecycler();
        } else {
            showNoInternet();
        }
    }

    /**
     * Copies seven fields from each element of "data" into a new array and writes that array as
     * the cache. getInt and getString throw when a field is missing, so one bad element skips the
     * whole save and the previous cache file stays.
     */
    public void saveBgList(JSONObject jsonObject) {

        try {
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            JSONArray finalFrameArray = new JSONArray();
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject item = jsonArray.getJSONObject(i);

                int Child_Frame_Category_Id = item.getInt("Child_Frame_Category_Id");
                String FrameCategory_Id = item.getString("FrameCategory_Id");
                String Status = item.getString("Status");
                String Img_name = item.getString("Img_name");
                String thumbnail_img = item.getString("thumbnail_img");
                String Img_full_url = item.getString("Img_full_url");
                String IsHorizontal = item.getString("IsHorizontal");

                JSONObject object = new JSONObject();

                object.put("Child_Frame_Category_Id", Child_Frame_Category_Id);
                object.put("FrameCategory_Id", FrameCategory_Id);
                object.put("Status", Status);
                object.put("Img_name", Img_name);
                object.put("thumbnail_img", thumbnail_img);
                object.put("Img_full_url", Img_full_url);
                object.put("IsHorizontal", IsHorizontal);

                finalFrameArray.put(object);

            }

            FileStorage.saveThemeFile(context, finalFrameArray.toString(), "BG_" + categoryKey, "eldeRo");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void setupRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);

        // The adapter gets this same items list, so it reads the flags that refreshDownloadState
        // set.
        adapter = new BgCategoryAdapter(context, items);
        recyclerView.setAdapter(adapter);
    }

    private void refreshDownloadState() {
        for (int i = 0; i < items.size(); i++) {
            // A row counts as downloaded exactly when its file exists, so a deleted file brings
            // the download icon back.
            File file = new File(items.get(i).getLocalPath());
            if (file.exists()) {
                items.get(i).setDownloaded(true);
            } else {
                items.get(i).setDownloaded(false);
            }
        }
    }

    /**
     * These visibility helpers check the current state first, so calling them more than once has
     * no further effect.
     */
    private void hideProgress() {
        if (progressView.getVisibility() == View.VISIBLE) {
            progressView.setVisibility(View.GONE);
        }
    }

    private void showProgress() {
        if (progressView.getVisibility() != View.VISIBLE) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    private void hideNoInternet() {
        if (noInternetView.getVisibility() == View.VISIBLE) {
            noInternetView.setVisibility(View.GONE);
        }
    }

    private void showNoInternet() {
        if (noInternetView.getVisibility() != View.VISIBLE) {
            noInternetView.setVisibility(View.VISIBLE);
        }
    }
}
