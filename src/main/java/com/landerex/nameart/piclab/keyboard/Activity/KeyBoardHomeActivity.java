/*
 * Keyboard home screen: it checks whether one of the app's own input methods is enabled, then
 * either moves on to the theme categories or shows a dialog that opens the system input method
 * settings. Going forward and going back both record the destination in pendingAction first. They
 * may then show a shared interstitial whose callback, adListener, calls navigateNext once the ad
 * is dismissed or fails. With ads switched off or unavailable, navigateNext or openHome runs
 * directly. Two banners are configured from remote keys when the screen is created.
 */
package com.landerex.nameart.piclab.keyboard.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ads.interstitial.AdCallback;
import ads.interstitial.AdManager;

import app.utils.PrefsManager;

import com.landerex.nameart.customAd.CustomBanner;
import com.landerex.nameart.piclab.MyApplication;
import com.landerex.nameart.piclab.activity.HomeActivity;
import com.yourname.pub.camera.R;

import java.util.List;

public class KeyBoardHomeActivity extends AppCompatActivity {
/*Ad*/
    public int pendingAction = 0; //101=> theme activity, 102=> home

    /**
     * Dismissal and failure both continue navigation, so a failed ad never strands the user;
     * onAdShown does nothing, and the move waits until the ad is gone.
     */
    public AdCallback adListener = new AdCallback() {
        @Override
        public void onAdDismissed() {
            continueAfterAd(KeyBoardHomeActivity.this);
        }

        @Override
        public void onAdShown() {
        }

        @Override
        public void onAdFailedToShow() {
            continueAfterAd(KeyBoardHomeActivity.this);
        }
    };

    public static void continueAfterAd(KeyBoardHomeActivity activity) {
        activity.navigateNext();
    }
/*Ad*/

    public Button enableButton;
    public ImageView backButton;
    public Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyboard_home);
        loadBanners();

        init();
    }

    /**
     * With the keyboard enabled, sets pendingAction to 101 and heads for the themes, through the
     * forward interstitial when allowed; otherwise shows the enable dialog and does not navigate.
     */
    public void start(View view){
        if (isKeyboardEnabled()){

            pendingAction = 101;
            MyApplication.activityCount++;
            // The ad is shown only if the remote switch is not "0", the ad config is loaded and
            // forwardInterAd exists; for example, a switch of "1" with a null forwardInterAd skips
            // the ad and calls navigateNext at once.
            if (!MyApplication.getApplication().getRemoteValue("remote_key_board_home_activity_inter_ad_on_off").equals("0") &&
                    AdManager.config.isLoaded() && MyApplication.getApplication().forwardInterAd!=null) {

                MyApplication.getApplication().forwardInterAd.setActivity(KeyBoardHomeActivity.this);
                // The shared ad reports back through this static field, so it must point at this
                // activity's callback before the ad shows.
                MyApplication.adCallback = adListener;
                MyApplication.getApplication().forwardInterAd.showInterstitialWhenReady();
            } else {
                navigateNext();
            }
        }else {
            showEnableKeyboardDialog();
        }
    }
    /**
     * Returns true if the id of any enabled input method contains this package name; this is a
     * substring test, the loop does not stop at the first match, and an empty list gives false.
     */
    public boolean isKeyboardEnabled() {
        boolean enable = false;
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        List<InputMethodInfo> imis = imm.getEnabledInputMethodList();
        for (int i = 0; i < imis.size(); i++) {
            InputMethodInfo imi = imis.get(i);
            if (imi.getId().contains(getPackageName())) {
                enable = true;
            }
        }
        return enable;
    }

    /**
     * Opens the system input method picker only once the keyboard is enabled; otherwise a toast
     * asks the user to enable it.
     */
    public void selectKeyboard(View view)
    {
        if (isKeyboardEnabled()) {
            ((InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE)).showInputMethodPicker();
        } else {
            Toast.makeText(this, "Please enable keyboard first.", Toast.LENGTH_SHORT).show();
        }
    }
    public final void loadBanners() {
        final CustomBanner customTopBanner = findViewById(R.id.customTopBanner);
        // Each banner reads its type from its own remote key and shares the same banner and native
        // id keys with the other.
        customTopBanner.configure(
                this,
                "remote_key_board_home_activity_banner_type",  // parameter name for controlling the banner type
                "remote_banner_id",               // parameter for the banner id
                "remote_native_id",               // parameter for the native ad id
                "remote_fb_banner_id",            // parameter for the Facebook banner placement id
                "remote_fb_native_id");           // parameter for the FB native id

        final CustomBanner customBottomBanner = findViewById(R.id.customBottomBanner);
        customBottomBanner.configure(
                this,
                "remote_key_board_home_activity_native_type",  // parameter name for controlling the banner type
                "remote_banner_id",               // parameter for the banner id
                "remote_native_id",               // parameter for the native ad id
                "remote_fb_banner_id",            // parameter for the Facebook banner placement id
                "remote_fb_native_id");           // parameter for the FB native id

    }
    public final void init() {
        backButton=findViewById(R.id.ivBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // One Dialog is made here and reused by showEnableKeyboardDialog, which sets its content
        // again on each call.
        dialog = new Dialog(this);
        PrefsManager.getInstance(this);

    }
    public final void openHome() {
        startActivity(new Intent(this,HomeActivity.class));
        finish();

    }
    /**
     * Acts on pendingAction: 101 opens the theme categories with the "colormore" extra and closes
     * this screen, 102 goes home, and any other value, such as the initial 0, does nothing.
     */
    public final void navigateNext() {
        if (pendingAction == 101) {
            startActivity(new Intent(this, KeyBoardThemsCategoryActivity.class)
                    .putExtra("colormore","colormore"));
            finish();
        } else if (pendingAction == 102) {
            openHome();
        }
    }
    public final void showEnableKeyboardDialog() {
        // Content must be set before the button lookup, because findViewById on the dialog
        // searches the layout just set.
        dialog.setContentView(R.layout.step1_keyboard);
        enableButton = dialog.findViewById(R.id.btnEnableKeyboard);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                final Intent i = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
                // The settings screen starts in a new task; the enabled state is checked again
                // only when start is tapped next.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back never calls super: it sets pendingAction to 102 so that both the ad callback and
        // the no-ad path end on the home screen, using the backward ad and
        // showInterstitialWithLoading.
        pendingAction = 102;
        MyApplication.activityCount++;
        if (!MyApplication.getApplication().getRemoteValue("remote_key_board_home_activity_inter_ad_on_off").equals("0") &&
                AdManager.config.isLoaded() && MyApplication.getApplication().backwardInterAd!=null) {
            MyApplication.getApplication().backwardInterAd.setActivity(KeyBoardHomeActivity.this);
            MyApplication.adCallback = adListener;
            MyApplication.getApplication().backwardInterAd.showInterstitialWithLoading();
        } else {
            openHome();
        }
    }//override

}//main
