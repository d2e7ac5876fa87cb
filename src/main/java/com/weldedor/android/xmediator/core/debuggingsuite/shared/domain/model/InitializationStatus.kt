/*
 * Lists the initialization states as singleton objects: initializing, failed and succeeded, plus
 * three Sdk-prefixed states for not initialized, failed and succeeded.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model

sealed interface InitializationStatus {
    data object Initializing : InitializationStatus
    data object Failed : InitializationStatus
    data object Succeeded : InitializationStatus
    data object SdkNotInitialized : InitializationStatus
    data object SdkFailed : InitializationStatus
    data object SdkSucceeded : InitializationStatus
}
