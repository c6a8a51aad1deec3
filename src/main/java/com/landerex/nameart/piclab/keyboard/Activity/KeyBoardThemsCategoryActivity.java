/*
 * Shows the keyboard theme categories from a JSON cache in app storage, and refreshes that cache
 * from the server once it is three or more hours old. onCreate binds the views and calls
 * loadContent(true), which either shows the cache through showCachedThemes or calls
 * fetchFromServer. A successful fetch writes the file and the timestamp, then calls
 * loadContent(false), which finds a fresh cache and shows it. Tapping a category or pressing back
 * may show an interstitial, whose callback uses the saved requestCode and selectedPosition to open
 * the offline theme list or the home screen.
 */
package com.landerex.nameart.piclab.keyboard.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.interstitial.AdCallback;
import ads.interstitial.AdManager;
import ads.interstitial.InterstitialAdManager;
import app.utils.GridSpacingItemDecoration;
import app.utils.PrefsManager;
import keyboard.adapter.CategoryAdapter;
import keyboard.model.NewTheme;
import keyboard.model.ThemeCategory;
import keyboard.model.ThemeResponse;
import keyboard.util.NetworkUtils;

import com.google.gson.Gson;
import com.landerex.nameart.customAd.CustomBanner;
import com.landerex.nameart.piclab.MyApplication;
import com.landerex.nameart.piclab.activity.HomeActivity;
import com.landerex.nameart.piclab.keyboard.Utils.APIClient;
import com.yourname.pub.camera.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class KeyBoardThemsCategoryActivity extends AppCompatActivity {


    public RecyclerView rvKeyBoardTheme;
    public ImageView ivBack;
    public LinearLayout rlprogrssbar, llretry;
    public ConstraintLayout llMain;
    /**
     * Set to 101 when a category is tapped; navigateAfterSelection opens the theme list only for
     * that value, so a plain back press keeps the default 0 and goes home.
     */
    public int requestCode;
    /**
     * Adapter position of the last tapped category, counted in the list that includes the inserted
     * placeholder entries, so it indexes itemscatagory directly.
     */
    public int selectedPosition;
    public InterstitialAdManager mInterstitialAd;
    public PrefsManager preferences;
    /**
     * New themes from the response in reversed order, sent whole to the list screen as JSON.
     */
    public ArrayList<NewTheme> items = new ArrayList<NewTheme>();
    public ArrayList<ThemeCategory> itemscatagory = new ArrayList<ThemeCategory>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyboard_thems_category);

        // bindViews must run before init, because init calls loadContent, which changes the
        // progress, retry and main views; init also sets preferences, which loadContent reads.
        loadBanners();
        bindViews();
        init();
        setupBackButton();
    }

    public final void setupBackButton() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public final void bindViews() {
        ivBack = findViewById(R.id.ivBack);
        rvKeyBoardTheme = findViewById(R.id.rvKeyBoardTheme);
        Button btnRetry = findViewById(R.id.btnRetry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry goes through loadContent(true), so a cache younger than three hours is
                // shown again instead of fetching, and with no cache a fetch starts only if the
                // network is up.
                loadContent(true);
            }
        });
        llretry = findViewById(R.id.llRetry);
        rlprogrssbar = findViewById(R.id.llProgressbar);
        llMain = findViewById(R.id.llMain);
    }

    /**
     * callapi is false when called back from fetchFromServer, which stops a second request: after
     * a failed fetch the code falls back to the cache or the retry view instead of fetching again.
     */
    public final void loadContent(boolean callapi) {
        String jsondata = getjsondata();
        Log.e("oflinedata", jsondata);
        if (!Objects.equals(jsondata, "")) {
            Long curtimestamp = System.currentTimeMillis();
            String curTimeStamp = String.valueOf(curtimestamp);
            Log.e("curTimeStamp", curTimeStamp + "");
            // With no stored time the built-in default is used, parsed like the stored value as
            // epoch milliseconds.
            String last_check = preferences.getString("pref_last_load_keyboard", "1668160604687");
            Date date1 = new Date(Long.parseLong(curTimeStamp));
            Date date2 = new Date(Long.parseLong(last_check));
            long diff = date1.getTime() - date2.getTime();
            // toHours truncates: stored at 10:00 and now 12:59 gives 2 and the cache is shown,
            // while 13:00 gives 3 and a fetch may start; a stored time later than now gives a
            // negative value and also keeps the cache.
            long diffHours = TimeUnit.MILLISECONDS.toHours(diff);
            String message = "";
            // Refresh from the server only when the cache is at least three hours old
            if (diffHours >= 3) {
                Log.e("curTimeStamp", "Difference=>" + diffHours);
                // The spinner is shown on every path of this branch; showCachedThemes hides it
                // again.
                rlprogrssbar.setVisibility(View.VISIBLE);
                if (callapi) {
                    message = "loadfirst";
                    if (NetworkUtils.isNetworkAvailable(KeyBoardThemsCategoryActivity.this)) {
                        fetchFromServer();
                    } else {
                        // Offline with a stale cache, the old data is shown rather than the retry
                        // view.
                        showCachedThemes();
                    }
                } else {
                    message = "loadfirstsec";
                    showCachedThemes();
                }
            } else {
                message = "loadOfline3hr.";
                showCachedThemes();
            }
            Log.e("curTimeStamp", message);
        } else {
            // With no cache a fetch is the only source of data; with callapi false, as after a
            // failed fetch, the retry view is shown.
            if (NetworkUtils.isNetworkAvailable(KeyBoardThemsCategoryActivity.this)) {
                if (callapi) {
                    fetchFromServer();
                } else {
                    rlprogrssbar.setVisibility(View.GONE);
                    llretry.setVisibility(View.VISIBLE);
                }
            } else {
                rlprogrssbar.setVisibility(View.GONE);
                llretry.setVisibility(View.VISIBLE);
                Toast.makeText(this, "Internet not available", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public CategoryAdapter adapter;

    /**
     * Runs from onCreate and again from onResume, which follows onCreate, so on first start both
     * banners are configured twice.
     */
    public final void loadBanners() {
        CustomBanner topBanner = findViewById(R.id.customTopBanner);

        topBanner.configure(
                KeyBoardThemsCategoryActivity.this,
                "remote_key_board_theme_category_list_activity_banner_type",
                "remote_banner_id",
                "remote_native_id",
                "remote_fb_banner_id",
                "remote_fb_native_id");

        CustomBanner bottomBanner = findViewById(R.id.customBottomBanner);
        bottomBanner.configure(
                KeyBoardThemsCategoryActivity.this,
                "remote_key_board_theme_category_list_activity_native_type",
                "remote_banner_id",
                "remote_native_id",
                "remote_fb_banner_id",
                "remote_fb_native_id");
    }

    @SuppressLint("SuspiciousIndentation")
    public final void showCachedThemes() {
        String jsondata = getjsondata();
        Log.e("sss", jsondata);
        if (jsondata != null) {

            Gson gson = new Gson();
            ArrayList<ThemeCategory> itemscat = new ArrayList<>();
            // Parses the file written by storeJsonFor into ThemeResponse; categories and new
            // themes are copied into fresh lists, replacing any from an earlier call.
            ThemeResponse mainresponse = gson.fromJson(jsondata, ThemeResponse.class);

            items = new ArrayList<NewTheme>();
            itemscatagory = new ArrayList<ThemeCategory>();

            itemscatagory.addAll(mainresponse.getCategories());
            items.addAll(mainresponse.getNewThemes());

            // items is rebuilt just above, so each call reverses the server order exactly once and
            // repeated calls do not flip it back.
            Collections.reverse(items);
            // Insert a placeholder entry before every second category
            for (int i = 0; i < itemscatagory.size(); i++) {
                // With categories A, B, C, D, E the loop yields A, B, P, C, D, P, E, where P is an
                // empty category marked selected; index 0 is excluded so no placeholder comes
                // first.
                if (i != 0 && i % 2 == 0) {
                    ThemeCategory viewtype = new ThemeCategory();
                    viewtype.setSelected(true);
                    itemscat.add(viewtype);

                }
                itemscat.add(itemscatagory.get(i));

            }

            itemscatagory.clear();

            // From here itemscatagory includes the placeholders, so positions the adapter reports
            // match this list in openOfflineList.
            itemscatagory = itemscat;
            rlprogrssbar.setVisibility(View.GONE);
            llretry.setVisibility(View.GONE);
            llMain.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(KeyBoardThemsCategoryActivity.this, LinearLayoutManager.VERTICAL, false);
            adapter = new CategoryAdapter(itemscatagory, this, position -> {
                // Position and request code are saved before any ad, because the ad callback reads
                // them later to finish the navigation.
                selectedPosition = position;
                requestCode = 101;
                MyApplication.activityCount++;
                if (AdManager.instance.isAdEnabled() && mInterstitialAd != null) {
                    mInterstitialAd.showInterstitialWhenReady();

                } else {
                    openOfflineList(position);
                }

            });
            rvKeyBoardTheme.addItemDecoration(new GridSpacingItemDecoration(2, 10, true));

            rvKeyBoardTheme.setLayoutManager(layoutManager);
            rvKeyBoardTheme.setAdapter(adapter);
        } else {
            rlprogrssbar.setVisibility(View.GONE);
            llretry.setVisibility(View.VISIBLE);
            Toast.makeText(this, "Internet not available", Toast.LENGTH_SHORT).show();
        }

    }

    public final void openOfflineList(int position) {
        Intent intent = new Intent(KeyBoardThemsCategoryActivity.this, KeyBoardThemeListOfflineActivity.class);
        // position indexes the list with placeholders, the same one the adapter shows.
        intent.putExtra("catid", itemscatagory.get(position).getCategoryId());

        // Every new theme is passed, not only those of the chosen category; the category id is
        // sent alongside.
        intent.putExtra("catarray", new Gson().toJson(items));
        startActivity(intent);
        // This screen is finished, so it is not kept in the back stack beneath the list.
        finish();
    }

    public final void fetchFromServer() {
        APIClient.ApiInterface apiService = APIClient.getClient(KeyBoardThemsCategoryActivity.this).create(APIClient.ApiInterface.class);
        String theAppId = "YOUR_APPLICATION_ID";
        Call<ThemeResponse> call = apiService.doGetKeyboard(theAppId);
        // enqueue runs the request off the main thread; APIClient's callback executor posts
        // results to the main looper, so the view changes in these callbacks run on the UI thread.
        call.enqueue(new Callback<ThemeResponse>() {
            @Override
            public void onResponse(Call<ThemeResponse> call, Response<ThemeResponse> response) {
                Log.e("getquotes", String.valueOf(response.body()));
                if (response.isSuccessful() && response.body() != null) {

                    Gson gson = new Gson();
                    // The parsed body is written back as JSON so showCachedThemes can parse the
                    // same shape later.
                    String jsonhome = gson.toJson(response.body());
                    storeJsonFor(jsonhome);

                    Log.e("retrofit", new Gson().toJson(response.body()));
                    String curtimestamp = String.valueOf(System.currentTimeMillis());
                    // Saving the time before loadContent(false) makes the cache age zero hours, so
                    // that call takes the cached branch and shows the data just stored.
                    preferences.storeString("pref_last_load_keyboard", curtimestamp);
                    rlprogrssbar.setVisibility(View.GONE);
                    llMain.setVisibility(View.VISIBLE);
                    lastLoadTime = String.valueOf(System.currentTimeMillis());
                    // A second timestamp under a different key, through a fresh PrefsManager
                    // lookup; loadContent reads only pref_last_load_keyboard.
                    Objects.requireNonNull(PrefsManager.getInstance(getApplicationContext())).storeString("last_check", lastLoadTime);

                    loadContent(false);
                } else {
                    try {
                        Log.e("error", response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Shows the cache, however old, or the retry view when there is none.
                    loadContent(false);
                }

            }

            @Override
            public void onFailure(Call<ThemeResponse> call, Throwable t) {
                // Network or parse failure takes the same fallback as an unsuccessful response.
                loadContent(false);
            }

        });
    }

    public String lastLoadTime;

    public void init() {
        String rootFolder = getFilesDir() + "/Keyboard";
        // preferences must be set before loadContent, which reads the last load time from it.
        preferences = PrefsManager.getInstance(this);

        loadContent(true);

    }

    @Override
    public void onBackPressed() {
        MyApplication.activityCount++;
        // A remote value of "0" turns the back interstitial off; any other value shows it when ads
        // are enabled and the shared ad object exists.
        if (!MyApplication.getApplication().getRemoteValue("remote_key_board_theme_category_list_activity_inter_ad_on_off").equals("0")) {
            if (!AdManager.instance.isAdEnabled() || MyApplication.getApplication().backwardInterAd == null) {
                openHome();
            } else {
                MyApplication.getApplication().backwardInterAd.setActivity(KeyBoardThemsCategoryActivity.this);
                // The shared callback is pointed at this screen's listener, so closing or failing
                // the ad calls navigateAfterSelection, where requestCode decides between the list
                // and home.
                MyApplication.adCallback = adListener;
                MyApplication.getApplication().backwardInterAd.showInterstitialWithLoading();
            }
        } else {
            openHome();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadBanners();
    }

    /**
     * Closing and failing both lead to the same navigation, so the user moves on whether or not
     * the ad appears; onAdShown does nothing.
     */
    public AdCallback adListener = new AdCallback() {
        @Override
        public void onAdClosed() {
            navigateAfterSelection(selectedPosition);
        }

        @Override
        public void onAdShown() {

        }


        @Override
        public void onAdFailedToShow() {
            navigateAfterSelection(selectedPosition);
        }

    };

    public final void openHome() {
        startActivity(new Intent(KeyBoardThemsCategoryActivity.this, HomeActivity.class));
        finish();
    }

    public final void navigateAfterSelection(int position) {


        // 101 is set only by a category tap; any other value, such as the default 0 on a back
        // press, goes home.
        if (requestCode == 101)

            openOfflineList(position);
        else
            openHome();
    }

    /**
     * Returns the cache file's lines joined with no separator, which keeps JSON valid; a missing
     * or unreadable file yields an empty string, never null, which loadContent treats as no cache.
     */
    public final String getjsondata() {
        String jsondata = "";
        try {
            InputStream inputStream = openFileInput("keyboard.json");

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                jsondata = stringBuilder.toString();
            }
        } catch (
                FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e);
        } catch (
                IOException e) {
            Log.e("login activity", "Can not read file: " + e);
        }
        Log.e("lllllll", jsondata);
        return jsondata;
    }

    public final void storeJsonFor(String jsonhome) {
        try {
            // MODE_PRIVATE replaces any earlier content; a failed write is only logged, and the
            // fetch callback still goes on to store the timestamp and reload.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput("keyboard.json", Context.MODE_PRIVATE));
            outputStreamWriter.write(jsonhome);
            outputStreamWriter.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e);
        }
    }

}
