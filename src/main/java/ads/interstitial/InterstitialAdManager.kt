/*
 * Loads and shows full-screen interstitial ads from either the Google Mobile Ads SDK or the
 * Facebook ads SDK, choosing the network from a remote config value that is cached in shared
 * preferences. setAdConfigAndLoad stores the key names and preloads one network. The show methods
 * then put up a 1.5-second loading dialog and display whichever ad is cached. Loaded ads and the
 * in-flight flag live in the companion object, so every manager instance shares one ad per
 * network. Outcomes go to the single MyApplication.adCallback, and failures or dismissals can
 * reload this manager's ad or the app-level forward and backward ads, depending on the config
 * value.
 */
package ads.interstitial

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.WindowManager
import android.widget.RelativeLayout
import com.google.android.gms.ads.interstitial.InterstitialAd as MobInterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.landerex.nameart.piclab.MyApplication
import com.yourname.pub.camera.R

class InterstitialAdManager(mActivity: Activity) {

    /**
     * Kept on the companion so that a load started by one manager can be shown by another.
     * mobLoading blocks a second AdMob request while one is still pending.
     */
    companion object {
        var mobInterstitialAd: MobInterstitialAd? = null
        var fbInterstitialAd: InterstitialAd? = null
        /**
         * Counts calls to showInterstitialWithLoading and showInterstitialWhenReady, including
         * calls that return early because ads are off. Nothing in this class reads it.
         */
        var dialogShowCount = 0
        var mobLoading = false
    }

    interface CompletionListener {
        fun onComplete()
    }

    /**
     * Config values as resolved through getRemoteOrCachedValue(adConfig): "0" turns ads off, "1"
     * uses AdMob and "2" uses Facebook only. "4" loads Facebook first and falls back to AdMob on a
     * Facebook error. "3" loads AdMob first and falls back to Facebook when the AdMob load fails.
     */
    private val adOffValue = "0"
    private val admobValue = "1"
    private val facebookValue = "2"
    private val facebookFallbackValue = "3"
    private val admobFallbackValue = "4"

    private var completionListener: CompletionListener? = null
    private var activity: Activity
    /**
     * Chooses which callback a dismissal reaches: false sends it to MyApplication.adCallback, true
     * to completionListener. Each show method resets it to false.
     */
    private var rewarded = false
    private var loadingDialog: Dialog? = null
    private var loadingView: com.github.loadingview.LoadingView? = null
    private var fbAdListener: InterstitialAdListener? = null
    /**
     * These three hold key names, not values. Each use resolves them again through
     * getRemoteOrCachedValue, so a remote change takes effect on the next call. They stay blank
     * until setAdConfigAndLoad runs, so that call must come before loadMobAd or loadFbAd can
     * resolve real unit ids.
     */
    private var adConfig = ""
    private var admobInterId = ""
    private var fbInterId = ""

    init {
        this.activity = mActivity
    }

    fun setActivity(mActivity: Activity) {
        this.activity = mActivity
    }

    /**
     * Stores the listener on MyApplication, so it is global. The latest call on any manager
     * replaces the callback that every manager reports to, and null silences them all.
     */
    fun setCustomInterstitialListener(listener: AdCallback?) {
        Log.d("TagInterstialFb", "setCustomInterstitialListener")
        MyApplication.adCallback = listener
    }

