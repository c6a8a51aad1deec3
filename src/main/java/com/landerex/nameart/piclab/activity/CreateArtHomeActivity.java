/*
 * Shows the create-art home screen: a text field and a create button, with a TemplatesFragment
 * added at startup. Create hides the keyboard and rejects blank text. Otherwise it opens
 * NameArtActivity with the trimmed text and finishes, optionally after a forward interstitial.
 * Back, from the hardware key or the back icon, sets ACTION_CANCEL and may show a backward
 * interstitial. After that, dispatchAction starts HomeActivity and calls finishAffinity. The
 * screen registers itself in MyApplication.createArtHomeActivity and resets isTemplateDownloading
 * on creation. A storage-permission dialog sends the user to app settings, and the permission is
 * rechecked on return through request code 101.
 */
package com.landerex.nameart.piclab.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ads.interstitial.AdCallback;
import ads.interstitial.AdManager;

import app.ui.fragment.TemplatesFragment;

import com.landerex.nameart.customAd.CustomBanner;
import com.landerex.nameart.piclab.MyApplication;
import com.yourname.pub.camera.R;

public class CreateArtHomeActivity extends AppCompatActivity {

    public ImageView backButton;
    public TextView createButton;
    public EditText textInput;

    /**
     * The pending navigation read by dispatchAction. It is 0 until a click or back press sets it.
     */
    public int action;
    public String text;

    /**
     * These values differ from AddTextActivity's 101 and 102. Each class compares only against its
     * own constants.
     */
    public static final int ACTION_CREATE = 1001;
    public static final int ACTION_CANCEL = 1002;

    public AdCallback adCallback = new AdCallback() {
        @Override
        public void onAdLoaded() {}

        @Override
        public void onAdClosed() {
            dispatchAction();
        }

        @Override
        public void onAdFailed() {
            dispatchAction();
        }
    };

    public final void loadBanners() {

        CustomBanner topBanner =
                findViewById(R.id.customTopBanner);

        topBanner.configure(
                this,
                "remote_create_art_home_activity_banner_type",
                "remote_banner_id",
                "remote_native_id",
                "remote_fb_banner_id",
                "remote_fb_native_id"
        );

        CustomBanner bottomBanner =
                findViewById(R.id.customBottomBanner);

        bottomBanner.configure(
                this,
                "remote_create_art_home_activity_native_type",
                "remote_banner_id",
                "remote_native_id",
                "remote_fb_banner_id",
                "remote_fb_native_id"
        );
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_art_home);

        loadBanners();

        bindViews();

        init();

        setupListeners();

