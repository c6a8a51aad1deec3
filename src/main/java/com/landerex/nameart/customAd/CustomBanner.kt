/*
 * Shows one ad inside this frame, with the format and the fallback chosen by remote config values.
 * configure stores the remote key names and calls loadBanner. loadBanner reads the value under
 * bannerKey, may draw a padded, coloured border with an "Ads Loading..." text, and then hands off
 * to one of four loaders: AdMob banner, AdMob native, Facebook banner or Facebook native. Each
 * loader gets its unit ID through getRemoteValue, and its failure callback may switch to the other
 * network when the format value asks for it. Loaded native ads are kept in companion fields, so
 * every CustomBanner in the process shares them.
 */
package com.landerex.nameart.customAd

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoController

import ads.interstitial.AdManager
import ads.interstitial.AppLogger

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdOptionsView
import com.facebook.ads.AdView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAdView
import com.landerex.nameart.piclab.MyApplication
import com.yourname.pub.camera.R

import java.util.ArrayList

class CustomBanner : FrameLayout {

    /**
     * State shared by all instances: the banner width, computed once, and native ads waiting to be
     * shown, so one CustomBanner can show an ad that another one loaded.
     */
    companion object {
        private var adWidth = 0
        private var admobNativeAd: com.google.android.gms.ads.nativead.NativeAd? = null
        private var fbNativeAd: NativeAd? = null
    }

    /**
     * Cast from the constructor context and replaced in configure. It is used for display metrics,
     * inflation, SharedPreferences and building the ads.
     */
    private var activity:Activity
    /**
     * These hold the names of remote values, not ad IDs: the value under bannerKey picks the
     * format, and the other keys lead to unit IDs through getRemoteValue. The !! uses below need
     * the relevant key set by configure before any loader runs.
     */
    private var bannerKey:String? = null
    private var admobBannerKey:String? = null
    private var admobNativeKey:String? = null
    private var fbBannerKey:String? = null
    private var fbNativeKey:String? = null
    private var loadingText: TextView? = null
    /**
     * Set true only by the native-ad load callbacks; the banner paths never change it.
     */
    private var adLoaded = false
    fun isAdLoaded(): Boolean {
        return adLoaded
    }
    fun setAdLoaded(adLoaded: Boolean) {
        this.adLoaded = adLoaded
    }
    fun getTextView(): TextView? {
        return loadingText
    }
    fun setTextView(textView: TextView?) {
        loadingText = textView
    }
    /**
     * The cast throws ClassCastException unless the view is created with an Activity context, such
     * as when it is inflated from an activity layout.
     */
    constructor(context: Context) : super(context) {
        this.activity=context as Activity
    }
    constructor(context: Context, attrs : AttributeSet?) : super(context, attrs) {
        this.activity=context as Activity
    }

    /**
     * Must be called once the view has layout params, because loadBanner writes into
     * this.layoutParams. Calling it again starts another load with the new keys.
     */
    fun configure(activity: Activity, bannerKey:String?, admobBannerKey:String?, admobNativeKey:String?, fbBannerKey:String?, fbNativeKey: String?){
        this.activity=activity
        this.bannerKey=bannerKey
        this.admobBannerKey=admobBannerKey
        this.admobNativeKey=admobNativeKey
        this.fbBannerKey=fbBannerKey
        this.fbNativeKey=fbNativeKey
        loadBanner()
    }