    /**
     * Replaces any shared Facebook ad with a new one and starts its load. notifyListener only
     * governs whether a load success or a non-fallback error is reported. Display and dismissal
     * events are always handled by the listener built here.
     */
    fun loadFbAd(notifyListener: Boolean) {
//        Set fb placement id
        val placementId = if (AdManager.isTestMode()) "YOUR_PLACEMENT_ID" else "" + getRemoteOrCachedValue(fbInterId)
        // Destroying before replacing releases the previous ad, which may have loaded but never
        // been shown.
        if (fbInterstitialAd != null) {
            fbInterstitialAd!!.destroy()
            fbInterstitialAd = null
        }
        fbInterstitialAd = InterstitialAd(activity, placementId)

        fbAdListener = object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: com.facebook.ads.Ad?) {
                // Interstitial displayed callback
                MyApplication.holder.app!!.logEvent("fb_int_ad_display", Bundle())

                if (MyApplication.adCallback == null) {
                    Log.d("TagInterstialFb", "onInterstitialDisplayed MyApplication.customListener->null")
                } else {
                    Log.d("TagInterstialFb", "onInterstitialDisplayed MyApplication.customListener->not null")
                }
                Log.d("TagInterstialFb", "onInterstitialDisplayed->")
            }

            override fun onInterstitialDismissed(ad: com.facebook.ads.Ad?) {
                // Interstitial dismissed callback
                MyApplication.holder.app!!.logEvent("fb_int_ad_close", Bundle())
                Log.d("TagInterstialFb", "onInterstitialDismissed->")
                // Zeroes MyApplication.activityCount on every Facebook dismissal, as the AdMob
                // dismissal path also does.
                MyApplication.activityCount = 0
                Log.d("TagInterstialFb", "clickBackPress->$rewarded")
                // Only this branch destroys and clears the ad. After a rewarded dismissal, or when
                // no callback is set, the used ad stays in fbInterstitialAd until the next
                // loadFbAd destroys it.
                if (!rewarded && MyApplication.adCallback != null) {
                    Log.d("TagInterstialFb", "onAdDismissed->")
                    MyApplication.adCallback!!.onAdDismissed()
                    fbInterstitialAd!!.destroy()
                    fbInterstitialAd = null
                } else if (rewarded && completionListener != null) {
                    Log.d("TagInterstialFb", "onComplete->")
                    completionListener!!.onComplete()
                }

                // With config "4", each Facebook dismissal also clears and re-initialises the
                // app's forward interstitial.
                if (getRemoteOrCachedValue(adConfig) == admobFallbackValue) {
                    MyApplication.holder.app!!.forwardInterAd = null
                    MyApplication.holder.app!!.initForwardInterAd(activity)
                }
            }

            override fun onError(ad: com.facebook.ads.Ad?, adError: AdError?) {
                // Ad error callback
                MyApplication.holder.app!!.logEvent("fb_int_failed_to_load", Bundle())
                Log.d("TagInterstialFb", "onError->" + adError!!.errorMessage)
                // Under config "4" an error falls back to loadMobAd(false) without telling the
                // callback. Because that call passes false, the callback hears nothing from either
                // load. With any other config, the callback hears onAdFailed only when
                // notifyListener was true.
                if (getRemoteOrCachedValue(adConfig) == admobFallbackValue) {
                    val admobInterId = if (AdManager.isTestMode()) "ca-app-pub-3940256099942544/1033173712" else "" + getRemoteOrCachedValue(admobInterId)
                    if (admobInterId.isNotEmpty()) loadMobAd(false)
                } else if (notifyListener && MyApplication.adCallback != null) MyApplication.adCallback!!.onAdFailed()
            }

            override fun onAdLoaded(ad: com.facebook.ads.Ad?) {
                MyApplication.holder.app!!.logEvent("fb_int_ad_loaded", Bundle())
                Log.d("TagInterstialCommon", "FB Interstial Loaded->")
                if (MyApplication.adCallback == null) {
                    Log.d("TagInterstialFb", "onAdLoaded MyApplication.customListener->null")
                } else {
                    Log.d("TagInterstialFb", "onAdLoaded MyApplication.customListener->not null")
                }
                Log.d("TagInterstialFb", "onAdLoaded->")
                // Stores the ad reported by the SDK in the shared field. showInterstitialWhenReady
                // and showLoadingInterstitial check that field through isAdLoaded.
                fbInterstitialAd = ad as InterstitialAd
                AppLogger.log("onAdLoaded $adConfig")
                if (notifyListener && MyApplication.adCallback != null) MyApplication.adCallback!!.onAdLoaded()
            }

