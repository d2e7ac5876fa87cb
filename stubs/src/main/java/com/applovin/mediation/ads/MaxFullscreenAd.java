// Stand-in for the AppLovin MAX full-screen ads (not the real SDK), the part MaxInterstitialAd and
// MaxRewardedAd share. No network: loadAd() hands back, on the main looper, an ad for the ad unit
// and format asked for (an empty ad unit id gets onAdLoadFailed, code 204); showAd() plays it:
// displayed, revenue paid, clicked, (rewarded,) hidden; with nothing loaded, onAdDisplayFailed (400).
// The revenue is not a market price: it is a fixed function of the ad unit id, 0.001 to 0.010 per
// impression. There are no retries, so extra and local extra parameters change nothing.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

import java.util.UUID;

/**
 * Loads and shows full-screen ads for its subclasses, posting every callback to the main looper
 * and dropping it once the ad is destroyed or while no listener is set. showAd takes the loaded ad
 * before posting, so a second show finds nothing. The onShown hook lets a subclass act between the
 * click and the hide. Unlike the real SDK, which reports a click only when the user taps, each
 * successful show here reports one.
 */
abstract class MaxFullscreenAd {
    private final String adUnitId;
    private final String format;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private volatile LoadedAd loaded;
    private volatile boolean destroyed;

    MaxFullscreenAd(String adUnitId, String format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    void listen(MaxAdListener listener) {
        this.listener = listener;
    }

    void onShown(MaxAd ad) {
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setExtraParameter(String key, String value) {
    }

    public void setLocalExtraParameter(String key, Object value) {
    }

    public boolean isReady() {
        return loaded != null && !destroyed;
    }

    public void loadAd() {
        post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onAdLoadFailed(adUnitId, new AdError(204, "No fill for an empty ad unit id"));
                return;
            }
            loaded = new LoadedAd(adUnitId, format);
            listener.onAdLoaded(loaded);
        });
    }

    public void showAd(Activity activity) {
        showAd(null, activity);
    }

    public void showAd(String placement, Activity activity) {
        LoadedAd ad = loaded;
        loaded = null;
        post(() -> {
            if (ad == null) {
                listener.onAdDisplayFailed(new LoadedAd(adUnitId, format), new AdError(400, "No ad loaded for " + adUnitId));
                return;
            }
            ad.placement = placement;
            listener.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            listener.onAdClicked(ad);
            onShown(ad);
            listener.onAdHidden(ad);
        });
    }

    public void destroy() {
        destroyed = true;
        loaded = null;
    }

    private void post(Runnable callbacks) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && listener != null) callbacks.run();
        });
    }

    static final class LoadedAd implements MaxAd {
        private final String adUnitId;
        private final String format;
        private final String creativeId = UUID.randomUUID().toString();
        String placement;

        LoadedAd(String adUnitId, String format) {
            this.adUnitId = adUnitId;
            this.format = format;
        }

        public double getRevenue() {
            return (1 + Math.floorMod(String.valueOf(adUnitId).hashCode(), 10)) / 1000.0;
        }

        public String getRevenuePrecision() {
            return "estimated";
        }

        public String getCreativeId() {
            return creativeId;
        }

        public String getFormat() {
            return format;
        }

        public String getSize() {
            return null;
        }

        public String getPlacement() {
            return placement;
        }

        public String getNetworkName() {
            return "AppLovin";
        }

        public String getNetworkPlacement() {
            return adUnitId;
        }

        public String getAdReviewCreativeId() {
            return null;
        }

        public String getWaterfall() {
            return null;
        }

        public String getBidInfo() {
            return toString();
        }

        @Override
        public String toString() {
            return "{ adUnitId: " + adUnitId + ", format: " + format + ", revenue: " + getRevenue() + ", creativeId: " + creativeId + " }";
        }
    }

    static final class AdError implements MaxError {
        private final int code;
        private final String message;

        AdError(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public int getMediatedNetworkErrorCode() {
            return 0;
        }

        public String getMediatedNetworkErrorMessage() {
            return null;
        }

        public String getWaterfall() {
            return null;
        }

        public String getErrorInfo() {
            return toString();
        }

        @Override
        public String toString() {
            return "{ code: " + code + ", message: " + message + " }";
        }
    }
}
