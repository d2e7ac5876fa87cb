/*
 * Maps a load result to its status chip colour and label: red for errors, green with "FILL" for
 * fills, dark gray with "UNUSED" for unused instances. Both when expressions are exhaustive, so a
 * new result or error kind will not compile until it is mapped here.
 */
@file:JvmName("ViewerEventInstanceUIKt")

package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail

import androidx.annotation.ColorRes
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult2

@ColorRes
internal fun AdapterLoadResult2.toStatusColor(): Int = when (this) {
    is AdapterLoadResult2.AdapterError -> {
        R.color.com_weldedor_color_red_chip_text
    }

    is AdapterLoadResult2.AdapterInfo -> {
        R.color.com_weldedor_color_green_chip_text
    }

    is AdapterLoadResult2.Unused -> {
        R.color.com_weldedor_color_dark_gray
    }
}

/**
 * Several error kinds share one label; for example LoadFailed, InitializationFailed and Unexpected
 * all show "No fill".
 */
internal fun AdapterLoadResult2.toStatusText() = when (this) {
    is AdapterLoadResult2.AdapterError -> when (val error = this.error) {
        is InstanceError.InvalidConfiguration,
        InstanceError.ReinitializationUnsupported,
        -> "Invalid configuration"

        InstanceError.InvalidClassname -> "Missing adapter"
        is InstanceError.LoadFailed,
        InstanceError.InitializationFailed,
        InstanceError.Unexpected,
        -> "No fill"
        is InstanceError.Skipped -> "Skipped"
        // Both the load timeout and the init timeout show the same "Timeout" label.
        InstanceError.Timeout,
        InstanceError.InitTimeout,
        -> "Timeout"
        InstanceError.UnsupportedType -> "Unsupported ad type"
    }

    is AdapterLoadResult2.AdapterInfo -> "FILL"

    is AdapterLoadResult2.Unused -> "UNUSED"
}