            override fun onAdClicked(ad: com.facebook.ads.Ad?) {
                // Ad clicked callback
                Log.d("TagInterstialFb", "onAdClicked->")
            }

            override fun onLoggingImpression(ad: com.facebook.ads.Ad?) {
                // Ad impression logged callback
            }
        }

        // The listener is attached through the load config, so it receives the load result and
        // also the later display and dismissal events for this ad.
        fbInterstitialAd!!.loadAd(fbInterstitialAd!!.buildLoadAdConfig().withAdListener(fbAdListener).build())
    }

    /**
     * Records the three key names, then preloads one network unless ads are globally disabled or
     * the config resolves to "0". Config "2" or "4" preloads Facebook. Every other value,
     * including "1", "3" and unknown ones, preloads AdMob. Both loads pass false, so the callback
     * hears nothing from this preload.
     */
    fun setAdConfigAndLoad(ad_on_off: String, admob_inter_id: String, fb_inter_id: String) {
        this.admobInterId = admob_inter_id
        this.fbInterId = fb_inter_id
        this.adConfig = ad_on_off
        if (isAdDisabled()) return
        val key = getRemoteOrCachedValue(ad_on_off)
        if (key == adOffValue) return
        val isFacebookOnly = key == facebookValue

        // The id computed here only gates the load on being non-empty; loadFbAd and loadMobAd
        // resolve the id again from the stored key. In test mode the fixed test id always passes
        // this check.
        if (isFacebookOnly || key == admobFallbackValue) {
            val fbInterId = if (AdManager.isTestMode()) "YOUR_PLACEMENT_ID" else "" + getRemoteOrCachedValue(fb_inter_id)
            if (fbInterId.isNotEmpty()) loadFbAd(false)
        } else {
            val admobInterId = if (AdManager.isTestMode()) "ca-app-pub-3940256099942544/1033173712" else "" + getRemoteOrCachedValue(admob_inter_id)
            if (admobInterId.isNotEmpty()) loadMobAd(false)
        }
    }

    /**
     * Unlike setAdConfigAndLoad, this updates only adConfig. AdMob loads therefore still use the
     * unit-id key stored by the last setAdConfigAndLoad call. A global switch-off or config "0" is
     * reported at once through onAdFailed.
     */
    fun showAdWithConfig(ad_on_off: String, admob_inter_id: String, fb_inter_id: String) {
        this.adConfig = ad_on_off
        if (isAdDisabled()) {
            if (MyApplication.adCallback != null) MyApplication.adCallback!!.onAdFailed()
            return
        }
        val key = getRemoteOrCachedValue(ad_on_off)
        if (key == adOffValue) {
            if (MyApplication.adCallback != null) MyApplication.adCallback!!.onAdFailed()
            return
        }
        // Config "2" only starts a Facebook load with notifyListener true. Nothing here shows the
        // ad; the callback hears onAdLoaded or onAdFailed.
        if (key == facebookValue) {
            val fbInterId = if (AdManager.isTestMode()) "YOUR_PLACEMENT_ID" else "" + getRemoteOrCachedValue(fb_inter_id)
            if (fbInterId.isNotEmpty()) loadFbAd(true)
        } else {
            // When an AdMob ad is cached, its show is scheduled 1.5 s ahead. The loadMobAd(true)
            // that follows therefore still finds the ad cached and reports onAdLoaded at once
            // through its else branch. With nothing cached, loadMobAd starts a load, or reports
            // onAdFailed if a load is already pending.
            if (mobInterstitialAd != null) {
                showInterstitialWhenReady()
            }
            loadMobAd(true)
        }
    }

    /**
     * Starts at most one AdMob load at a time across all managers and keeps the result in the
     * shared field. When an ad is already cached or a load is pending, no request is made.
     */
    fun loadMobAd(notifyListener: Boolean) {
        val adUnitId = if (AdManager.isTestMode()) "ca-app-pub-3940256099942544/1033173712" else "" + getRemoteOrCachedValue(admobInterId)
        if (mobInterstitialAd == null && !mobLoading) {
            mobLoading = true
            val adRequest = AdManager().buildAdRequest()
            MobInterstitialAd.load(activity, adUnitId, adRequest, object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        MyApplication.holder.app!!.logEvent("mob_int_failed_to_load", Bundle())
                        Log.d("TagTestMob", "onAdFailedToLoad")

                        val errorMessage = loadAdError.message

                        AppLogger.log(errorMessage)
                        // Clearing both fields lets the next loadMobAd call start a fresh request.
                        mobInterstitialAd = null
                        mobLoading = false
                        // Failure handling depends on the config. "4" and "1" re-initialise the
                        // app's forward or backward ad, and "3" falls back to a Facebook load.
                        // Only other values report onAdFailed, and only when notifyListener is
                        // true.
                        val adConfigValue = getRemoteOrCachedValue(adConfig)
                        if (adConfigValue == admobFallbackValue) {
                            MyApplication.holder.app!!.forwardInterAd = null
                            MyApplication.holder.app!!.initForwardInterAd(activity)
                        } else if (adConfigValue == admobValue) {
                            MyApplication.holder.app!!.backwardInterAd = null
                            MyApplication.holder.app!!.initBackwardInterAd(activity)
                        } else if (adConfigValue == facebookFallbackValue) {
                            val facebookInterId =  if (AdManager.isTestMode()) "YOUR_PLACEMENT_ID" else "" + getRemoteOrCachedValue(fbInterId)
                            Log.d("TagTestMob", "Load Fb")
                            if (facebookInterId.isNotEmpty()) loadFbAd(false)
                        } else {
                            if (notifyListener && MyApplication.adCallback != null) MyApplication.adCallback!!.onAdFailed()
                        }
                    }

                    override fun onAdLoaded(interstitialAd: MobInterstitialAd) {
                        MyApplication.holder.app!!.logEvent("mob_int_ad_loaded", Bundle())
                        Log.d("TagTestMob", "onAdLoaded")
                        Log.d("TagInterstialCommon", "Mob Interstial Loaded->")
                        mobInterstitialAd = interstitialAd
                        mobLoading = false
                        AppLogger.log("onAdLoaded $adConfig")
                        if (notifyListener && MyApplication.adCallback != null) MyApplication.adCallback!!.onAdLoaded()
                    }
                })
        }else {
            // Reached both when an ad is cached and when a load is still in flight. The listener is
            // told the ad loaded only in the first case; with no ad to show yet, it is told it failed.
            if (notifyListener && MyApplication.adCallback != null) {
                if (mobInterstitialAd != null) MyApplication.adCallback!!.onAdLoaded() else MyApplication.adCallback!!.onAdFailed()
            }
        }
    }

    /**
     * Installs the full-screen callback on the cached AdMob ad but does not show it. Callers
     * invoke show right after, and the ad must be non-null when this runs. skipReload true
     * suppresses the reload after dismissal but keeps the forward/backward re-initialisation.
     */
    fun showMobAd(skipReload: Boolean) {
        mobInterstitialAd!!.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                MyApplication.holder.app!!.logEvent("mob_int_ad_close", Bundle())
                AppLogger.log("The ad was dismissed.")
                MyApplication.activityCount = 0
                val adCallback = MyApplication.adCallback
                if (!rewarded && adCallback != null) {
                    adCallback.onAdDismissed()
                } else if (rewarded && completionListener != null) {
                    completionListener!!.onComplete()
                }
                // Uses the stored key names, so this reload follows the config as it resolves now
                // and may preload Facebook instead of AdMob.
                if (!skipReload) setAdConfigAndLoad(adConfig, admobInterId, fbInterId)

                // Config "4" resets the app's forward ad and "1" resets the backward ad; other
                // values leave both alone.
                val adConfigValue = getRemoteOrCachedValue(adConfig)
                if (adConfigValue == admobFallbackValue) {
                    MyApplication.holder.run {
                        app!!.forwardInterAd = null
                        app!!.initForwardInterAd(activity)
                    }
                } else if (adConfigValue == admobValue) {
                    MyApplication.holder.run {
                        app!!.backwardInterAd = null
                        app!!.initBackwardInterAd(activity)
                    }
                }
            }

            // Only onAdShowedFullScreenContent clears mobInterstitialAd, so after a failed show
            // the same ad object stays in the shared field. The failure goes to onAdFailed, or to
            // completionListener when rewarded.
            override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
                // Called when fullscreen content failed to show.
                val adConfigValue = getRemoteOrCachedValue(adConfig)
                if (adConfigValue == admobFallbackValue) {
                    MyApplication.holder.run {
                        app!!.forwardInterAd = null
                        app!!.initForwardInterAd(activity)
                    }
                } else if (adConfigValue == admobValue) {
                    MyApplication.holder.run {
                        app!!.backwardInterAd = null
                        app!!.initBackwardInterAd(activity)
                    }
                }
                AppLogger.log("The ad failed to show.")
                if (!rewarded && MyApplication.adCallback != null) {
                    MyApplication.adCallback!!.onAdFailed()
                } else if (rewarded && completionListener != null) {
                    completionListener!!.onComplete()
                }
            }

            override fun onAdShowedFullScreenContent() {
                MyApplication.holder.app!!.logEvent("mob_int_ad_display", Bundle())
                // Called when fullscreen content is shown.
                // Make sure to set your reference to null so you don't
                // show it a second time.
                mobInterstitialAd = null
                AppLogger.log("The ad was shown.$adConfig")
            }
        })
    }

    /**
     * Shows the cached AdMob ad only, behind the loading dialog, and reloads after dismissal. When
     * the activity is finishing the dialog is skipped, but the ad is still shown after the delay.
     */
    fun showInterstitialWithLoading() {

        if (!activity.isFinishing) {
//        Build Loading Dialog
            loadingDialog = Dialog(activity)
            loadingDialog!!.setContentView(R.layout.dialog_ad_showing)
            val width = WindowManager.LayoutParams.MATCH_PARENT
            val height = WindowManager.LayoutParams.MATCH_PARENT
            loadingDialog!!.window!!.setLayout(width, height)
            loadingDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            loadingDialog!!.setCancelable(false)

            val rlAdLoadingDialog = loadingDialog!!.findViewById<RelativeLayout>(R.id.rlAdLoadingDialog)
            loadingView = loadingDialog!!.findViewById(R.id.loadingView)
        } else {
            loadingDialog = null
        }

        // Checks only the config value for "0", not the global switch that isAdDisabled reads.
        dialogShowCount++
        rewarded = false
        if (getRemoteOrCachedValue(adConfig) == adOffValue) {
            if (MyApplication.adCallback != null) MyApplication.adCallback!!.onAdFailed()
            return
        }

        if (mobInterstitialAd != null) {
            if (loadingDialog != null) {
                loadingDialog!!.show()
                loadingView!!.start()
            }
            val handler = android.os.Handler(Looper.getMainLooper())
            // After 1.5 s the dialog closes, the callback is installed and the ad is shown. The
            // shared field is read again at that point rather than captured now.
            handler.postDelayed({
                                           if (loadingDialog?.isShowing == true) loadingDialog?.dismiss()
                                           showMobAd(false)
                                           mobInterstitialAd!!.show(activity)
                                       }, 1500L)

        } else {
            // With no AdMob ad cached, and only when a callback is set, the app's backward ad is
            // re-initialised and the failure reported. With no callback, nothing happens.
            if (MyApplication.adCallback != null) {
                MyApplication.holder.run {
                    app!!.backwardInterAd = null
                    app!!.initBackwardInterAd(activity)
                }
                MyApplication.adCallback!!.onAdFailed()
                AppLogger.log("The interstitial ad wasn't ready yet.")
            }
        }
    }



    /**
     * Shows the first ready ad in this order: a loaded Facebook ad when the config is "2" or "4",
     * then a cached AdMob ad, then a loaded Facebook ad under any other config. For example,
     * config "1" with no AdMob ad cached but a Facebook ad loaded ends in the third branch and
     * shows Facebook. The only reload here comes from the AdMob dismissal callback.
     */
    fun showInterstitialWhenReady() {
//        Build Loading Dialog
        if (!activity.isFinishing) {
        loadingDialog = Dialog(activity)
        loadingDialog!!.setContentView(R.layout.dialog_ad_showing)
        val width = WindowManager.LayoutParams.MATCH_PARENT
        val height = WindowManager.LayoutParams.MATCH_PARENT
        loadingDialog!!.window!!.setLayout(width, height)
        loadingDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        loadingDialog!!.setCancelable(false)

        val rlAdLoadingDialog = loadingDialog!!.findViewById<RelativeLayout>(R.id.rlAdLoadingDialog)
        loadingView = loadingDialog!!.findViewById(R.id.loadingView)
        } else {
            loadingDialog = null
        }

        dialogShowCount++
        rewarded = false
        val ad_on_off = getRemoteOrCachedValue(adConfig)
        if (ad_on_off ==adOffValue) {
            if (MyApplication.adCallback != null) MyApplication.adCallback!!.onAdFailed()
            return
        }

        if ((ad_on_off == facebookValue || ad_on_off == admobFallbackValue) && fbInterstitialAd != null && fbInterstitialAd!!.isAdLoaded) {
            if (loadingDialog != null) {
                loadingDialog!!.show()
                loadingView!!.start()
            }
            val handler = android.os.Handler(Looper.getMainLooper())
            handler.postDelayed({
                                           if (loadingDialog?.isShowing == true) loadingDialog?.dismiss()
                                           fbInterstitialAd!!.show()
                                       }, 1500)
        } else if (mobInterstitialAd != null){
            if (loadingDialog != null) {
                loadingDialog!!.show()
                loadingView!!.start()
            }
            val handler = android.os.Handler(Looper.getMainLooper())
            handler.postDelayed({
                                           if (loadingDialog?.isShowing == true) loadingDialog?.dismiss()
                                           showMobAd(false)
                                           mobInterstitialAd!!.show(activity)
                                       }, 1500L)
        }else if (fbInterstitialAd != null && fbInterstitialAd!!.isAdLoaded) {
            if (loadingDialog != null) {
                loadingDialog!!.show()
                loadingView!!.start()
            }
            val handler = android.os.Handler(Looper.getMainLooper())
            handler.postDelayed({
                if (loadingDialog?.isShowing == true) loadingDialog?.dismiss()
                fbInterstitialAd!!.show()
            }, 1500)
        }else {
                    // Nothing was ready, and this method starts no load of its own.
                    if (MyApplication.adCallback != null) {
                        MyApplication.adCallback!!.onAdFailed()
                        AppLogger.log("The interstitial ad wasn't ready yet.")
                    }
            }



    }

    fun showLoadingInterstitial() {
        // Reuses the dialog an earlier call built for the same activity. A new one is built when
        // none exists or setActivity has switched to another activity since.
        if (loadingDialog == null || loadingDialog!!.ownerActivity != activity) {
            loadingDialog = Dialog(activity)
            loadingDialog!!.setOwnerActivity(activity)
            loadingDialog!!.setContentView(R.layout.dialog_ad_showing)
            loadingDialog!!.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            loadingDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            loadingDialog!!.setCancelable(false)
        }
        val rlAdLoadingDialog = loadingDialog!!.findViewById<RelativeLayout>(R.id.rlAdLoadingDialog)
        loadingView = loadingDialog!!.findViewById(R.id.loadingView)
        // Unlike the other two show methods, this one does not add to dialogShowCount and does not
        // check whether the activity is finishing.
        rewarded = false
        val adConfigValue = getRemoteOrCachedValue(adConfig)
        if (adConfigValue == adOffValue) {
            if (MyApplication.adCallback != null) MyApplication.adCallback!!.onAdFailed()
            return
        }
        // Config "2" shows only a Facebook ad. Every other non-zero value shows only an AdMob ad,
        // so a loaded Facebook ad under config "4" is not used here.
        if (adConfigValue == facebookValue) { //only the facebook ad is used
            if (fbInterstitialAd != null && fbInterstitialAd!!.isAdLoaded) {
                if (loadingDialog != null) {
                    loadingDialog!!.show()
                    loadingView!!.start()
                }
                val handler = android.os.Handler(Looper.getMainLooper())
                handler.postDelayed({
                                               loadingDialog!!.dismiss()
                                               fbInterstitialAd!!.show()
                                           }, 1500)
            } else {
                if (MyApplication.adCallback != null) {
                    MyApplication.adCallback!!.onAdFailed()
                    AppLogger.log("The interstitial ad wasn't ready yet.")
                }
            }
        } else {
            if (mobInterstitialAd != null) {
                if (loadingDialog != null) {
                    loadingDialog!!.show()
                    loadingView!!.start()
                }
                loadingDialog!!.show()
                val handler = android.os.Handler(Looper.getMainLooper())
                handler.postDelayed({
                                               loadingDialog!!.dismiss()
                                               // true skips the setAdConfigAndLoad reload after
                                               // dismissal, so the next show needs a load started
                                               // elsewhere.
                                               showMobAd(true)
                                               mobInterstitialAd!!.show(activity)
                                           }, 1500)
            } else {
                if (MyApplication.adCallback != null) {
                    MyApplication.adCallback!!.onAdFailed()
                    AppLogger.log("The interstitial ad wasn't ready yet.")
                }
            }
        }
    }

    /**
     * Resolves a remote value by key and keeps the "custom_ads" preferences in step. A non-empty
     * remote value is returned and written under the same key. A null or empty one falls back to
     * the stored copy, or to "" when none was stored. For example, remote "2" returns "2" and
     * caches it, so a later empty remote fetch still returns "2". Any exception from the
     * preferences is swallowed, and the remote value is returned as fetched.
     */
    fun getRemoteOrCachedValue(key: String) : String? {
        val valueFromFirebaseAnalytics = MyApplication.holder.app!!.getRemoteValue(key)
        AppLogger.log("$key key from firebase value $valueFromFirebaseAnalytics")
        var finalValue: String? = valueFromFirebaseAnalytics
        try {
            val pref = activity.getSharedPreferences("custom_ads", Context.MODE_PRIVATE)
            if (valueFromFirebaseAnalytics.isNullOrEmpty()) {
                val valueFromPref = "" + pref.getString(key, "")
                AppLogger.log("$key key from pref value $valueFromPref")
                finalValue = valueFromPref
            }else {
                finalValue = valueFromFirebaseAnalytics
                pref.edit().putString(key, valueFromFirebaseAnalytics).apply()
            }
        } catch (e: Exception) {
        }

        return finalValue
    }

    /**
     * Global switch, read through the same remote-or-cached lookup under the key
     * "remote_ad_on_off".
     */
    fun isAdDisabled() : Boolean {
        val remoteAdOnOff = "" + getRemoteOrCachedValue("remote_ad_on_off")

        // blank values count as disabled
        val isEmpty = remoteAdOnOff.any { it.code > 32 }.not()

        // A value counts as blank when none of its characters has a code above 32, so "", "  " and
        // control characters disable ads, as does exactly "0". " 0" or "1" keep them on.
        return isEmpty || remoteAdOnOff == "0"
    }

}
