/*
 * Home screen activity. onCreate inflates the view binding, sets the app-open flag, checks storage
 * permission and prepares the forward and backward interstitials. It then fills up to three banner
 * slots from remote config, paints gradient text and wires the tiles. Each tile click stores a
 * destination code in nextAction. It then either shows the shared forward interstitial with
 * adListener as the global callback, or skips straight to openNextScreen. Both paths end in
 * openNextScreen, which turns the code into an activity launch. Back shows an exit sheet instead
 * of closing the screen.
 */
package com.landerex.nameart.piclab.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ads.interstitial.AdCallback;
import ads.interstitial.AdManager;
import app.ui.exit.ExitBottomSheet;
import app.utils.MediaUtils;
import app.utils.PermissionHelper;
import app.binding.HomeActivityBinding;

import com.landerex.nameart.customAd.AppOpenManager;
import com.landerex.nameart.customAd.CustomBanner;
import com.landerex.nameart.piclab.MyApplication;
import com.landerex.nameart.piclab.biomaker.Activity.InstaBioActivity;
import com.landerex.nameart.piclab.foldergallery.activity.ImageSelectionActivity;
import com.landerex.nameart.piclab.keyboard.Activity.KeyBoardHomeActivity;

public class HomeActivity extends AppCompatActivity {

    /**
     * View binding inflated in onCreate. Every banner slot, button and text view below is reached
     * through it, so it must be set before loadBanners, init or setClickListeners run.
     */
    public HomeActivityBinding binding;


    @Override
    public void onBackPressed() {
        // super is not called, so Back never finishes this activity directly; each press shows the
        // exit sheet instead.
        showExitDialog();
    }

    /**
     * Destination code read by openNextScreen. The feature click listeners write 1001 to 1006 just
     * before the ad decision. The field stays 0 until the first click, and for 0 openNextScreen
     * does nothing.
     */
    public int nextAction;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = HomeActivityBinding.inflate(getLayoutInflater());

        // The content view is set before any banner setup, since loadBanners changes layout params
        // and children of views inside this root.
        setContentView(binding.getRoot());

        AppOpenManager.isEnabled = true;
        MyApplication.getApplication().initAppOpenAd();

        PermissionHelper.checkStoragePermission(this);

        // Both interstitials are set up here so forwardInterAd can be ready when a tile is tapped.
        // The listeners still check it for null and navigate directly if it is missing.
        MyApplication.getApplication().initForwardInterAd(this);
        MyApplication.getApplication().initBackwardInterAd(this);

