/*
 * Lets data binding, or a network name, feed a URL into RemoteImageView.setImageUrl.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.view

import androidx.databinding.BindingAdapter
import com.drabenex.xmediator.core.utils.HostSupplier

@BindingAdapter("imageUrl")
internal fun RemoteImageView.setNetworkImageUrl(url: String) {
    setImageUrl(url)
}

internal fun RemoteImageView.setNetworkImageUrlByName(name: String) {
    // The host is joined without a separator, so host "H/" and name "foo" give
    // "H/networks/foo.png".
    setImageUrl(String.format("%snetworks/%s.png", HostSupplier.host, name))
}
