// Stand-in for the AppLovin SDK's zone banner view (not the real SDK): no network. loadNextAd()
// hands back, on the main looper, an ad for the zone (an empty zone id gets failedToReceiveAd(204));
// a click on the view is reported as an ad click once an ad is loaded.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdLoadListener;

public class AppLovinAdView extends View {
    private final String zoneId;
    private final int widthDp;
    private final int heightDp;
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdClickListener clickListener;
    private volatile AppLovinAd ad;
    private volatile boolean destroyed;

    public AppLovinAdView(String zoneId, int widthDp, int heightDp, Context context) {
        super(context);
        this.zoneId = zoneId;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public void setAdLoadListener(AppLovinAdLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setAdClickListener(AppLovinAdClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void loadNextAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || loadListener == null) return;
            if (zoneId == null || zoneId.isEmpty()) {
                loadListener.failedToReceiveAd(204);
                return;
            }
            AppLovinAd loaded = () -> zoneId;
            ad = loaded;
            loadListener.adReceived(loaded);
        });
    }

    public void destroy() {
        destroyed = true;
        ad = null;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        AppLovinAd shown = ad;
        if (shown != null && !destroyed && clickListener != null) clickListener.adClicked(shown);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(Math.round(widthDp * density), Math.round(heightDp * density));
    }
}
