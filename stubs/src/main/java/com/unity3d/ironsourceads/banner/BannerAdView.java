// Stand-in for the ironSource Ads SDK's loaded bidding banner (not the real SDK): once attached to a
// window it is shown and clicked once.
package com.unity3d.ironsourceads.banner;

import android.content.Context;
import android.view.View;

import com.unity3d.ironsourceads.AdInfo;

public class BannerAdView extends View {
    private final AdInfo adInfo;
    private BannerAdViewListener listener;
    private boolean shown;

    BannerAdView(Context context, String instanceId) {
        super(context);
        adInfo = new AdInfo(instanceId);
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public void setListener(BannerAdViewListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (shown || listener == null) return;
        shown = true;
        listener.onBannerAdShown(this);
        // This click fires without any user tap; in the real SDK a click needs one.
        listener.onBannerAdClicked(this);
    }
}
