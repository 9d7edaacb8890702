// Stand-in for the maker's notice bar: no ad server is here, so every load reports onFailed to
// the listener (see README, "Stand-ins").
package com.sollemex.bannersdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class NoticeAds extends TextView {
    private NoticeAdsListener listener;

    public NoticeAds(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface NoticeAdsListener {
        void onSuccess(String strJson);

        void onFailed(String strErrorMessage);

        void onClose();

        void onBannerClick(String strJson);
    }

    public void setNoticeAdsListener(NoticeAdsListener listener) {
        this.listener = listener;
    }

    public void loadAds(String deviceId) {
        if (listener != null) listener.onFailed(PopupAds.NO_AD_SERVER);
    }
}
