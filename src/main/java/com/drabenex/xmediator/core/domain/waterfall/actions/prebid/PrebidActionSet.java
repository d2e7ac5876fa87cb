/*
 * Groups the two prebid actions made for one placement and request: the constructor builds a
 * PrebidRequestAction fed by the client bidder and consent snapshots, and a PrebidLoader fed by
 * the server bidder. Both actions share the same network cache, time provider, application,
 * request id and activity provider. All fields are public, final and set once in the constructor,
 * so callers read the actions directly.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid;

import android.app.Application;

import com.drabenex.xmediator.core.domain.consent.ConsentSnapshotProvider;
import com.drabenex.xmediator.core.domain.core.TimeProvider2;
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkCache;
import com.drabenex.xmediator.core.domain.prebid.ClientPrebidBidder;
import com.drabenex.xmediator.core.domain.prebid.ServerPrebidBidder;
import com.weldedor.android.xmediator.core.domain.context.ActivityProvider;

public final class PrebidActionSet {
    /**
     * Built around the server bidder; the server bidder itself is not kept as a field.
     */
    public final PrebidLoader fetchAction;
    public final String placementId;
    public final PrebidRequestAction requestAction;
    /**
     * Same client bidder instance that the request action receives.
     */
    public final ClientPrebidBidder prebid;
    public final TimeProvider2 instance;
    public final String requestId;

    /**
     * The consent snapshot provider reaches only the request action and is not stored here.
     */
    public PrebidActionSet(
            final String placementId,
            final ClientPrebidBidder clientPrebidBidder,
            final ServerPrebidBidder serverPrebidBidder,
            final MediationNetworkCache mediationNetworkCache,
            final ConsentSnapshotProvider consentSnapshotProvider,
            final TimeProvider2 timeProvider2,
            final Application application,
            final String requestId,
            final ActivityProvider activityProvider) {
        this.placementId = placementId;
        this.prebid = clientPrebidBidder;
        this.instance = timeProvider2;
        this.requestId = requestId;
        this.requestAction = new PrebidRequestAction(
                placementId,
                mediationNetworkCache,
                clientPrebidBidder,
                consentSnapshotProvider,
                timeProvider2,
                application,
                requestId,
                activityProvider);
        // The loader gets no placement id; only the request action is tied to it.
        this.fetchAction = new PrebidLoader(
                mediationNetworkCache,
                timeProvider2,
                application,
                requestId,
                serverPrebidBidder,
                activityProvider);
    }
}
