/*
 * Holds mutable user attributes: an id, install date and purchase summary, each nullable, plus
 * custom properties that default to a new CustomProperties().
 */
package com.drabenex.xmediator.core.api.entities

import java.util.Date

public class UserProperties(
    public var userId: String? = null,
    public var installDate: Date? = null,
    public var purchaseSummary: InAppPurchaseSummary? = null,
    public var customProperties: CustomProperties = CustomProperties(),
) {

    /**
     * Gives Java callers a two-argument form, since the primary constructor's defaults are not
     * visible to Java. The install date and summary stay null.
     */
    public constructor(
        userId: String?,
        customProperties: CustomProperties,
    ) : this(userId, null, null, customProperties)

    override fun toString(): String {
        return "[userId = $userId, " +
            "installDate = $installDate, " +
            "purchaseSummary = $purchaseSummary, " +
            "customProperties = $customProperties" +
            "]"
    }
}
