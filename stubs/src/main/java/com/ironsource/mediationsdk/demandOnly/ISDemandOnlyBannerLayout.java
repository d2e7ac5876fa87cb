// Stand-in for the ironSource SDK's demand-only banner view (not the real SDK): no network. A load
// reports, on the main looper, a banner for the instance id asked for (an empty id gets
// onBannerAdLoadFailed, code 204); once loaded and attached to a window it is shown and clicked once.
package com.ironsource.mediationsdk.demandOnly;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ironsource.mediationsdk.logger.IronSourceError;

public class ISDemandOnlyBannerLayout extends View {
    private ISDemandOnlyBannerListener listener;
    private String loadedInstanceId;

    public ISDemandOnlyBannerLayout(Context context) {
        super(context);
    }

    public void setBannerDemandOnlyListener(ISDemandOnlyBannerListener listener) {
        this.listener = listener;
    }

    public void removeBannerListener() {
        listener = null;
    }

    /** Called by the stand-in IronSource only. */
    public void load(String instanceId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (instanceId == null || instanceId.isEmpty()) {
                listener.onBannerAdLoadFailed(instanceId, new IronSourceError(204, "No fill for an empty instance id"));
                return;
            }
            loadedInstanceId = instanceId;
            listener.onBannerAdLoaded(instanceId);
            showIfAttached();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        showIfAttached();
    }

    private void showIfAttached() {
        String instanceId = loadedInstanceId;
        if (instanceId == null || listener == null || !isAttachedToWindow()) return;
        loadedInstanceId = null;
        listener.onBannerAdShown(instanceId);
        listener.onBannerAdClicked(instanceId);
    }
}
