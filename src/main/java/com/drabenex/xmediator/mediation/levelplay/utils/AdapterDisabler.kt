/*
 * Maps short network names to LevelPlay adapter class names, then loads each known class by
 * reflection. For each one it swaps the class loader stored in its Class object for an
 * InterceptingClassLoader that refuses that class name. Nothing happens until disableAdapters is
 * called. Each call replaces disabledAdapters before walking it, so the latest set is the one
 * applied. A failure on one adapter is logged, and the rest still go through.
 */
package com.drabenex.xmediator.mediation.levelplay.utils

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.levelplay.debugCategory

/*
Attempting to disable LevelPlay adapters through ClassLoaders.
 */

internal object AdapterDisabler {

    /**
     * Full class names from the latest disableAdapters call; null until the first call.
     */
    private var disabledAdapters: Set<String>? = null
    /**
     * Keys are the short names callers pass in; values are the fully qualified adapter classes
     * they map to.
     */
    private val allLPAdapters = mapOf(
        "applovin" to "com.ironsource.adapters.applovin.AppLovinAdapter",
        "aps" to "com.ironsource.adapters.aps.APSAdapter",
        "bidmachine" to "com.ironsource.adapters.bidmachine.BidMachineAdapter",
        "bigo" to "com.ironsource.adapters.bigo.BigoAdapter",
        "chartboost" to "com.ironsource.adapters.chartboost.ChartboostAdapter",
        "facebook" to "com.ironsource.adapters.facebook.FacebookAdapter",
        "google" to "com.ironsource.adapters.admob.AdMobAdapter",
        "hyprmx" to "com.ironsource.adapters.hyprmx.HyprMXAdapter",
        "inmobi" to "com.ironsource.adapters.inmobi.InMobiAdapter",
        "fyber" to "com.ironsource.adapters.fyber.FyberAdapter",
        "maio" to "com.ironsource.adapters.maio.MaioAdapter",
        "mintegral" to "com.ironsource.adapters.mintegral.MintegralAdapter",
        "mobilefuse" to "com.ironsource.adapters.MobileFuseAdapter",
        "moloco" to "com.ironsource.adapters.moloco.MolocoAdapter",
        "ogury" to "com.ironsource.adapters.ogury.OguryAdapter",
        "pangle" to "com.ironsource.adapters.pangle.PangleAdapter",
        "smaato" to "com.ironsource.adapters.smaato.SmaatoAdapter",
        "superawesome" to "com.ironsource.adapters.superawesome.SuperAwesomeAdapter",
        "unityads" to "com.ironsource.adapters.unityads.UnityAdsAdapter",
        "verve" to "com.ironsource.adapters.verve.VerveAdapter",
        "vkadnetwork" to "com.ironsource.adapters.mytarget.MyTargetAdapter",
        "vungle" to "com.ironsource.adapters.vungle.VungleAdapter",
        "yandex" to "com.ironsource.adapters.yandex.YandexAdapter"
    )

    fun disableAdapters(adaptersDisabled: Set<String>) {
        // Names without a key are dropped, so setOf("google", "foo") leaves only
        // "com.ironsource.adapters.admob.AdMobAdapter".
        disabledAdapters = adaptersDisabled.mapNotNull { allLPAdapters[it] }.toSet()
        applyCustomClassLoaderToSDK()
    }

    private fun applyCustomClassLoaderToSDK() {
        disabledAdapters?.forEach {
            // Catching per class means one failing adapter, such as a ClassNotFoundException from
            // forName, does not stop the others.
            try {
                applyCustomClassloader(it)
            } catch (e: Exception) {
                XMediatorLogger.error(debugCategory) {
                    "Failed to apply Custom ClassLoader for $it ${e.message}"
                }
            }
        }
    }

    private fun applyCustomClassloader(disableClass: String) {
        val adapterClazz: Class<*> = Class.forName(disableClass)
        // adapterClazz.javaClass is java.lang.Class, so this is the loader field inside the Class
        // object itself, not a field of the adapter.
        val clClassField = adapterClazz.javaClass.getDeclaredField("classLoader")
        clClassField.isAccessible = true
        // Returns early when the loader is already an InterceptingClassLoader, so a repeated call
        // does not wrap it a second time.
        if (clClassField[adapterClazz]?.javaClass == InterceptingClassLoader::class.java) return

        val classLoader = ClassLoader.getSystemClassLoader()

        clClassField[adapterClazz] = InterceptingClassLoader(
            classLoader,
            disableClass
        )
        XMediatorLogger.debug(debugCategory) { "Custom ClassLoader set for $disableClass" }
    }
}
