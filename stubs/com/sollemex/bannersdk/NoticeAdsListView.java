// Stand-in for the maker's notice list: no ad server is here, so every load reports onFailed to
// the listener (see README, "Stand-ins").
package com.sollemex.bannersdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NoticeAdsListView extends ListView {
    private NoticeAdsListViewListener listener;

    public NoticeAdsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface NoticeAdsListViewListener {
        void onSuccess(String s);

        void onFailed(String s);

        void onNoticeClick(String s);
    }

    public void setNoticeAdsListener(NoticeAdsListViewListener listener) {
        this.listener = listener;
    }

    public void loadAds(String deviceId) {
        if (listener != null) listener.onFailed(PopupAds.NO_AD_SERVER);
    }
}
