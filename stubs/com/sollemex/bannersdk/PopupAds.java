// Stand-in for the maker's popup ad SDK: no ad server is here, so every load reports onFailed to
// the instance's listener (see README, "Stand-ins").
package com.sollemex.bannersdk;

import android.content.Context;

public class PopupAds {
    static final String NO_AD_SERVER = "NO AD SERVER";

    private PopupAdsListener listener;

    public PopupAds(Context context) {
    }

    public interface PopupAdsListener {
        void onSuccess(String strAdsvertisingName);

        void onFailed(String error);

        void onOtherAds(String strAdsvertisingName);

        void onClose();

        void onBannerClick(String strIndex);
    }

    public void setPopupAdsListener(PopupAdsListener popupAdsListener) {
        listener = popupAdsListener;
    }

    public void loadAds(String ads, String deviceId) {
        if (listener != null) listener.onFailed(NO_AD_SERVER);
    }

    /**
     * Shows nothing: no ad is ever loaded.
     */
    public void show() {
    }
}
