// Stand-in for the AppLovin MAX banner view (not the real SDK): no network. loadAd() hands back, on
// the main looper, an ad for the ad unit (an empty ad unit id gets onAdLoadFailed, code 204); the
// view shows it once it is attached to a window (displayed, then revenue paid) and a click on the
// view is reported as an ad click. The revenue is the same fixed function of the ad unit id as for
// the full-screen ads; extra and local extra parameters change nothing.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

public class MaxAdView extends View {
    private final String adUnitId;
    private final String format;
    private final int widthDp;
    private final int heightDp;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private String placement;
    private volatile MaxFullscreenAd.LoadedAd loaded;
    private volatile boolean destroyed;
    private boolean displayed;

    public MaxAdView(String adUnitId, int widthDp, int heightDp, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
        this.format = heightDp >= 250 ? "MREC" : widthDp >= 728 ? "LEADER" : "BANNER";
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setExtraParameter(String key, String value) {
    }

    public void setLocalExtraParameter(String key, Object value) {
    }

    public void loadAd() {
        postCallbacks(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onAdLoadFailed(adUnitId, new MaxFullscreenAd.AdError(204, "No fill for an empty ad unit id"));
                return;
            }
            loaded = new MaxFullscreenAd.LoadedAd(adUnitId, format);
            loaded.placement = placement;
            displayed = false;
            listener.onAdLoaded(loaded);
            if (isAttachedToWindow()) display();
        });
    }

    public void destroy() {
        destroyed = true;
        loaded = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postCallbacks(this::display);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        MaxFullscreenAd.LoadedAd ad = loaded;
        if (ad != null && displayed) postCallbacks(() -> listener.onAdClicked(ad));
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(Math.round(widthDp * density), Math.round(heightDp * density));
    }

    private void display() {
        MaxFullscreenAd.LoadedAd ad = loaded;
        if (ad == null || displayed) return;
        displayed = true;
        listener.onAdDisplayed(ad);
        if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
    }

    private void postCallbacks(Runnable callbacks) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && listener != null) callbacks.run();
        });
    }
}
