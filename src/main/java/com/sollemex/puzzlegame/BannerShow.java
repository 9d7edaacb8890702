/*
 * Shows banner and full-screen popup ads in an Activity by trying the house ad SDK first and
 * falling back to AdMob. Small banners load into the bannerAds view, and when that SDK reports the
 * error string "ARRAY LIST IS 0" or names admob, an adaptive AdMob banner is built in adViewLayout
 * instead. For popups, loadPopupBanner preloads an AdMob interstitial and installs the routing
 * listener on the shared popupAdstar. showPopupBannerNow then stores a close callback and loads
 * the house popup, whose listener shows it, falls back to the interstitial, or calls the callback
 * directly. All state lives in static fields, so calls from any screen share it, and
 * loadPopupBanner has to run before the show methods.
 */
package com.sollemex.puzzlegame;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.sollemex.bannersdk.BannerAds;
import com.sollemex.bannersdk.PopupAds;
import com.sollemex.puzzlegame.utils.Utils;

public class BannerShow {
    private Context mContext;
    /**
     * House popup shared by loadPopupBanner, getShowPopupAdStar and both show methods; whichever
     * call assigned it last decides which listener its next load reports to.
     */
    public static PopupAds popupAdstar;
    /**
     * AdMob interstitial rebuilt by getShowPopupAdMob on every call and after every close; the
     * house-popup listener shows it as a fallback.
     */
    public static InterstitialAd popupAdMob;

    /**
     * Callback stored by showPopupBannerNow and called whenever a popup attempt ends, whether the
     * ad closed, failed or could not be shown, so the caller can continue.
     */
    private static onAdClosed mOnAdClosed;
    /**
     * Width in dp read by getAdSize; getShowBannerSmall sets it to 0 and getShowBannerSmallSize
     * sets a fixed value, so it holds whichever of them ran last.
     */
    private static int intSize =0;