        // Show templates fragment by default
        showFragment(new TemplatesFragment(), "ThemesFragment");
    }

    public final void bindViews() {

        backButton = findViewById(R.id.ivBack);
        createButton = findViewById(R.id.tvCreateArt);
        textInput = findViewById(R.id.edtTextMain);

    }

    public final void init() {

        MyApplication.createArtHomeActivity = this;
        // Resets the global flag each time this screen is created, so a true value left from
        // earlier does not carry over.
        MyApplication.isTemplateDownloading = false;
    }

    public final void setupListeners() {

        backButton.setOnClickListener(v -> onBackPressed());

        createButton.setOnClickListener(v -> {

            action = ACTION_CREATE;

            // The clicked button's window token identifies the window whose soft keyboard is
            // hidden.
            if (v != null) {
                InputMethodManager imm =
                        (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(
                        v.getWindowToken(),
                        0);
            }

            try {

                text = textInput.getText().toString();

                // Counted before validation, so taps with blank text also increment it, unlike in
                // AddTextActivity.
                MyApplication.activityCount++;

                if (TextUtils.isEmpty(text)
                        || textInput.getText().toString()
                        .trim().length() == 0) {

                    Toast.makeText(this,
                            "Please enter your text.",
                            Toast.LENGTH_SHORT).show();

                } else {
                    String isCreateArtHomeInterEnabled = MyApplication.getApplication().getRemoteValue("remote_create_art_home_activity_inter_ad_on_off");

                    if (!isCreateArtHomeInterEnabled.equals("0")) {

                        if (AdManager.instance.isReady() && MyApplication.getApplication().forwardInterAd != null) {
                            MyApplication.getApplication().forwardInterAd.setActivity(CreateArtHomeActivity.this);
                            MyApplication.adCallback = adCallback;
                            MyApplication.getApplication().forwardInterAd.showInterstitialWhenReady();
                        } else {
                            openNameArt();
                        }
                    } else {
                        openNameArt();
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Returns null when no fragment has that tag or the tagged fragment is another type.
     */
    public TemplatesFragment getThemeFragment() {

        Fragment fragment =
                getSupportFragmentManager()
                        .findFragmentByTag("ThemesFragment");

        if (fragment instanceof TemplatesFragment)
            return (TemplatesFragment) fragment;

        return null;
    }

    public final boolean hasStoragePermission() {

        return ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The tag given here must match the one getThemeFragment searches for.
     */
    public final void showFragment(Fragment fragment, String tag) {

        FragmentTransaction ft =
                getSupportFragmentManager().beginTransaction();

        // add, not replace: each call stacks another fragment in frameContainer on top of any
        // already there.
        ft.add(R.id.frameContainer, fragment, tag);
        ft.addToBackStack(tag);
        ft.commit();
    }

    public final void openNameArt() {

        Intent i = new Intent(
                CreateArtHomeActivity.this,
                NameArtActivity.class);

        i.putExtra("is_create_art", true);
        i.putExtra("real_txt", text.trim());

        startActivity(i);
        // Finishing here means back from the editor does not return to this screen.
        finish();
    }

    public final void dispatchAction() {

        if (action == ACTION_CREATE) {
            openNameArt();

        } else if (action == ACTION_CANCEL) {

            startActivity(
                    new Intent(this, HomeActivity.class));

            // finishAffinity closes this screen and the activities beneath it with the same
            // affinity, so back from home does not lead to them.
            finishAffinity();
        }
    }

    @Override
    public void onBackPressed() {

        action = ACTION_CANCEL;

        MyApplication.activityCount++;
        String isCreateArtHomeInterEnabled = MyApplication.getApplication().getRemoteValue("remote_create_art_home_activity_inter_ad_on_off");

        if (!isCreateArtHomeInterEnabled.equals("0")) {

            if (AdManager.instance.isReady() && MyApplication.getApplication().backwardInterAd != null) {
                MyApplication.getApplication().backwardInterAd.setActivity(CreateArtHomeActivity.this);
                MyApplication.adCallback = adCallback;
                MyApplication.getApplication().backwardInterAd.showInterstitialWithLoading();
            } else {
                // Unlike AddTextActivity, both fallbacks go through dispatchAction. The result is
                // therefore HomeActivity plus finishAffinity, with or without an ad.
                dispatchAction();
            }
        } else {
            dispatchAction();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the shared reference set in init, so a finished screen is not kept alive.
        if (MyApplication.createArtHomeActivity == this)
            MyApplication.createArtHomeActivity = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 101 is the request code openAppSettings uses. Returning from settings without the
        // permission shows the dialog again, repeating until the permission is granted or the user
        // picks Exit.
        if (requestCode == 101) {

            if (!hasStoragePermission()) {
                showPermissionDialog();
            }
        }
    }


    public void openAppSettings() {

        Intent i = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

        i.setData(
                android.net.Uri.fromParts(
                        "package",
                        getPackageName(),
                        null));

        startActivityForResult(i, 101);
    }

    public void showPermissionDialog() {

        AlertDialog.Builder b =
                new AlertDialog.Builder(
                        this,
                        R.style.AppAlertDialog);

        // Not cancelable, so the dialog can only be closed with one of its two buttons.
        b.setCancelable(false);

        b.setTitle("Need Permissions");

        b.setMessage(
                "This permission is required to use this" +
                        " app. You can grant them in app settings.");

        b.setPositiveButton(
                "GOTO SETTINGS",
                (dialog, which) -> {
                    dialog.cancel();
                    openAppSettings();
                });

        b.setNegativeButton(
                "Exit",
                (dialog, which) -> finishAffinity());

        b.show();
    }
}
