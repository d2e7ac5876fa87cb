/*
 * Only holds the app details that BatchSender copies into every BatchRequest it builds.
 */
package com.drabenex.xmediator.core.domain.tracking.batch

import com.drabenex.xmediator.core.domain.core.AppDetails

internal class BatchRequestFactory(val appDetails: AppDetails)
