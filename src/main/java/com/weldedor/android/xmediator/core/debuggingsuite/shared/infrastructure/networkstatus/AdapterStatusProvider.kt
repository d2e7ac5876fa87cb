package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterStatus

/**
 * Provides [AdapterStatus] entries for the given class names.
 */
internal interface AdapterStatusProvider {
  /**
   * Takes a list of class names; an empty list is allowed, and the result is not tied one-to-one
   * to the input.
   */
  suspend fun provideFor(classname: List<String>): List<AdapterStatus>
}
