/*
 * Shows the settings screen: two configured banners, the app version, a notification switch and
 * rows that share the app, open store pages, the privacy policy page or the My Creation screen.
 * The notification switch mirrors a string preference holding "1" or "0". My Creation and back
 * navigation go through an interstitial gate: pendingAction is recorded first, then either an ad
 * is shown with interstitialCallback placed in MyApplication.adCallback, whose close and fail
 * handlers call runPendingAction, or runPendingAction is called at once. Back always ends by
 * starting HomeActivity and finishing this screen.
 */
package com.landerex.nameart.piclab.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import ads.interstitial.AdCallback;
import ads.interstitial.AdManager;
import app.utils.Logger;
import app.utils.MediaUtils;
import app.utils.PrefsManager;

import com.landerex.nameart.customAd.CustomBanner;
import com.landerex.nameart.piclab.MyApplication;
import com.yourname.pub.camera.R;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    public SwitchCompat swNotification;
    public Toolbar toolbar;
    public TextView tvAppVer;
    public LinearLayout llNotification, llRateUs, llAbout, llPrivacyPolicy,llShareApp,llMoreApps,llMyCreation;

    /**
     * Distinct codes stored in pendingAction; runPendingAction compares against them, so any other
     * value, including the default 0, runs nothing.
     */
    private static final int ACTION_MY_CREATION = 101;
    private static final int ACTION_BACK = 102;
    // Action to run once the interstitial ad has finished or could not be shown
    public int pendingAction;
    /**
     * Closing and failing both continue, so the chosen action happens whether or not an ad was
     * seen; onAdLoaded is left empty here.
     */
    public AdCallback interstitialCallback = new AdCallback() {
        @Override public void onAdClosed() { continueAfterAd(SettingsActivity.this); }
        @Override public void onAdLoaded() { }
        @Override public void onAdFailed() { continueAfterAd(SettingsActivity.this); }
    };

    /**
     * Static bridge the anonymous callback uses to reach this activity's runPendingAction.
     */
    public static void continueAfterAd(SettingsActivity activity) {
        activity.runPendingAction();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before the find calls, and bindViews must run before init and
        // bindClickListeners because both dereference the bound fields.
        setContentView(R.layout.activity_settings_activity);
        loadBanners();
        bindViews();
        init();
        // Listeners are attached after init sets the switch, so the initial setChecked call writes
        // nothing back to preferences.
        bindClickListeners();
    }

    public final void loadBanners() {
        ((CustomBanner) findViewById(R.id.customTopBanner))
                .configure(this, "remote_setting_activity_banner_type", "remote_banner_id", "remote_native_id", "remote_fb_banner_id", "remote_fb_native_id");
        ((CustomBanner) findViewById(R.id.customBottomBanner))
                .configure(this, "remote_setting_activity_native_type", "remote_banner_id", "remote_native_id", "remote_fb_banner_id", "remote_fb_native_id");
    }

    public final void bindViews() {
        toolbar = findViewById(R.id.tbImageSelection);
        swNotification = findViewById(R.id.swNotification);
        tvAppVer = findViewById(R.id.tvAppVer);
        llNotification = findViewById(R.id.llNotification);
        llMyCreation = findViewById(R.id.llMyCreation);
        llMoreApps = findViewById(R.id.llMoreApps);
        llRateUs = findViewById(R.id.llRateUs);
        llShareApp = findViewById(R.id.llShareApp);
        llAbout = findViewById(R.id.llAbout);
        llPrivacyPolicy = findViewById(R.id.llPrivacyPolicy);
    }

    public final void init() {
        if (!getAppVersionName().isEmpty()) {
            tvAppVer.setText("Version " + getAppVersionName());
        }

        //Notification
        if (PrefsManager.getInstance(this).getString("PREF_IS_NOTIFICATION_ACTIVE","1").equals("1")) {
            swNotification.setChecked(true);
        } else if (PrefsManager.getInstance(this).getString("PREF_IS_NOTIFICATION_ACTIVE","1").equals("0")) {
            swNotification.setChecked(false);
        } else {
            swNotification.setChecked(true);
            // For example a stored "yes" checks the switch and is rewritten as "1", leaving only
            // the two known values.
            PrefsManager.getInstance(this).storeString("PREF_IS_NOTIFICATION_ACTIVE", "1");
        }
    }

    public final void bindClickListeners() {
        llNotification.setOnClickListener(this);
        llMyCreation.setOnClickListener(this);
        llMoreApps.setOnClickListener(this);
        llRateUs.setOnClickListener(this);
        llShareApp.setOnClickListener(this);
        llAbout.setOnClickListener(this);
        llPrivacyPolicy.setOnClickListener(this);

        // Fires on every change, including row taps that call toggle, so the preference always
        // matches the switch.
        swNotification.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                PrefsManager.getInstance(SettingsActivity.this).storeString("PREF_IS_NOTIFICATION_ACTIVE", "1");
            } else {
                PrefsManager.getInstance(SettingsActivity.this).storeString("PREF_IS_NOTIFICATION_ACTIVE", "0");
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llNotification:
                // toggle raises the checked-change listener, which stores the new value.
                swNotification.toggle();
                break;
            case R.id.llMyCreation:
                // Recorded before any ad is shown so the callback knows which action to finish.
                pendingAction = ACTION_MY_CREATION;
                MyApplication.activityCount++;
                String myCreationAdValue = MyApplication.getApplication().getRemoteValue("remote_home_activity_inter_ad_on_off");
                // The ad is skipped when the remote flag is "0", ads cannot be shown, or no
                // forward ad exists; for example a flag of "0" opens My Creation immediately.
                if (!myCreationAdValue.equals("0") && AdManager.appState.canShowAds() && MyApplication.getApplication().forwardInterAd != null) {
                    MyApplication.getApplication().forwardInterAd.setActivity(this);
                    // Registered before showing so the ad's close or fail event reaches this
                    // activity.
                    MyApplication.adCallback = interstitialCallback;
                    MyApplication.getApplication().forwardInterAd.showInterstitialWhenReady();
                } else {
                    openMyCreation();
                }
                break;
            case R.id.llMoreApps:
                openMoreApps();
                break;
            case R.id.llRateUs:
                rateApp();
                break;
            case R.id.llShareApp:
                shareApp();
                break;
            case R.id.llAbout:
                openAbout();
                break;
            case R.id.llPrivacyPolicy:
                openPrivacyPolicy();
                break;
        }
    }

    /**
     * Returns the package's version name, or "" when the package lookup throws.
     */
    public final String getAppVersionName() {
        String version = "";
        int verCode = 0;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
            verCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public final void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The shared text carries a store details link built from this app's package name.
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Get free  " + getString(R.string.app_name) + " at here : https://play.google.com/store/apps/details?id=" + getPackageName());
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    public final void openMoreApps() {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        // When no app handles the market scheme, the caught exception becomes a long toast instead
        // of a crash.
        marketIntent.setData(Uri.parse("market://search?q=pub:" + "Example Studio"));
        try {
            startActivity(marketIntent);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    public final void openMyCreation() {
        // MediaUtils.counter is reset to 1 each time My Creation is opened.
        MediaUtils.counter = 1;
        Intent intent = new Intent(SettingsActivity.this, MyCreationActivity.class);
        startActivity(intent);
    }
    public final void rateApp() {
        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        // Same toast fallback as openMoreApps when no store app can take the details URI.
        Uri uri = Uri.parse("market://details?id=" + appPackageName);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    public final void openAbout() {
        checkForUpdate();
    }

    public final void openPrivacyPolicy() {
        String url = "https://docs.google.com/document/d/e/PRIVACY_POLICY_DOCUMENT_ID/pub";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Parses the installed version name and the stored latest version as floats, the stored one
     * defaulting to the current value; a missing package or a name such as "1.2.3" throws and is
     * only printed.
     */
    public final void checkForUpdate() {
        Logger.error("checkForUpdate","checkForUpdate call");
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            float curVerCode = Float.parseFloat(pInfo.versionName);
            float tempLatestVC = Float.parseFloat(PrefsManager.getInstance(this).getString("pref_key_latest_app_version", "" + curVerCode));
        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back uses the backward ad, its own settings flag and showInterstitialWithLoading, unlike
        // the My Creation path.
        pendingAction = ACTION_BACK;
        MyApplication.activityCount++;
        String backAdValue = MyApplication.getApplication().getRemoteValue("remote_setting_activity_inter_ad_on_off");
        // Flag "0", no ad permission or no backward ad skips straight to the home screen.
        if (!backAdValue.equals("0") && AdManager.appState.canShowAds() && MyApplication.getApplication().backwardInterAd != null) {
            MyApplication.getApplication().backwardInterAd.setActivity(this);
            MyApplication.adCallback = interstitialCallback;
            MyApplication.getApplication().backwardInterAd.showInterstitialWithLoading();
        } else {
            runPendingAction();
        }
    }

    /**
     * Called either directly or from the ad callback; the switch on pendingAction picks My
     * Creation or home.
     */
    public final void runPendingAction() {
        if (pendingAction == ACTION_MY_CREATION) {
            openMyCreation();
        } else if (pendingAction == ACTION_BACK) {
            openHome();
        }
    }

    public final void openHome() {
        startActivity(new Intent(this, HomeActivity.class));
        // Finishing removes settings from the back stack once home is opened.
        finish();
    }
}
