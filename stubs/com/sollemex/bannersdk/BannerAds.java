// Stand-in for the maker's banner SDK: no ad server is here, so every load reports onFailed to
// the listener (see README, "Stand-ins").
package com.sollemex.bannersdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BannerAds extends FrameLayout {
    private boolean debug;
    private BannerAdsListener listener;

    public BannerAds(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface BannerAdsListener {
        void onSuccess(String strAdsvertisingName);

        void onFailed(String error);

        void onOtherAds(String strAdsvertisingName);

        void onBannerClick(String name);
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setBannerAdsListener(BannerAdsListener listener) {
        this.listener = listener;
    }

    public void loadAds(String ads, String deviceId) {
        if (listener != null) listener.onFailed(PopupAds.NO_AD_SERVER);
    }
}
