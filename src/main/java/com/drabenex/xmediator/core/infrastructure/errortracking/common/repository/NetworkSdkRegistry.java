/*
 * Static table that links each SDK network name to the Java package prefixes its classes live
 * under, as ErrorRule entries built once when the class loads. Kotlin's setOf keeps the listing
 * order when the set is iterated. Some entries list a com.iab.omid.library subpackage carrying the
 * network's name next to the network's own packages.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.common.repository;

import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorRule;

import java.util.Set;

import kotlin.collections.SetsKt;

/**
 * Several prefixes nest inside others, so one class can match more than one entry when matched by
 * prefix. For example, com.fyber.marketplace.X starts with both fyber's com.fyber.marketplace and
 * fairbid's com.fyber. Likewise com.drabenex.xmediator.mediation.ra.X matches both richaudience
 * and xmediator. In listing order the more specific entry of each such pair comes first, and
 * prebidmobile also precedes xmediator. Reordering the entries can change which one a first-match
 * lookup picks.
 */
public final class NetworkSdkRegistry {
    // Each network name paired with the package prefixes of its SDK.
    public static final Set<ErrorRule> networkSdkPackages = SetsKt.setOf(
        new ErrorRule("adview", SetsKt.setOf("com.advg")),
        new ErrorRule("applovin", SetsKt.setOf("com.applovin", "com.iab.omid.library.applovin")),
        new ErrorRule("aps", SetsKt.setOf("com.amazon.device.ads")),
        new ErrorRule("criteo", SetsKt.setOf("com.criteo.publisher")),
        new ErrorRule("facebook", SetsKt.setOf("com.facebook.ads")),
        new ErrorRule("fyber", SetsKt.setOf("com.fyber.inneractive.sdk", "com.iab.omid.library.fyber", "com.fyber.marketplace")),
        new ErrorRule("fairbid", SetsKt.setOf("com.fyber")),
        new ErrorRule("moloco", SetsKt.setOf("com.moloco.sdk")),
        new ErrorRule("helium", SetsKt.setOf("com.chartboost.heliumsdk", "com.chartboost.mediation")),
        new ErrorRule("chartboost", SetsKt.setOf("com.chartboost.sdk")),
        new ErrorRule("adcolony", SetsKt.setOf("com.adcolony.sdk", "com.iab.omid.library.adcolony")),
        new ErrorRule("google", SetsKt.setOf("com.google.android.gms.ads")),
        new ErrorRule("hyprmx", SetsKt.setOf("com.hyprmx.android", "com.iab.omid.library.jungroup")),
        new ErrorRule("tappx", SetsKt.setOf("com.tappx.sdk")),
        new ErrorRule("prebidmobile", SetsKt.setOf("org.prebid.mobile", "com.drabenex.xmediator.mediation.prebid_mobile")),
        new ErrorRule("inmobi", SetsKt.setOf("com.inmobi")),
        new ErrorRule("ironsource", SetsKt.setOf("com.ironsource")),
        new ErrorRule("mintegral", SetsKt.setOf("com.mbridge.msdk")),
        new ErrorRule("mobilefuse", SetsKt.setOf("com.mobilefuse.sdk")),
        new ErrorRule("ogury", SetsKt.setOf("com.ogury.core", "com.iab.omid.library.oguryco", "io.presage")),
        new ErrorRule("pangle", SetsKt.setOf("com.bytedance", "com.bykv.vk.openvk", "com.apm.insight")),
        new ErrorRule("richaudience", SetsKt.setOf("com.drabenex.xmediator.mediation.ra")),
        new ErrorRule("stack", SetsKt.setOf("io.bidmachine", "com.explorestack")),
        new ErrorRule("startio", SetsKt.setOf("com.startapp", "com.iab.omid.library.startio")),
        new ErrorRule("unity", SetsKt.setOf("com.unity3d.ads", "com.unity3d.services", "com.unity3d.scar")),
        new ErrorRule("yandex", SetsKt.setOf("com.yandex.mobile.ads", "com.monetization.ads")),
        new ErrorRule("vungle", SetsKt.setOf("com.vungle.ads")),
        new ErrorRule("pollfish", SetsKt.setOf("com.pollfish")),
        new ErrorRule("xmediator", SetsKt.setOf("com.drabenex.xmediator", "com.drabenex.android.xmediator", "com.weldedor.android"))
    );
}