    /**
     * The width is computed once and cached in the companion, so later calls and other instances
     * skip the metrics lookup. Only the anchored size for the current orientation is worked out on
     * each call.
     */
    private fun getAdSize(): AdSize {
        if(adWidth==0) {
            val display = activity.windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)

            val widthPixels = outMetrics.widthPixels.toFloat()

            val density = outMetrics.density

            // Pixels divided by density gives the width in dp; for example, 1080 px at density 3.0
            // gives 360.
            adWidth = (widthPixels / density).toInt()

            // Reduces the width by whatever dpToPx returns for 2.
            adWidth -= AdManager.stateHolder.dpToPx(activity, 2f)
        }
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
    }

    private var loading = false
    /**
     * Builds an AdMob AdView at the adaptive size and loads it. The view is added to this frame
     * only on success, where it replaces the loading text. On failure, format value "5" falls back
     * to the Facebook banner, while value "1" just stops.
     */
    private fun loadAdmobBanner(){

        if (isAdDisabled()) return

        try {
            val key: String

            // Test mode uses a fixed unit ID instead of the remote one.
            if(AdManager.stateHolder.isTestMode())
                key = "ca-app-pub-3940256099942544/6300978111"
            else
                key = getRemoteValue(admobBannerKey!!)

            val adView = com.google.android.gms.ads.AdView(activity)
            adView.setAdListener(object : com.google.android.gms.ads.AdListener() {
                override fun onAdClicked() {
                    super.onAdClicked()
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)

                    loading = false

                    if (getRemoteValue(bannerKey!!) == "5") {
                        loadFbBanner()
                    }
                }

                override fun onAdLoaded() {
                    removeView(loadingText)
                    addView(adView)
                }
            })
            adView.setAdSize(getAdSize());

            // An empty remote value leaves adUnitId unset.
            if (key.isNotEmpty())
                adView.adUnitId = key



            // The request is sent only when AppLogger.logger reports enabled, the same gate that
            // loadBanner checks first.
            if (AppLogger.logger.isEnabled())
                adView.loadAd(AdManager().buildRequest())
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    lateinit var nativeView: View

    /**
     * Replaces this frame's children with a 284 dp container holding the loading text. It then
     * either shows a native ad cached in the companion or requests a new one into that container.
     */
    private fun loadAdmobNative(){
        if (isAdDisabled()) return

        val key: String

        if(AdManager.stateHolder.isTestMode())
            key = "ca-app-pub-3940256099942544/2247696110"
        else
         key = getRemoteValue(admobNativeKey!!)

        val layout = FrameLayout(activity)
        layout.layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            AdManager.stateHolder.dpToPx(activity, 284f)
        )


        try {
            // The loading text is already a child of this frame from loadBanner, and a view can
            // have only one parent, so removeAllViews detaches it before it moves into the new
            // container.
            removeAllViews()
            loadingText?.let { layout.addView(it) }
            addView(layout)
        } catch (e: Exception) {
        }

        if (admobNativeAd == null) {
            requestAdmobNativeAd(layout, key)
        } else {
            showAdmobNativeView(layout)
        }
    }

    /**
     * Facebook version of loadAdmobBanner, using a fixed height-50 banner size. On error, format
     * value "6" falls back to the AdMob banner. So values 5 and 6 try both networks in opposite
     * orders and stop after the second failure.
     */
    private fun loadFbBanner(){

        if (isAdDisabled()) return

        try {
            val key: String

            if(AdManager.stateHolder.isTestMode())
                key = "YOUR_PLACEMENT_ID"
            else
                key = getRemoteValue(fbBannerKey!!)

            Log.d("TagFBBanner","Id->$key")
            val adView = AdView(
                activity,
                key,
                com.facebook.ads.AdSize.BANNER_HEIGHT_50
            )
            val adListener: AdListener = object : AdListener {
                override fun onError(ad: Ad?, e: AdError?) {
                    loading = false

                    val banner = getRemoteValue(bannerKey!!)
                    if (banner == "6") {
                        loadAdmobBanner()
                    }
                    Log.d("TagFBBanner","onError->"+e!!.errorMessage)

                }

                // On success the loading text is swapped for the banner view.
                override fun onAdLoaded(ad: Ad?) {
                    loading = false

                    removeView(loadingText)
                    addView(adView)
                }

                override fun onAdClicked(
                    ad: Ad?
                ) {
                }

                override fun onLoggingImpression(ad: Ad?) {
                    loading = false
                }

            };

            // Request an ad
            val loadAdConfig: AdView.AdViewLoadConfig =
                adView.buildLoadAdConfig().withAdListener(adListener).build()
            adView.loadAd(loadAdConfig)
        }
        catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Same container setup as loadAdmobNative, but for the Facebook native ad, reusing fbNativeAd
     * when one is cached.
     */
    private fun loadFbNative(){

        if (isAdDisabled()) return

        val key: String

        if(AdManager.stateHolder.isTestMode())
            key = "YOUR_PLACEMENT_ID"
        else
            key = getRemoteValue(fbNativeKey!!)

        val layout = FrameLayout(activity)
        layout.layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            AdManager.stateHolder.dpToPx(activity, 284f)
        )


        removeAllViews()
        loadingText?.let { layout.addView(it) }
        addView(layout)

        if (fbNativeAd == null) {
            requestFbNativeAd(layout, key)
        } else {
            showFbNativeView(layout)
        }
    }

    /**
     * The loaded ad is stored in the companion before it is shown, so with a null layout it stays
     * cached for a later instance. The cache is cleared on impression, so the next loadAdmobNative
     * requests a fresh ad rather than showing one that was already counted.
     */
    private fun requestAdmobNativeAd(layout:FrameLayout?,key: String){
        if (admobNativeAd == null) {
            val adLoader = AdLoader.Builder(activity,key)
                .forNativeAd { nativeAd ->
                    Log.d("TagFBAD", "Admob Loaded")
                    adLoaded=true
                    admobNativeAd = nativeAd
                    if(layout!=null){
                        showAdmobNativeView(layout)
                        loading=false
                    }
                }
                .withAdListener(object : com.google.android.gms.ads.AdListener() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        super.onAdFailedToLoad(loadAdError)
                        Log.d("TagFBAD", "Admob onAdFailedToLoad")
                        loading=false
                        // Value "7" clears the container, which also drops the loading text, and
                        // falls back to the Facebook native ad; value "2" just stops.
                        if (bannerKey != null && bannerKey!!.length > 0) {
                            if (getRemoteValue(bannerKey!!) == "7") {
                                layout!!.removeAllViews()
                                loadFbNative()
                            }
                        }
                    }

                    override fun onAdImpression() {
                        super.onAdImpression()
                        Log.d("TagFBAD", "onAdImpression")
                        admobNativeAd=null
                        loading=false
                    }
                })
                .build()
            if (AppLogger.logger.isEnabled())
                adLoader.loadAd(AdManager().buildRequest())
        } else {
            // Reached only when a cached ad exists; it then shows the ad directly in this frame
            // instead of in a container.
            showAdmobNativeView(this)
        }
    }

    /**
     * Inflates a new NativeAdView on each show and keeps it in nativeView so getView can hand it
     * out. Clearing the layout first removes the loading text.
     */
    private fun showAdmobNativeView(layout:FrameLayout){
        nativeView =
            activity.layoutInflater.inflate(R.layout.native_ad_container_layout, null) as NativeAdView
        populateAdmobView(nativeView as NativeAdView, admobNativeAd)
        layout.removeAllViews()
        Log.d("TagFBAD", "AdmobNativeAdView")
        layout.addView(nativeView)
    }

    /**
     * The NativeAd is stored in the companion before loading, so fbNativeAd is non-null while a
     * request is pending; onError clears it so a later call can try again. Unlike the AdMob path,
     * nothing clears it on impression, so later instances reuse a loaded ad.
     */
    private fun requestFbNativeAd(layout:FrameLayout?,key: String?){
        if (fbNativeAd == null) {
            fbNativeAd = NativeAd(activity, key)
            val loadAdConfig =
                fbNativeAd!!.buildLoadAdConfig()
                    .withAdListener(object : NativeAdListener {
                        override fun onMediaDownloaded(ad: Ad) {
                            Log.d("TagFBAD", "onMediaDownloaded")
                        }

                        override fun onError(ad: Ad?, adError: AdError?) {
                            fbNativeAd = null
                            // Value "8" falls back to the AdMob native ad. With value "4", a
                            // failure leaves the loading text in place.
                            if (getRemoteValue(bannerKey!!) == "8") {
                                loading=false
                                layout!!.removeAllViews()
                                loadAdmobNative()
                            }
                        }

                        override fun onAdLoaded(ad: Ad) {
                            adLoaded=true
                            Log.d("TagFBAD", "onAdLoaded->")
                            if(layout!=null){
                                showFbNativeView(layout)
                                loading=false
                            }
                        }

                        override fun onAdClicked(ad: Ad) {}
                        override fun onLoggingImpression(ad: Ad) {
                            Log.d("TagFBAD", "onLoggingImpression->")
                        }
                    })
                    .build()
            fbNativeAd!!.loadAd(loadAdConfig)
        } else {
            showFbNativeView(this)
        }
    }

    private fun showFbNativeView(layout:FrameLayout){
        Log.d("TagFBAD", "getFbNativeAdView")
        nativeView = activity.layoutInflater
            .inflate(R.layout.fb_native_ad_container_layout, null) as NativeAdLayout
        // populateFbView first unregisters the ad from any earlier view, so the same cached ad can
        // move into this new layout.
        populateFbView(nativeView as NativeAdLayout, fbNativeAd)
        layout.removeAllViews()
        layout.addView(nativeView)
    }

    /**
     * Detaches the last inflated native view so the caller can add it to another parent. It throws
     * UninitializedPropertyAccessException if no native ad has been shown yet.
     */
    fun getView() : View{
        if (nativeView.parent != null) {
            (nativeView.parent as ViewGroup).removeView(nativeView)
        }
        return nativeView
    }

    /**
     * Reads a remote config value and copies it into the "custom_ads" SharedPreferences. A
     * non-empty value is saved; an empty one is replaced by the last saved value for that key, or
     * by "" if none was saved. The leading ""+ turns the result into a String.
     */
    private fun getRemoteValue(key:String)  : String{
        var bannerValue = ""+MyApplication.getInstance()!!.getRemoteValue(key)
        val sp = activity.getSharedPreferences("custom_ads", Context.MODE_PRIVATE)

        if(bannerValue.isEmpty()){
            bannerValue = sp.getString(key,"")+""
        }
        else{
            sp.edit().putString(key,bannerValue).apply()
        }
        AppLogger.logger.log("$key banner value $bannerValue")
        return bannerValue
    }

    /**
     * Does nothing unless AppLogger.logger is enabled and ads are on. Format values: "0" none,
     * "1"/"5" AdMob banner, "2"/"7" AdMob native, "3"/"6" Facebook banner, "4"/"8" Facebook
     * native. Values 5 to 8 also turn on the cross-network fallbacks in the failure callbacks, and
     * any other value loads nothing.
     */
    fun loadBanner(){

        if(!AppLogger.logger.isEnabled()) return

        if (isAdDisabled()) return

        val banner = getRemoteValue(bannerKey!!)

        val border = ""+getRemoteValue("remote_show_banner_border")

        // The border block runs only for a non-"0" format and a remote_show_banner_border value
        // that is neither empty nor "0".
        if (!banner.equals("0") && border.length > 0 && !border.equals("0")) {
            try {
                // Padding is remote_show_banner_dp_size dp on each side, or 2 dp when that value
                // is empty. In the empty case px stays 0, so the height below adds no border
                // space. Integer.parseInt throws on non-numeric text, and the catch then skips the
                // rest of the block.
                var mbpx = ""+getRemoteValue("remote_show_banner_dp_size")
                var px=0
                if(mbpx.length>0) {
                    px = Integer.parseInt(mbpx)
                    val dpPixel = AdManager.stateHolder.dpToPx(activity, px.toFloat())
                    setPadding(dpPixel, dpPixel, dpPixel, dpPixel)
                }
                else{
                    val dpPixel = AdManager.stateHolder.dpToPx(activity, 2f)
                    setPadding(dpPixel, dpPixel, dpPixel, dpPixel)
                }
                // this.layoutParams must already be set by the parent; if it is null, the access
                // throws and the catch skips the loading text and the colour.
                val params = this.layoutParams
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                // Native formats get 284 plus 2*px dp, and banner formats get the adaptive height
                // plus 2*px dp. For example, size "4", format "1" and a banner height of 50 give
                // dpToPx of 58.
                params.height = if (banner.equals("4") || banner.equals("2") || banner.equals("7") || banner.equals("8")) AdManager.stateHolder.dpToPx(activity,284f+px+px) else AdManager.stateHolder.dpToPx(activity, getAdSize().height.toFloat()+px+px)

                loadingText= TextView(activity)
                loadingText!!.setLayoutParams(
                    LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                )
                loadingText!!.text = "Ads Loading..."
                loadingText!!.visibility = VISIBLE
                loadingText!!.gravity= Gravity.CENTER
                loadingText!!.setTextColor(Color.BLACK)
                addView(loadingText!!)

                this.layoutParams = params

                // The colour string goes to Color.parseColor, which accepts forms such as
                // "#RRGGBB" and throws on anything else; an empty value gives white instead. The
                // loading text has already been added by the time this can throw.
                mbpx = ""+getRemoteValue("remote_show_banner_border_color")
                var cr = false
                if(mbpx.length>0) {
                   cr=true
                }

                if(cr) {
                    setBackgroundColor(Color.parseColor(mbpx))
                }
                else{
                    setBackgroundColor(Color.WHITE)
                }

            }
            catch(e: Exception) {
                e.printStackTrace()
            }
        }

        when (banner) {
            "0" -> {}
            "1", "5" -> loadAdmobBanner()
            "2", "7" -> loadAdmobNative()
            "3", "6" -> loadFbBanner()
            "4", "8" -> loadFbNative()
        }
    }

    /**
     * Ads count as off when remote_ad_on_off is blank after trimming spaces and control
     * characters, or is exactly "0". Any other value, including "1" or " 0", counts as on.
     */
    fun isAdDisabled(): Boolean {
        val adOnOff = ""+getRemoteValue("remote_ad_on_off")
        return adOnOff.trim { it <= ' ' }.isEmpty() || adOnOff.equals("0")
    }

    /**
     * Empty subclass: passing it satisfies setVideoLifecycleCallbacks without reacting to any
     * video event.
     */
    class VideoEventListener : VideoController.VideoLifecycleCallbacks()

    /**
     * Finds the asset views by ID in the inflated layout, fills them, and calls setNativeAd last
     * so the ad is registered with the filled view. A missing body or call to action hides its
     * view but keeps its space, while a missing icon is removed from the layout with GONE. A null
     * ad or null media content throws inside the try and leaves the view unfilled.
     */
    private fun populateAdmobView(adView: NativeAdView, nativeAd: com.google.android.gms.ads.nativead.NativeAd?) {
        try {
            adView.headlineView = adView.findViewById(R.id.ad_headline)
            adView.bodyView = adView.findViewById(R.id.ad_body)
            adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
            adView.iconView = adView.findViewById(R.id.ad_app_icon)
            val mediaView: MediaView = adView.findViewById(R.id.ad_media)
            adView.mediaView = mediaView
            (adView.headlineView as TextView).setText(nativeAd!!.headline)
            adView.mediaView!!.setMediaContent(nativeAd.mediaContent!!)
            if (nativeAd.body == null) {
                adView.bodyView!!.visibility = INVISIBLE
            } else {
                adView.bodyView!!.visibility = VISIBLE
                (adView.bodyView as TextView).setText(nativeAd.body)
            }
            if (nativeAd.callToAction == null) {
                adView.callToActionView!!.visibility = INVISIBLE
            } else {
                adView.callToActionView!!.visibility = VISIBLE
                (adView.callToActionView as Button).setText(nativeAd.callToAction)
            }
            if (nativeAd.icon == null) {
                adView.iconView!!.visibility = GONE
            } else {
                (adView.iconView as ImageView).setImageDrawable(nativeAd.icon!!.drawable)
                adView.iconView!!.visibility = VISIBLE
            }
            val vc = nativeAd.mediaContent!!.videoController
            if (vc.hasVideoContent()) {
                vc.setVideoLifecycleCallbacks(VideoEventListener())
            }
            adView.setNativeAd(nativeAd)
        }
        catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * The AdOptionsView goes first in ad_choices_container after the container is cleared, so
     * repeated calls don't pile up options views. Only the title and the call-to-action button are
     * registered as clickable; the media and icon views are passed to registerViewForInteraction
     * separately.
     */
    private fun populateFbView(adView: NativeAdLayout, nativeAd: NativeAd?) {
        try {
            // Unregister last ad
            nativeAd!!.unregisterView()
            val nativeAdContainer = adView.findViewById<LinearLayout>(R.id.ad_choices_container);
            // Add the AdOptionsView

            val adOptionsView = AdOptionsView(activity, nativeAd, adView);
            nativeAdContainer.removeAllViews();
            nativeAdContainer.addView(adOptionsView, 0);

            // Create native UI using the ad metadata.
            val nativeAdIcon: com.facebook.ads.MediaView = adView.findViewById(R.id.native_ad_icon)
            val nativeAdTitle: TextView = adView.findViewById(R.id.native_ad_title)
            val sponsoredLabel: TextView = adView.findViewById(R.id.native_ad_sponsored_label)
            val nativeAdSocialContext: TextView = adView.findViewById(R.id.native_ad_social_context)
            val nativeAdMedia: com.facebook.ads.MediaView = adView.findViewById(R.id.ad_media)
            val nativeAdCallToAction: Button = adView.findViewById(R.id.native_ad_call_to_action)

            // Set the Text.
            nativeAdCallToAction.text = nativeAd.getAdCallToAction();
            nativeAdCallToAction.visibility =
                if (nativeAd.hasCallToAction()) VISIBLE else INVISIBLE;
            nativeAdTitle.text = nativeAd.getAdvertiserName();
            nativeAdSocialContext.text = nativeAd.getAdSocialContext();
            sponsoredLabel.text = nativeAd.getSponsoredTranslation();
            // Register the Title and CTA button to listen for clicks.
            val clickableViews: MutableList<View> = ArrayList<View>()
            clickableViews.add(nativeAdTitle)
            clickableViews.add(nativeAdCallToAction)
            nativeAd.registerViewForInteraction(
                adView, nativeAdMedia, nativeAdIcon, clickableViews)
        }
        catch (e: Exception){
            e.printStackTrace()
        }
    }

}
