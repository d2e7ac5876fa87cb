/*
 * Builds a consent report for the debugging suite that puts every ad network in exactly one list:
 * TCF allowed or not allowed, AC allowed or not allowed, or undefined. getNetworksStatus picks the
 * source by scope: the Loomit network repository, whose entries carry vendor ids as fields, or the
 * X3M partner list, whose vendor ids are parsed from string params. Both readers follow the same
 * order: networks with a TCF id first, then AC ids only for networks without a TCF id, then
 * networks with neither. Consent answers come from the ConsentProvider, and a null answer sends
 * the network to undefined.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain

import com.drabenex.xmediator.consent.domain.ConsentProvider
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.X3MNetworkRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class NetworksConsentService(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val x3MNetworkRepository: X3MNetworkRepository,
    private val networksRepository: NetworkRepository,
    private val consentResolver: ConsentProvider,
) {
    /**
     * Sorting by id keeps each output list in ascending id order. An empty repository yields
     * NotAvailable. A network with TCF id 5 and AC id 7 is checked only through hasTcConsent(5);
     * if that returns null, it goes to undefined and AC consent is never consulted.
     */
    private fun readNetworksConsent(): NetworksConsent {
        val networks = networksRepository.list().sortedBy { it.id }
        val allowedTCF = mutableListOf<NetworkConsent>()
        val allowedAC = mutableListOf<NetworkConsent>()
        val notAllowedTCF = mutableListOf<NetworkConsent>()
        val notAllowedAC = mutableListOf<NetworkConsent>()
        val undefined = mutableListOf<NetworkConsent>()

        return if (networks.isEmpty()) {
            NetworksConsent.NotAvailable
        } else {
            val networksWithTcfConsent = networks.filter { it.tcfVendorId != null }
            val tcfNetworkConsents =
                networksWithTcfConsent.map {
                    NetworkConsent(
                        vendorId = it.tcfVendorId!!,
                        name = it.name,
                        networkId = it.id,
                    )
                }
            tcfNetworkConsents.forEach { networkConsent ->
                consentResolver.hasTcConsent(networkConsent.vendorId!!)?.let { isAllowed ->
                    if (isAllowed) {
                        allowedTCF.add(networkConsent)
                    } else {
                        notAllowedTCF.add(networkConsent)
                    }
                } ?: undefined.add(networkConsent)
            }

            // Requiring a null TCF id here keeps the groups disjoint, so no network is reported
            // twice.
            val networksWithAcConsent = networks.filter { it.tcfVendorId == null && it.acVendorId != null }
            val acNetworkConsents =
                networksWithAcConsent.map {
                    NetworkConsent(
                        vendorId = it.acVendorId!!,
                        name = it.name,
                        networkId = it.id,
                    )
                }
            acNetworkConsents.forEach { networkConsent ->
                consentResolver.hasAcConsent(networkConsent.vendorId!!)?.let { isAllowed ->
                    if (isAllowed) {
                        allowedAC.add(networkConsent)
                    } else {
                        notAllowedAC.add(networkConsent)
                    }
                } ?: undefined.add(networkConsent)
            }

            // Networks with neither id go to undefined without any consent lookup. Undefined is
            // filled in three passes (TCF nulls, AC nulls, then these), so it is id-sorted within
            // each pass but not as a whole.
            val networksWithNoVendorIds = networks.filter { it.tcfVendorId == null && it.acVendorId == null }

            val noVendorNetworkConsents =
                networksWithNoVendorIds.map {
                    NetworkConsent(
                        vendorId = null,
                        name = it.name,
                        networkId = it.id,
                    )
                }
            noVendorNetworkConsents.forEach { networkConsent ->
                undefined.add(networkConsent)
            }
            NetworksConsent.Success(
                tcfAllowedNetworks = allowedTCF,
                acAllowedNetworks = allowedAC,
                tcfNotAllowedNetworks = notAllowedTCF,
                acNotAllowedNetworks = notAllowedAC,
                undefined = undefined,
            )
        }
    }

    /**
     * Only a String value is parsed. A missing key, a non-String value or unparsable text gives
     * null, so the partner counts as having no TCF id. For example, "755" gives 755 and "abc"
     * gives null.
     */
    private fun Partner.readTcfVendorId(): Int? = (params["tcf_vendor_id"] as? String)?.toIntOrNull()

    private fun Partner.readAcVendorId(): Int? = (params["ac_vendor_id"] as? String)?.toIntOrNull()

    /**
     * Unlike the Loomit reader, this one has no empty check: an empty partner list yields Success
     * with five empty lists rather than NotAvailable.
     */
    private fun readNetworksConsentForX3M(): NetworksConsent {
        val networks = x3MNetworkRepository.partners.sortedBy { it.id }

        val allowedTCF = mutableListOf<NetworkConsent>()
        val allowedAC = mutableListOf<NetworkConsent>()
        val notAllowedTCF = mutableListOf<NetworkConsent>()
        val notAllowedAC = mutableListOf<NetworkConsent>()
        val undefined = mutableListOf<NetworkConsent>()

        val networksWithTcfConsent = networks.filter { it.readTcfVendorId() != null }
        val tcfNetworkConsents =
            networksWithTcfConsent.map {
                NetworkConsent(
                    vendorId = it.readTcfVendorId()!!,
                    name = it.name,
                    networkId = it.id,
                )
            }
        tcfNetworkConsents.forEach { networkConsent ->
            consentResolver.hasTcConsent(networkConsent.vendorId!!)?.let { isAllowed ->
                if (isAllowed) {
                    allowedTCF.add(networkConsent)
                } else {
                    notAllowedTCF.add(networkConsent)
                }
            } ?: undefined.add(networkConsent)
        }

        // The TCF id is parsed again here, giving the same disjoint split as the Loomit reader as
        // long as params stay unchanged between passes.
        val networksWithAcConsent = networks.filter { it.readTcfVendorId() == null && it.readAcVendorId() != null }
        val acNetworkConsents =
            networksWithAcConsent.map {
                NetworkConsent(
                    vendorId = it.readAcVendorId()!!,
                    name = it.name,
                    networkId = it.id,
                )
            }
        acNetworkConsents.forEach { networkConsent ->
            consentResolver.hasAcConsent(networkConsent.vendorId!!)?.let { isAllowed ->
                if (isAllowed) {
                    allowedAC.add(networkConsent)
                } else {
                    notAllowedAC.add(networkConsent)
                }
            } ?: undefined.add(networkConsent)
        }

        val networksWithNoVendorIds =
            networks.filter {
                it.readTcfVendorId() == null && it.readAcVendorId() == null
            }
        val noVendorNetworkConsents =
            networksWithNoVendorIds.map {
                NetworkConsent(
                    vendorId = null,
                    name = it.name,
                    networkId = it.id,
                )
            }
        noVendorNetworkConsents.forEach {
            undefined.add(it)
        }

        return NetworksConsent.Success(
            tcfAllowedNetworks = allowedTCF,
            acAllowedNetworks = allowedAC,
            tcfNotAllowedNetworks = notAllowedTCF,
            acNotAllowedNetworks = notAllowedAC,
            undefined = undefined,
        )
    }

    /**
     * The scope is read when this method is called, but the chosen reader runs only when the flow
     * is collected. Each collection re-reads the repository and the consent answers and emits a
     * single value.
     */
    fun getNetworksStatus(): Flow<NetworksConsent> =
        if (debuggingSuiteRepository.isLoomitScope) {
            flow { emit(readNetworksConsent()) }
        } else {
            flow { emit(readNetworksConsentForX3M()) }
        }
}
