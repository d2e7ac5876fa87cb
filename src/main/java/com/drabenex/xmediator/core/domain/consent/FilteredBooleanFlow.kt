/*
 * Turns a flow of nullable consent information into a Boolean flow. Each collect subscribes to
 * upstream anew and routes every item through FilteringCollector.
 */
package com.drabenex.xmediator.core.domain.consent

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FilteredBooleanFlow(
    private val upstream: Flow<ConsentInformation?>
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(FilteringCollector(collector))
    }
}
