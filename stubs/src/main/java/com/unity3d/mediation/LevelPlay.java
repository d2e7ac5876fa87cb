// Stand-in for the LevelPlay SDK's entry class (not the real SDK): init calls its listener back on the
// main looper, success for any app key and onInitFailed for an empty one. Consent, metadata, user id,
// segment, network data and the test suite have nothing to act on here: each call is logged to
// IronSourceLoggerManager. Impression listeners get an impression each time a stand-in ad is displayed.
package com.unity3d.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.unity3d.mediation.impression.LevelPlayImpressionData;
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener;
import com.unity3d.mediation.segment.LevelPlaySegment;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LevelPlay {
    private static final List<LevelPlayImpressionDataListener> impressionListeners = new CopyOnWriteArrayList<>();

    public static void init(Context context, LevelPlayInitRequest request, LevelPlayInitListener listener) {
        IronSourceLoggerManager.api("LevelPlay.init " + request);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (request.appKey == null || request.appKey.isEmpty()) {
                listener.onInitFailed(new LevelPlayInitError("Empty app key"));
            } else {
                listener.onInitSuccess(new LevelPlayConfiguration());
            }
        });
    }

    public static void setDynamicUserId(String userId) {
        IronSourceLoggerManager.api("LevelPlay.setDynamicUserId " + userId);
    }

    public static void setAdaptersDebug(boolean enabled) {
        IronSourceLoggerManager.api("LevelPlay.setAdaptersDebug " + enabled);
    }

    public static void validateIntegration(Context context) {
        IronSourceLoggerManager.api("LevelPlay.validateIntegration");
    }

    public static void launchTestSuite(Context context) {
        IronSourceLoggerManager.api("LevelPlay.launchTestSuite");
    }

    public static void setMetaData(String key, String value) {
        IronSourceLoggerManager.api("LevelPlay.setMetaData " + key + "=" + value);
    }

    public static void setConsent(boolean consent) {
        IronSourceLoggerManager.api("LevelPlay.setConsent " + consent);
    }

    public static void setSegment(LevelPlaySegment segment) {
        IronSourceLoggerManager.api("LevelPlay.setSegment " + segment.getSegmentData());
    }

    public static void setNetworkData(String networkKey, JSONObject data) {
        IronSourceLoggerManager.api("LevelPlay.setNetworkData " + networkKey + " " + data);
    }

    public static void addImpressionDataListener(LevelPlayImpressionDataListener listener) {
        impressionListeners.add(listener);
    }

    public static void removeImpressionDataListener(LevelPlayImpressionDataListener listener) {
        impressionListeners.remove(listener);
    }

    /** Called by the stand-in ad classes only, when an ad is displayed. */
    public static void impression(LevelPlayAdInfo adInfo) {
        LevelPlayImpressionData data = new LevelPlayImpressionData(adInfo.getAuctionId(), adInfo.adFormat, adInfo.getRevenue(), adInfo.getAdNetwork());
        for (LevelPlayImpressionDataListener listener : impressionListeners) listener.onImpressionSuccess(data);
    }
}