    /**
     * Adds a new AdMob banner to adViewLayout and loads it, hiding the layout again if the load
     * fails; an exception anywhere in setup ends the method with no banner.
     */
    public static void getShowBannerAdMob(final Activity activity) {
        try {
            final LinearLayout adViewLayout = activity.findViewById(R.id.adViewLayout);
            adViewLayout.setVisibility(View.VISIBLE);
            AdView mAdView = new AdView(activity);
            mAdView.setAdUnitId(activity.getString(R.string.ad_id_banner));
            adViewLayout.addView(mAdView);

            // Requests from the listed test device ids receive AdMob test ads rather than live
            // ones.
            final AdRequest request = new AdRequest.Builder()
                    .addTestDevice("E9E7E3C7743E3578F3EED3F2EEBF7973")
                    .addTestDevice("FCB94131FC0B66F6DB0E4406C4A44F4D")
                    .addTestDevice("E841806D483C5EE2F898E439212CA20C")
                    .build();
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    adViewLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // INVISIBLE keeps the layout's space reserved instead of collapsing it as GONE
                    // would.
                    adViewLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdClicked(){

                }
            });
            // AdMob needs both the ad unit id and the size set before loadAd is called.
            mAdView.setAdSize(getAdSize(activity));
            mAdView.loadAd(request);
        }
        catch (Exception ex){

        }
    }

    /**
     * Converts screen width from pixels to dp unless a fixed width is stored; for example, 1080 px
     * at density 3.0 gives 360, so AdMob returns a 360 dp wide anchored banner and picks its
     * height.
     */
    private static AdSize getAdSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // A preset size of 0 means: use the full screen width in dp
        int size = intSize;
        if(size==0) {
             size = (int) (widthPixels / density);
        }
        Log.e("getAdSize", size+"");

        return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(activity,size);
    }

    public static void getShowBannerFb(final Activity activity) {
    }




    /**
     * Loads a house banner into the bannerAds view and falls back to the AdMob banner on the
     * "ARRAY LIST IS 0" error or when the SDK names admob; resetting intSize to 0 makes that
     * fallback span the full screen width.
     */
    public static void getShowBannerSmall(final Activity activity, final String strAds){
        intSize=0;
        bannerAds    = activity.findViewById(R.id.bannerAds);
        bannerAds.setDebug(false);
        bannerAds.setBannerAdsListener(new BannerAds.BannerAdsListener() {
            @Override
            public void onSuccess(String strAdsvertisingName) {
                bannerAds.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailed(String error) {
                bannerAds.setVisibility(View.INVISIBLE);

                switch (error){
                    case "ARRAY LIST IS 0" :
                        getShowBannerAdMob(activity);
                        break;

                }

            }

            @Override
            public void onOtherAds(String strAdsvertisingName) {
                switch (strAdsvertisingName){
                    case "admob" :
                        getShowBannerAdMob(activity);
                        break;
                    case "facebook" :
                        getShowBannerFb(activity);
                        break;
                }
            }

            @Override
            public void onBannerClick(String name) {

            }
        });
        // The listener is set before loadAds so callbacks from this load reach it; the device id
        // from Utils.getUUID goes with the ad key.
        bannerAds.loadAds(strAds , Utils.getUUID(activity));
    }

    /**
     * Same flow as getShowBannerSmall, but Size becomes the dp width of any AdMob fallback; for
     * example, Size 320 gives a 320 dp adaptive banner whatever the screen width.
     */
    public static void getShowBannerSmallSize(final Activity activity, final String strAds , int Size){
        intSize = Size;
        bannerAds    = activity.findViewById(R.id.bannerAds);
        bannerAds.setDebug(false);
        bannerAds.setBannerAdsListener(new BannerAds.BannerAdsListener() {
            @Override
            public void onSuccess(String strAdsvertisingName) {
                bannerAds.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailed(String error) {
                bannerAds.setVisibility(View.INVISIBLE);

                switch (error){
                    case "ARRAY LIST IS 0" :
                        getShowBannerAdMob(activity);
                        break;

                }

            }

            @Override
            public void onOtherAds(String strAdsvertisingName) {
                switch (strAdsvertisingName){
                    case "admob" :
                        getShowBannerAdMob(activity);
                        break;
                    case "facebook" :
                        getShowBannerFb(activity);
                        break;
                }
            }

            @Override
            public void onBannerClick(String name) {

            }
        });
        bannerAds.loadAds(strAds , Utils.getUUID(activity));
    }
    /**
     * Listeners read the banner through this static field, so a later small-banner call also
     * repoints the listeners installed by earlier calls.
     */
    private static BannerAds bannerAds;

    /**
     * Replaces popupAdstar with a new popup whose listener only builds another popup on close; it
     * calls no loadAds, and it discards the routing listener that loadPopupBanner installed.
     */
    public static void getShowPopupAdStar( final Activity activity) {
        popupAdstar = new PopupAds(activity);

        popupAdstar.setPopupAdsListener(new PopupAds.PopupAdsListener() {
            @Override
            public void onSuccess(String strAdsvertisingName) {
            }

            @Override
            public void onFailed(String error) {

            }

            @Override
            public void onOtherAds(String strs) {
            }

            @Override
            public void onClose() {
                getShowPopupAdStar(  activity);
            }

            @Override
            public void onBannerClick(String strIndex) {
            }
        });

    }

    /**
     * Starts loading a new interstitial into popupAdMob. Failure and close both call mOnAdClosed
     * so the caller goes on, and a close also reloads, because an interstitial can be shown only
     * once.
     */
    public static void getShowPopupAdMob(final Activity activity) {
         final AdRequest request = new AdRequest.Builder().addTestDevice("E9E7E3C7743E3578F3EED3F2EEBF7973")
                .addTestDevice("E841806D483C5EE2F898E439212CA20C")
                .addTestDevice("FCB94131FC0B66F6DB0E4406C4A44F4D")
                .addTestDevice("A824B1852DD38D7B0145475698099EC6")
                .build();
        popupAdMob = new InterstitialAd(activity);
        popupAdMob.setAdUnitId(activity.getString(R.string.ad_id_interstitial));

        popupAdMob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (mOnAdClosed != null) {
                    mOnAdClosed.onAdClosed();
                }
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
                Log.e("popupAdMob","onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                Log.e("popupAdMob","onAdClosed");
                if (mOnAdClosed != null) {
                    mOnAdClosed.onAdClosed();
                }

                // Preload the next interstitial
                getShowPopupAdMob( activity);
            }
        });
        popupAdMob.loadAd(request);
    }

    /**
     * Preloads the AdMob interstitial and gives a new house popup the listener that routes every
     * outcome; later show calls rely on both being in place.
     */
    public static void loadPopupBanner( final Activity activity) {
        getShowPopupAdMob(activity);
        popupAdstar = new PopupAds(activity);

        popupAdstar.setPopupAdsListener(new PopupAds.PopupAdsListener() {
            @Override
            public void onSuccess(String strAdsvertisingName) {
                Log.e("popupAdstar onSuccess",strAdsvertisingName);
                try {
                    popupAdstar.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String error) {
                Log.e("popupAdstar","onFailed : " + error);
                // On "ARRAY LIST IS 0" the preloaded interstitial is shown instead, and if show
                // throws, the callback fires so the caller is not left waiting; any other error
                // calls the callback at once.
                switch (error) {
                    case "ARRAY LIST IS 0":
                        try {
                            popupAdMob.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (mOnAdClosed != null) {
                                mOnAdClosed.onAdClosed();
                            }
                        }
                        break;
                    default:
                        if (mOnAdClosed != null) {
                            mOnAdClosed.onAdClosed();
                        }
                        break;
                }
            }

            @Override
            public void onOtherAds(String strAdsvertisingName) {
                Log.e("onOtherAds","strAdsvertisingName: " + strAdsvertisingName);
                // Both admob and facebook fall back to the AdMob interstitial, but only once it
                // has finished loading; otherwise the callback fires at once, and other names do
                // nothing.
                switch (strAdsvertisingName) {
                    case "admob":
                    case "facebook":
                        if (popupAdMob.isLoaded()) {
                            popupAdMob.show();
                        } else {
                            if (mOnAdClosed != null) {
                                mOnAdClosed.onAdClosed();
                            }
                        }

                        break;
                }
            }

            @Override
            public void onClose() {

                // Closing the house popup lets the caller continue; unlike the AdMob close path,
                // nothing is reloaded here.
                if (mOnAdClosed != null) {
                    mOnAdClosed.onAdClosed();
                }
            }

            @Override
            public void onBannerClick(String strIndex) {
            }
        });

    }


    /**
     * Loads a popup for url without changing mOnAdClosed, so callbacks still reach whatever
     * listener an earlier showPopupBannerNow stored.
     */
    public static void showPopupBanner( final Activity activity , String url) {

        // Loads on the popup that loadPopupBanner set up with its listener.
        if (popupAdstar == null) popupAdstar = new PopupAds(activity);
        popupAdstar.loadAds(url, Utils.getUUID(activity));


    }

    public static void onDestroy() {
    }

    /**
     * With house ads available, onSuccess shows the popup and its onClose calls onAdClosed; on
     * "ARRAY LIST IS 0", the interstitial shows and its own close calls it.
     */
    public static void showPopupBannerNow(Activity activity , String ads , onAdClosed onAdClosed){
        // Set before loading, so every callback triggered by this load reaches this listener. The
        // load runs on the popup that loadPopupBanner set up with its listener.
        mOnAdClosed = onAdClosed;
        if (popupAdstar == null) popupAdstar = new PopupAds(activity);
        popupAdstar.loadAds(ads, Utils.getUUID(activity));
    }

    /**
     * Callback the caller passes to learn when popup handling has finished, reached from the
     * close, failure and no-ad paths alike.
     */
    public interface onAdClosed {
        void onAdClosed();
    }
}
