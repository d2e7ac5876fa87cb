// Stand-in for the ironSource SDK's static entry class (not the real SDK), demand-only part: no network.
// A load reports, on the main looper, an ad for the instance id asked for (an empty id fails with code
// 204); a show of a loaded ad calls opened, clicked, (rewarded,) closed, and a show with nothing
// loaded calls the show-failed callback (code 400). The bidding data is a token made once per
// process; there is none without a context. Every call is logged to IronSourceLoggerManager.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class IronSource {
    public enum AD_UNIT { BANNER, INTERSTITIAL, REWARDED_VIDEO }

    private static final String biddingToken = UUID.randomUUID().toString();
    private static final Set<String> interstitials = ConcurrentHashMap.newKeySet();
    private static final Set<String> rewardedVideos = ConcurrentHashMap.newKeySet();
    private static final Map<String, ISDemandOnlyBannerLayout> banners = new ConcurrentHashMap<>();
    private static volatile ISDemandOnlyInterstitialListener interstitialListener;
    private static volatile ISDemandOnlyRewardedVideoListener rewardedVideoListener;

    public static void setMediationType(String mediationType) {
        IronSourceLoggerManager.api("setMediationType " + mediationType);
    }

    public static void setUserId(String userId) {
        IronSourceLoggerManager.api("setUserId " + userId);
    }

    public static String getISDemandOnlyBiddingData(Context context) {
        return context == null ? null : biddingToken;
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return interstitials.contains(instanceId);
    }

    public static void loadISDemandOnlyInterstitial(Activity activity, String instanceId) {
        IronSourceLoggerManager.api("loadISDemandOnlyInterstitial " + instanceId);
        post(() -> {
            ISDemandOnlyInterstitialListener listener = interstitialListener;
            if (instanceId == null || instanceId.isEmpty()) {
                listener.onInterstitialAdLoadFailed(instanceId, noFill());
            } else {
                interstitials.add(instanceId);
                listener.onInterstitialAdReady(instanceId);
            }
        });
    }

    public static void showISDemandOnlyInterstitial(String instanceId) {
        IronSourceLoggerManager.api("showISDemandOnlyInterstitial " + instanceId);
        boolean loaded = interstitials.remove(instanceId);
        post(() -> {
            ISDemandOnlyInterstitialListener listener = interstitialListener;
            if (!loaded) {
                listener.onInterstitialAdShowFailed(instanceId, notLoaded(instanceId));
                return;
            }
            listener.onInterstitialAdOpened(instanceId);
            listener.onInterstitialAdClicked(instanceId);
            listener.onInterstitialAdClosed(instanceId);
        });
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return rewardedVideos.contains(instanceId);
    }

    public static void loadISDemandOnlyRewardedVideo(Activity activity, String instanceId) {
        IronSourceLoggerManager.api("loadISDemandOnlyRewardedVideo " + instanceId);
        post(() -> {
            ISDemandOnlyRewardedVideoListener listener = rewardedVideoListener;
            if (instanceId == null || instanceId.isEmpty()) {
                listener.onRewardedVideoAdLoadFailed(instanceId, noFill());
            } else {
                rewardedVideos.add(instanceId);
                listener.onRewardedVideoAdLoadSuccess(instanceId);
            }
        });
    }

    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        IronSourceLoggerManager.api("showISDemandOnlyRewardedVideo " + instanceId);
        boolean loaded = rewardedVideos.remove(instanceId);
        post(() -> {
            ISDemandOnlyRewardedVideoListener listener = rewardedVideoListener;
            if (!loaded) {
                listener.onRewardedVideoAdShowFailed(instanceId, notLoaded(instanceId));
                return;
            }
            listener.onRewardedVideoAdOpened(instanceId);
            listener.onRewardedVideoAdClicked(instanceId);
            listener.onRewardedVideoAdRewarded(instanceId);
            listener.onRewardedVideoAdClosed(instanceId);
        });
    }

    public static ISDemandOnlyBannerLayout createBannerForDemandOnly(Activity activity, ISBannerSize size) {
        return new ISDemandOnlyBannerLayout(activity);
    }

    public static void loadISDemandOnlyBanner(Activity activity, ISDemandOnlyBannerLayout banner, String instanceId) {
        IronSourceLoggerManager.api("loadISDemandOnlyBanner " + instanceId);
        if (banner == null) return;
        banners.put(instanceId, banner);
        banner.load(instanceId);
    }

    public static void destroyISDemandOnlyBanner(String instanceId) {
        ISDemandOnlyBannerLayout banner = banners.remove(instanceId);
        if (banner != null) banner.removeBannerListener();
    }

    private static IronSourceError noFill() {
        return new IronSourceError(204, "No fill for an empty instance id");
    }

    private static IronSourceError notLoaded(String instanceId) {
        return new IronSourceError(400, "No ad loaded for instance " + instanceId);
    }

    private static void post(Runnable callbacks) {
        new Handler(Looper.getMainLooper()).post(callbacks);
    }
}