        // Banners are laid out before gradients and listeners, but none of these three steps uses
        // another's result.
        loadBanners();
        init();
        setClickListeners();
    }


    /**
     * Shared listener handed to MyApplication.adCallback before each forward interstitial. Close
     * and failure both lead to openNextScreen, so the user reaches the chosen screen whether or
     * not the ad displayed. onAdShown does nothing, because navigation waits until the ad is
     * closed.
     */
    public AdCallback adListener = new AdCallback() {
        @Override
        public void onAdClosed() {
            HomeActivity.this.onAdDismissed();
        }

        @Override
        public void onAdShown() {

        }

        @Override
        public void onAdFailed() {
            HomeActivity.this.onAdDismissed();
        }
    };

    /**
     * Single exit from the ad flow, used by the callbacks and by the no-ad branch of each
     * listener, so nextAction must already be set when it runs.
     */
    private void onAdDismissed() {
        openNextScreen();

    }

    /**
     * Runs from the delayed runnable in loadBanners. Clearing the container first removes the "Ads
     * Loading..." label before the banner view is added.
     */
    private void addTopBanner(CustomBanner b) {
        binding.topBanner.removeAllViews();
        binding.topBanner.addView(b.getView());
    }

    /**
     * Same replacement as addTopBanner, for the center slot.
     */
    private void addCenterBanner(CustomBanner b) {
        binding.centerBanner.removeAllViews();
        binding.centerBanner.addView(b.getView());
    }

    /**
     * Same replacement for the bottom slot, which loadBanners drives from the native type key.
     */
    private void addNativeBanner(CustomBanner b) {
        binding.bottomBanner.removeAllViews();
        binding.bottomBanner.addView(b.getView());
    }

    /**
     * Every listener except the rate button follows one pattern. It stores a destination code and
     * bumps the shared activity counter. It shows the forward interstitial only when the remote
     * on/off value is not "0", AdManager allows an ad and the ad object exists; otherwise it
     * navigates at once.
     */
    public final void setClickListeners() {
        binding.settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1005 makes openNextScreen start SettingsActivity and finish this screen.
                nextAction = 1005;
                MyApplication.activityCount++;
                if (!MyApplication.getApplication().getRemoteValue("remote_home_activity_inter_ad_on_off").equals("0")
                        && AdManager.instance.canShowAd() && MyApplication.getApplication().forwardInterAd != null) {

                    // The ad is given this activity before it is shown.
                    MyApplication.getApplication().forwardInterAd.setActivity(HomeActivity.this);
                    // The shared callback is pointed at this activity's listener before the ad shows, so
                    // the close or failure routes back to openNextScreen here.
                    MyApplication.adCallback = adListener;
                    MyApplication.getApplication().forwardInterAd.showInterstitialWhenReady();
                } else {
                    onAdDismissed();
                }
            }
        });

        binding.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // market: URI for this app's own package; a store listing opens only if some
                // installed app handles that scheme.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(HomeActivity.this, " unable to find market app",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        binding.myCreationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1006 leads to MyCreationActivity with isFrom set to "home", and this screen is
                // finished.
                nextAction = 1006;
                MyApplication.activityCount++;

                if (!MyApplication.getApplication().getRemoteValue("remote_home_activity_inter_ad_on_off").equals("0")
                        && AdManager.instance.canShowAd() && MyApplication.getApplication().forwardInterAd != null) {

                    MyApplication.getApplication().forwardInterAd.setActivity(HomeActivity.this);
                    MyApplication.adCallback = adListener;
                    MyApplication.getApplication().forwardInterAd.showInterstitialWhenReady();
                } else {
                    onAdDismissed();
                }
            }
        });
        binding.nameEffectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1001 opens CreateArtHomeActivity and, unlike most codes, keeps this activity on
                // the back stack.
                nextAction = 1001;
                MyApplication.activityCount++;
                if (!MyApplication.getApplication().getRemoteValue("remote_home_activity_inter_ad_on_off").equals("0")
                        && AdManager.instance.canShowAd() && MyApplication.getApplication().forwardInterAd != null) {

                    MyApplication.getApplication().forwardInterAd.setActivity(HomeActivity.this);
                    MyApplication.adCallback = adListener;
                    MyApplication.getApplication().forwardInterAd.showInterstitialWhenReady();
                } else {
                    onAdDismissed();
                }
            }
        });
        binding.instaBioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1002 opens InstaBioActivity and finishes this screen.
                nextAction = 1002;
                MyApplication.activityCount++;

                if (!MyApplication.getApplication().getRemoteValue("remote_home_activity_inter_ad_on_off").equals("0")
                        && AdManager.instance.canShowAd() && MyApplication.getApplication().forwardInterAd != null) {

                    MyApplication.getApplication().forwardInterAd.setActivity(HomeActivity.this);
                    MyApplication.adCallback = adListener;
                    MyApplication.getApplication().forwardInterAd.showInterstitialWhenReady();
                } else {
                    onAdDismissed();
                }
            }
        });
        binding.eldeRoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1003 opens image selection for a single image and leaves this screen running.
                nextAction = 1003;
                MyApplication.activityCount++;

                if (!MyApplication.getApplication().getRemoteValue("remote_home_activity_inter_ad_on_off").equals("0")
                        && AdManager.instance.canShowAd() && MyApplication.getApplication().forwardInterAd != null) {

                    MyApplication.getApplication().forwardInterAd.setActivity(HomeActivity.this);
                    MyApplication.adCallback = adListener;
                    MyApplication.getApplication().forwardInterAd.showInterstitialWhenReady();
                } else {
                    onAdDismissed();
                }
            }
        });
        binding.keyboardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1004 opens KeyBoardHomeActivity and finishes this screen.
                nextAction = 1004;
                MyApplication.activityCount++;

                if (!MyApplication.getApplication().getRemoteValue("remote_home_activity_inter_ad_on_off").equals("0")
                        && AdManager.instance.canShowAd() && MyApplication.getApplication().forwardInterAd != null) {

                    MyApplication.getApplication().forwardInterAd.setActivity(HomeActivity.this);
                    MyApplication.adCallback = adListener;
                    MyApplication.getApplication().forwardInterAd.showInterstitialWhenReady();
                } else {
                    onAdDismissed();
                }
            }
        });
    }

    /**
     * Fills three slots the same way, each from its own remote type key. A value of "0" leaves the
     * slot as inflated. Any other value needs the shared preloaded banner to exist and report
     * loaded, or the slot is hidden. Types 2, 4, 7 and 8 get a 284 dp box, a background color, a
     * loading label and, 100 ms later, the preloaded banner view. All other types are handed to
     * the slot's configure method with remote key names.
     */
    public final void loadBanners() {

        String top_banner_stype = MyApplication.getApplication().getRemoteValue("remote_home_activity_banner_type");

        // Empty branch: the slot is neither configured nor hidden.
        if (top_banner_stype.equals("0")) {
        } else {
            if (MyApplication.getApplication().getBanner() != null && MyApplication.getApplication().getBanner().isAdLoaded()) {

                // these banner types get a fixed-height container with a loading label until the preloaded banner is attached
                if ("2".equals(top_banner_stype) || "4".equals(top_banner_stype) || "7".equals(top_banner_stype) || "8".equals(top_banner_stype)) {
                    ViewGroup.LayoutParams params = binding.topBanner.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT; // Change width to match parent
                    // The dp value is converted to pixels for this screen's density, so the box is
                    // 284 dp tall on every device.
                    params.height = MediaUtils.dpToPx(this, 284); // Change height

                    binding.topBanner.setLayoutParams(params);
                    String colors = MyApplication.getApplication().getRemoteValue("remote_show_banner_border_color");
                    // The remote value must be a string Color.parseColor accepts, such as
                    // "#RRGGBB". An empty value falls back to white.
                    if (!colors.isEmpty()) {
                        binding.topBanner.setBackgroundColor(Color.parseColor(colors));
                    } else {
                        binding.topBanner.setBackgroundColor(Color.WHITE);

                    }

                    TextView textView = new TextView(HomeActivity.this);
                    textView.setText("Ads Loading...");
                    textView.setVisibility(View.VISIBLE);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextColor(Color.BLACK);
                    binding.topBanner.addView(textView);

                    // The banner reference is read now and captured by the lambda, so the runnable
                    // adds this instance even if getBanner returns another one by then.
                    CustomBanner tempBanner = MyApplication.getApplication().getBanner();
                    // Posting to the main looper with a 100 ms delay lets the label show first.
                    // The runnable then clears the label and adds the banner view.
                    new Handler(getMainLooper()).postDelayed(() ->
                            addTopBanner(tempBanner), 100);

                } else {
                    // Key names, not their values, are passed as they stand.
                    binding.topBanner.configure(this, "remote_home_activity_banner_type",
                            "remote_banner_id", "remote_native_id",
                            "remote_fb_banner_id", "remote_fb_native_id");
                }
            } else {
                // With no loaded banner, the slot is removed from layout so no empty space
                // remains.
                binding.topBanner.setVisibility(View.GONE);
            }
        }
        // Center slot: same rules as the top slot, read from its own type key.
        String center_banner_stype = MyApplication.getApplication().getRemoteValue("remote_home_activity_center_banner_type");

        if (center_banner_stype.equals("0")) {
        } else {
            if (MyApplication.getApplication().getBanner() != null && MyApplication.getApplication().getBanner().isAdLoaded()) {

                // these banner types get a fixed-height container with a loading label until the preloaded banner is attached
                if ("2".equals(center_banner_stype) || "4".equals(center_banner_stype) || "7".equals(center_banner_stype) || "8".equals(center_banner_stype)) {
                    ViewGroup.LayoutParams params = binding.centerBanner.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT; // Change width to match parent
                    params.height = MediaUtils.dpToPx(this, 284); // Change height
                    binding.centerBanner.setLayoutParams(params);


                    String colors = MyApplication.getApplication().getRemoteValue("remote_show_banner_border_color");
                    if (!colors.isEmpty()) {
                        binding.centerBanner.setBackgroundColor(Color.parseColor(colors));
                    } else {
                        binding.centerBanner.setBackgroundColor(Color.WHITE);

                    }


                    TextView textView = new TextView(HomeActivity.this);
                    textView.setText("Ads Loading...");
                    textView.setVisibility(View.VISIBLE);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextColor(Color.BLACK);
                    binding.centerBanner.addView(textView);

                    CustomBanner tempBanner = MyApplication.getApplication().getBanner();
                    new Handler(getMainLooper()).postDelayed(() ->
                            addCenterBanner(tempBanner), 100);

                } else {
                    binding.centerBanner.configure(this, "remote_home_activity_center_banner_type",
                            "remote_banner_id", "remote_native_id",
                            "remote_fb_banner_id", "remote_fb_native_id");
                }
            } else {
                binding.centerBanner.setVisibility(View.GONE);
            }
        }


        // Bottom slot reads the native type key and ends in addNativeBanner.
        String bottom_banner_stype = MyApplication.getApplication().getRemoteValue("remote_home_activity_native_type");

        if (bottom_banner_stype.equals("0")) {
        } else {
            if (MyApplication.getApplication().getBanner() != null && MyApplication.getApplication().getBanner().isAdLoaded()) {

                // these banner types get a fixed-height container with a loading label until the preloaded banner is attached
                if ("2".equals(bottom_banner_stype) || "4".equals(bottom_banner_stype) || "7".equals(bottom_banner_stype) || "8".equals(bottom_banner_stype)) {
                    ViewGroup.LayoutParams params = binding.bottomBanner.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT; // Change width to match parent
                    params.height = MediaUtils.dpToPx(this, 284); // Change height
                    binding.bottomBanner.setLayoutParams(params);


                    String colors = MyApplication.getApplication().getRemoteValue("remote_show_banner_border_color");
                    if (!colors.isEmpty()) {
                        binding.bottomBanner.setBackgroundColor(Color.parseColor(colors));
                    } else {
                        binding.bottomBanner.setBackgroundColor(Color.WHITE);

                    }

                    TextView textView = new TextView(HomeActivity.this);
                    textView.setText("Ads Loading...");
                    textView.setVisibility(View.VISIBLE);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextColor(Color.BLACK);
                    binding.bottomBanner.addView(textView);

                    CustomBanner tempBanner = MyApplication.getApplication().getBanner();
                    new Handler(getMainLooper()).postDelayed(() ->
                            addNativeBanner(tempBanner), 100);

                } else {
                    binding.bottomBanner.configure(this, "remote_home_activity_native_type",
                            "remote_banner_id", "remote_native_id",
                            "remote_fb_banner_id", "remote_fb_native_id");
                }
            } else {
                binding.bottomBanner.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Maps nextAction to a target. Codes 1002, 1004, 1005 and 1006 start their screen, finish this
     * one and return early. 1001 and 1003 fall through to the final startActivity and keep this
     * activity alive. Any other value, including the initial 0, returns without starting anything.
     * For example, nextAction 1003 starts ImageSelectionActivity with NoOfImages 1 and isFrom
     * "BG_CHANGER", and Back from there returns here.
     */
    public final void openNextScreen() {
        Intent screenIntent = null;
        if (nextAction == 1001) {
            screenIntent = new Intent(HomeActivity.this, CreateArtHomeActivity.class);
        } else if (nextAction == 1002) {
            screenIntent = new Intent(this, InstaBioActivity.class);
            startActivity(screenIntent);
            finish();
            return;
        } else if (nextAction == 1003) {
            screenIntent = new Intent(this, ImageSelectionActivity.class);
            screenIntent.putExtra("NoOfImages", 1);
            screenIntent.putExtra("isFrom", "BG_CHANGER");
        } else if (nextAction == 1004) {
            screenIntent = new Intent(this, KeyBoardHomeActivity.class);
            startActivity(screenIntent);
            finish();
            return;
        } else if (nextAction == 1005) {
            screenIntent = new Intent(this, SettingsActivity.class);
            startActivity(screenIntent);
            finish();
            return;
        } else if (nextAction == 1006) {
            screenIntent = new Intent(this, MyCreationActivity.class);
            screenIntent.putExtra("isFrom", "home");
            startActivity(screenIntent);
            finish();
            return;
        } else {
            // Unknown code: the method returns before the final startActivity, so nothing is
            // launched.
            return;
        }
        startActivity(screenIntent);
    }




    /**
     * Shown from onBackPressed under the tag "ExitBottomSheet". This method only shows the sheet;
     * it does not finish the activity.
     */
    public final void showExitDialog() {

        ExitBottomSheet bottomSheet = new ExitBottomSheet();
        bottomSheet.show(getSupportFragmentManager(), "ExitBottomSheet");

    }

    /**
     * Paints gradient text. Every gradient runs horizontally from x 0 to the measured pixel width
     * of titleText's text. Null positions space the three colors evenly: if the title measures 300
     * px, the stops sit at 0, 150 and 300. CLAMP repeats the edge colors past that width, so a
     * longer label keeps the last color on its tail.
     */
    public final void init() {

        int[] colors = new int[]{
                Color.parseColor("#6850D6"),
                Color.parseColor("#9535EA"),
                Color.parseColor("#B821FA")
        };
        // Three gradient objects with the same colors are made so each paint gets its own shader.
        LinearGradient linearGradient = new LinearGradient(0f, 0f, this.binding.titleText.getPaint().measureText(this.binding.titleText.getText().toString()), 0.0f, colors, null, Shader.TileMode.CLAMP);
        LinearGradient linearGradient2 = new LinearGradient(0f, 0f, this.binding.titleText.getPaint().measureText(this.binding.titleText.getText().toString()), 0.0f, colors, null, Shader.TileMode.CLAMP);
        LinearGradient linearGradient3 = new LinearGradient(0f, 0f, this.binding.titleText.getPaint().measureText(this.binding.titleText.getText().toString()), 0.0f, colors, null, Shader.TileMode.CLAMP);
        TextPaint paint = this.binding.titleText.getPaint();
        paint.setShader(linearGradient);
        TextPaint paint2 = this.binding.nameArtButton.getPaint();
        paint2.setShader(linearGradient2);
        TextPaint paint3 = this.binding.submitButton.getPaint();
        paint3.setShader(linearGradient3);

        int[] colors2 = new int[]{
                Color.parseColor("#F4BD4E"),
                Color.parseColor("#F38C8D"),
                Color.parseColor("#5F66F3")
        };

        // Each remaining button has its own color set, but the span is still taken from titleText,
        // not from the button's own text.
        LinearGradient linearGradient4 = new LinearGradient(0f, 0f, this.binding.titleText.getPaint().measureText(this.binding.titleText.getText().toString()), 0.0f, colors2, null, Shader.TileMode.CLAMP);
        TextPaint paint4 = this.binding.instaBioButton.getPaint();
        paint4.setShader(linearGradient4);


        int[] colors3 = new int[]{
                Color.parseColor("#3CE0A1"),
                Color.parseColor("#2EB4D6"),
                Color.parseColor("#279DF1")
        };
        LinearGradient linearGradient5 = new LinearGradient(0f, 0f, this.binding.titleText.getPaint().measureText(this.binding.titleText.getText().toString()), 0.0f, colors3, null, Shader.TileMode.CLAMP);
        TextPaint paint5 = this.binding.eldeRoButton.getPaint();
        paint5.setShader(linearGradient5);


        int[] colors4 = new int[]{
                Color.parseColor("#FAA050"),
                Color.parseColor("#F16E5C"),
                Color.parseColor("#EC4A65")
        };
        LinearGradient linearGradient6 = new LinearGradient(0f, 0f, this.binding.titleText.getPaint().measureText(this.binding.titleText.getText().toString()), 0.0f, colors4, null, Shader.TileMode.CLAMP);
        TextPaint paint6 = this.binding.keyboardButton.getPaint();
        paint6.setShader(linearGradient6);
    }

    /**
     * Only request code 112 is handled; other codes reach super alone.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 112:
                final int accepted = PackageManager.PERMISSION_GRANTED;

                // grantResults can be empty when the request is interrupted, so the first entry is
                // read only when present.
                if (grantResults.length > 0) {
                    final boolean permissionAccepted = grantResults[0] == accepted;

                }
                break;
        }
    }


}
