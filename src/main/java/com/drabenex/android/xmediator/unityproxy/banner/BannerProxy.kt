/*
 * Lets callers control banners by string id instead of holding the objects. Either create overload
 * builds a Banner, forwards its setup arguments, stores it under a new random UUID and returns
 * that id. Every later call looks the id up and forwards to that banner. A banner needs create
 * first, and destroy ends its use.
 */
package com.drabenex.android.xmediator.unityproxy.banner

import android.app.Activity

import com.drabenex.android.xmediator.unityproxy.dto.CustomPropertiesDto

import java.util.UUID

object BannerProxy {

    /**
     * The default factory builds a new Banner on each call, so two ids never point at the same
     * object.
     */
    private var createBanner: () -> Banner = { Banner() }

    /**
     * Maps each instance id to its banner. An entry exists from create until destroy.
     */
    private val banners: MutableMap<String, Banner> = mutableMapOf()

    @JvmStatic
    fun create(
            activity: Activity,
            placementId: String,
            size: Int,
            position: Int,
            test: Boolean,
            verbose: Boolean,
            listener: UnityBannerListener
    ): String {
        return createBanner().let { banner ->
            banner.create(activity, placementId, size, position, test, verbose, listener)

            // The id is made only after banner.create returns. If that call throws, nothing is
            // stored and no id is returned.
            val instanceId = UUID.randomUUID().toString()

            banners[instanceId] = banner

            instanceId
        }
    }

    @JvmStatic
    fun create(
            activity: Activity,
            placementId: String,
            size: Int,
            x: Int,
            y: Int,
            test: Boolean,
            verbose: Boolean,
            listener: UnityBannerListener
    ): String {
        return createBanner().let { banner ->
            banner.create(activity, placementId, size, x, y, test, verbose, listener)

            val instanceId = UUID.randomUUID().toString()

            banners[instanceId] = banner

            instanceId
        }
    }

    @JvmStatic
    fun load(instanceId: String, customProperties: CustomPropertiesDto?) {
        // An unknown or already destroyed id gives null here, so the call does nothing, as in
        // every forwarding method below.
        val banner = banners[instanceId]
        banner?.load(customProperties)
    }

    @JvmStatic
    fun setPosition(instanceId: String, x: Int, y: Int) {
        val banner = banners[instanceId]
        banner?.setPosition(x, y)
    }

    @JvmStatic
    fun setAdSpace(instanceId: String, adSpace: String?) {
        val banner = banners[instanceId]
        banner?.setAdSpace(adSpace)
    }

    @JvmStatic
    fun show(instanceId: String) {
        val banner = banners[instanceId]
        banner?.show()
    }

    @JvmStatic
    fun show(instanceId: String, position: Int) {
        val banner = banners[instanceId]
        banner?.show(position)
    }

    @JvmStatic
    fun show(instanceId: String, x: Int, y: Int) {
        val banner = banners[instanceId]
        banner?.show(x, y)
    }

    @JvmStatic
    fun hide(instanceId: String) {
        val banner = banners[instanceId]
        banner?.hide()
    }

    @JvmStatic
    fun destroy(instanceId: String) {
        // The entry is removed before destroy runs. Any later call with this id, including a
        // second destroy, finds nothing and does nothing.
        val banner = banners.remove(instanceId)

        banner?.destroy()
    }
}
