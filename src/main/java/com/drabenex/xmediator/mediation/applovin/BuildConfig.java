package com.drabenex.xmediator.mediation.applovin;

/**
 * The adapter's build constants, as the Android build of its module generates them; the debugging
 * suite reads VERSION_NAME by reflection to report the adapter as integrated.
 */
public final class BuildConfig {
    public static final String VERSION_NAME = "13.3.1.2";
}
