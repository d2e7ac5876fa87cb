// Stand-in for the LevelPlay SDK's banner view (not the real SDK): no network. loadAd() calls back on
// the main looper with a banner for the ad unit asked for, or onAdLoadFailed (code 204) when the ad
// unit id is empty or the ad's eCPM (see LevelPlayAdInfo) is under the bid floor. Once loaded and
// attached to a window it is displayed (with an impression to LevelPlay's impression listeners) and
// clicked once. There is no refresh timer, so pausing or resuming auto-refresh changes nothing; size
// and placement name do not change what is served.
package com.unity3d.mediation.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;

public class LevelPlayBannerAdView extends View {
    private final String adUnitId;
    private final Config config;
    private LevelPlayBannerAdViewListener listener;
    private LevelPlayAdInfo loaded;

    public LevelPlayBannerAdView(Context context, String adUnitId, Config config) {
        super(context);
        this.adUnitId = adUnitId;
        this.config = config;
    }

    public void setBannerListener(LevelPlayBannerAdViewListener listener) {
        this.listener = listener;
    }

    public void resumeAutoRefresh() {
    }

    public void pauseAutoRefresh() {
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            LevelPlayAdInfo info = new LevelPlayAdInfo(adUnitId, "banner");
            if (adUnitId == null || adUnitId.isEmpty() || info.getRevenue() * 1000 < config.bidFloor) {
                listener.onAdLoadFailed(new LevelPlayAdError(204, "No fill for ad unit " + adUnitId));
                return;
            }
            loaded = info;
            listener.onAdLoaded(info);
            showIfAttached();
        });
    }

    public void destroy() {
        listener = null;
        loaded = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        showIfAttached();
    }

    private void showIfAttached() {
        LevelPlayAdInfo info = loaded;
        if (info == null || listener == null || !isAttachedToWindow()) return;
        loaded = null;
        listener.onAdDisplayed(info);
        LevelPlay.impression(info);
        // Every displayed banner is clicked here, unlike the real SDK, which reports a click only
        // when the user taps the banner.
        listener.onAdClicked(info);
    }

    public static class Config {
        final double bidFloor;

        private Config(double bidFloor) {
            this.bidFloor = bidFloor;
        }

        public static class Builder {
            private double bidFloor;

            public Builder setAdSize(LevelPlayAdSize adSize) {
                return this;
            }

            public Builder setBidFloor(double bidFloor) {
                this.bidFloor = bidFloor;
                return this;
            }

            public Builder setPlacementName(String placementName) {
                return this;
            }

            public Config build() {
                return new Config(bidFloor);
            }
        }
    }
}
