/*
 * Handles the text-entry screen. Blank input is rejected with a toast; otherwise the trimmed text
 * opens NameArtActivity, optionally after a forward interstitial. Back sets ACTION_CANCEL and,
 * under the same remote key, may show a backward interstitial before returning to HomeActivity.
 * Both paths store the pending choice in action before any ad shows. The shared callback then
 * reads it in dispatchAction once the ad closes or fails, so action must be set first.
 */
package com.landerex.nameart.piclab.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import ads.interstitial.AdCallback;
import ads.interstitial.AdManager;

import com.landerex.nameart.customAd.CustomBanner;
import com.landerex.nameart.piclab.MyApplication;
import com.yourname.pub.camera.R;

public class AddTextActivity extends AppCompatActivity {

    public EditText nameInput;
    public AppCompatButton createButton;

    /**
     * Holds the navigation to run after an ad: ACTION_CREATE or ACTION_CANCEL. At its default of
     * 0, dispatchAction does nothing.
     */
    public int action;
    /**
     * Kept in a field so openNameArt can still read the input after the ad finishes.
     */
    public String text;

    public static final int ACTION_CREATE = 101;
    public static final int ACTION_CANCEL = 102;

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
                "remote_add_text_activity_banner_type",
                "remote_banner_id",
                "remote_native_id",
                "remote_fb_banner_id",
                "remote_fb_native_id"
        );

        CustomBanner bottomBanner =
                findViewById(R.id.customBottomBanner);

        bottomBanner.configure(
                this,
                "remote_add_text_activity_native_type",
                "remote_banner_id",
                "remote_native_id",
                "remote_fb_banner_id",
                "remote_fb_native_id"
        );
    }

    public final void bindViews() {
        nameInput = findViewById(R.id.edtAddNewName);
        createButton = findViewById(R.id.btnCreateArt);
    }

    public final void setupCreateButton() {

        createButton.setOnClickListener(v -> {

            // Set before validation, so blank input also leaves ACTION_CREATE in place.
            action = ACTION_CREATE;

            try {

                text = nameInput.getText().toString();


                // The second check catches whitespace-only input: "   " is not empty, but it trims
                // to length 0.
                if (TextUtils.isEmpty(text)
                        || nameInput.getText().toString().trim().length() == 0) {

                    Toast.makeText(this,
                            "Please enter your text.",
                            Toast.LENGTH_SHORT).show();

                } else {


                    // Here only non-blank submissions are counted. CreateArtHomeActivity counts
                    // before validating.
                    MyApplication.activityCount++;
                    String isAddTextInterEnabled = MyApplication.getApplication().getRemoteValue("remote_add_text_activity_inter_ad_on_off");

                    if (!isAddTextInterEnabled.equals("0")) {

                        if (AdManager.instance.isReady() && MyApplication.getApplication().forwardInterAd != null) {
                            MyApplication.getApplication().forwardInterAd.setActivity(AddTextActivity.this);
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

    public final void openNameArt() {

        Intent i = new Intent(
                AddTextActivity.this,
                NameArtActivity.class);

        i.putExtra("is_create_art", true);
        // Trimmed before passing on, so "  Art " arrives as "Art".
        i.putExtra("real_txt", text.trim());

        // This screen does not finish here, so it stays on the back stack beneath the editor.
        startActivity(i);
    }

    public final void openHome() {

        startActivity(
                new Intent(this, HomeActivity.class));

        finish();
    }

    /**
     * Called from the ad callback. It relies on action having been set by the create click or the
     * back press.
     */
    public final void dispatchAction() {

        if (action == ACTION_CREATE) {
            openNameArt();

        } else if (action == ACTION_CANCEL) {
            openHome();

        }
    }

    @Override
    public void onBackPressed() {

        // Must be set before the ad shows, because the callback dispatches on this value.
        action = ACTION_CANCEL;

        MyApplication.activityCount++;
        String isAddTextInterEnabled = MyApplication.getApplication().getRemoteValue("remote_add_text_activity_inter_ad_on_off");

        if (!isAddTextInterEnabled.equals("0")) {

            // The back path uses backwardInterAd with showInterstitialWithLoading. The create path uses
            // forwardInterAd.
            if (AdManager.instance.isReady() && MyApplication.getApplication().backwardInterAd != null) {
                MyApplication.getApplication().backwardInterAd.setActivity(AddTextActivity.this);
                MyApplication.adCallback = adCallback;
                MyApplication.getApplication().backwardInterAd.showInterstitialWithLoading();
            } else {
                openHome();
            }
        } else {
            openHome();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set first, because loadBanners and bindViews both look views up with
        // findViewById.
        setContentView(R.layout.activity_add_text);
        loadBanners();
        bindViews();
        setupCreateButton();
    }
}
