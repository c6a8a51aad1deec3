/*
 * Shows the start screen. It paints the app-name text with a horizontal three-colour gradient and
 * sets up two remotely configured ad slots. Tapping start saves the policy agreement, then may
 * show a forward interstitial before opening HomeActivity. The remote key
 * "remote_start_activity_inter_ad_on_off" turns the ad off only when its value is "0". Otherwise
 * the ad shows only when the ad manager is ready and a forward interstitial exists. Whether or not
 * an ad shows, navigation ends in openHomeOrFinish, which reads the nextAction set by the tap.
 */
package com.landerex.nameart.piclab.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import ads.interstitial.AdCallback;
import ads.interstitial.AdManager;
import app.binding.StartBinding;
import app.utils.PrefsManager;

import com.landerex.nameart.customAd.CustomBanner;
import com.landerex.nameart.piclab.MyApplication;
import com.yourname.pub.camera.R;

public class ActivityStart extends AppCompatActivity {

    public StartBinding binding;

    /**
     * Defaults to 0. A callback that arrives before the start tap therefore just finishes the
     * screen instead of opening home.
     */
    public int nextAction;
    private static final int ACTION_OPEN_HOME = 101;

    public PrefsManager prefs;

    /**
     * Installed into the shared MyApplication.adCallback slot just before the interstitial shows.
     * Close and failure both continue navigation, so a failed ad still moves the user on.
     */
    public AdCallback adCallback = new AdCallback() {
        @Override
        public void onAdLoaded() {}

        @Override
        public void onAdClosed() {
            openHomeOrFinish();
        }

        @Override
        public void onAdFailed() {
            openHomeOrFinish();
        }
    };

    public final void loadBanners() {

        CustomBanner topBanner =
                findViewById(R.id.customTopBanner);

        // Only the first key differs between slots and screens. The other four keys are the same
        // on every screen in this document.
        topBanner.configure(
                this,
                "remote_start_activity_banner_type",
                "remote_banner_id",
                "remote_native_id",
                "remote_fb_banner_id",
                "remote_fb_native_id"
        );

        CustomBanner bottomBanner =
                findViewById(R.id.customBottomBanner);

        bottomBanner.configure(
                this,
                "remote_start_activity_native_type",
                "remote_banner_id",
                "remote_native_id",
                "remote_fb_banner_id",
                "remote_fb_native_id"
        );
    }

    public final void openHome() {

        startActivity(
                new Intent(this, HomeActivity.class)
        );

        finish();
    }

    /**
     * Any nextAction other than ACTION_OPEN_HOME only closes the screen.
     */
    public final void openHomeOrFinish() {

        if (nextAction == ACTION_OPEN_HOME) {
            openHome();
        } else {
            finish();
        }
    }

    public final void init(){
        prefs = PrefsManager.getInstance(this);

    }
    @Override
    public void onBackPressed() {
        finish(); // Close the activity directly without showing any dialog
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        binding = StartBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        loadBanners();

        init();


        int[] clrGradient = new int[]{
                Color.parseColor("#6850D6"),
                Color.parseColor("#9535EA"),
                Color.parseColor("#B821FA")

        };

        // measureText returns the pixel width of the current text, so the gradient spans exactly
        // from the first glyph to the last.
        float txtLength = binding.tvappname.getPaint().measureText(binding.tvappname.getText().toString());

        // With null positions the three colours are spaced evenly. For a text width of 300 px they
        // sit at 0, 150 and 300 px, and CLAMP repeats the edge colours beyond that.
        LinearGradient shader = new LinearGradient(0f,
                0f,
                txtLength,
                0f,
                clrGradient,
                null,
                Shader.TileMode.CLAMP);

        // The shader is tied to the width measured above. If the text later changes length, the
        // gradient keeps the old span.
        binding.tvappname.getPaint().setShader(shader);

        binding.tvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextAction = ACTION_OPEN_HOME;
                // The agreement is stored before any ad decision, so it is saved on every ad path.
                prefs.saveBoolean(PrefsManager.policyAgreedKey, true);

                // Incremented on every tap, whether or not an ad ends up showing.
                MyApplication.activityCount++;
                String isStartActivityInterEnabled = MyApplication.getApplication().getRemoteValue("remote_start_activity_inter_ad_on_off");

                // Any value other than exactly "0", such as "1", enables the interstitial path.
                if (!isStartActivityInterEnabled.equals("0")) {

                    if (AdManager.instance.isReady() && MyApplication.getApplication().forwardInterAd != null) {
                        MyApplication.getApplication().forwardInterAd.setActivity(ActivityStart.this);
                        // The callback is registered before the ad shows, so the close or fail event
                        // comes back to this screen.
                        MyApplication.adCallback = adCallback;
                        MyApplication.getApplication().forwardInterAd.showInterstitialWhenReady();
                    } else {
                        openHomeOrFinish();
                    }
                } else {
                    openHomeOrFinish();
                }
            }
        });


    }
}
