/*
 * Holds the debugging suite's shared state and loads its configuration from a remote API. The host
 * supplies an initialization request, app details, the SDK's own init result and a preferences
 * DataStore through setters. If a request is present, init() fetches a response on the IO
 * dispatcher, hands mediators, networks and A/B tests to their services, and publishes progress
 * through initializationStatus. setInitializationResult writes to that same status and may change
 * the scope that isLoomitScope compares against. The "opened" flag is kept in memory and written
 * to the DataStore, whichever of the two is supplied first.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit

import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.infrastructure.dto.InitializationRequestDTO
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.MediationService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterInformation
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.api.DebuggingSuiteInitApi
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.dto.DebuggingSuiteInitResponseDTO
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.X3MNetworkRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

internal class DebuggingSuiteRepositoryDefault(
	private val networkRepository: NetworkRepository,
	private val x3MNetworkRepository: X3MNetworkRepository,
	private val abTestService: ABTestService,
	private val mediationService: MediationService,
	private val debuggingSuiteApi: DebuggingSuiteInitApi,
	private val userPropertiesService: UserPropertiesService,
	private val coroutineDispatchers: CoroutineDispatchers,
) : DebuggingSuiteRepository {

	private var dataStore: DataStore<Preferences>? = null
	/**
	 * Null until setDebuggingSuiteOpened runs, and never set back to false here; kept so
	 * setDataStore can persist it later.
	 */
	private var debuggingSuiteOpened: Boolean? = null
	private var initializationRequest: InitializationRequest? = null
	private val appDetailsFlow: MutableStateFlow<AppDetails?> =
		MutableStateFlow(null)
	/**
	 * Cold flow: each collection reads userId from the user properties service at that moment, so
	 * collectors see the current value, not a cached one.
	 */
	private val userIdFlow: Flow<String?> = flow {
		val userId = userPropertiesService.userProperties.userId
		emit(userId)
	}
	/**
	 * Both init() and setInitializationResult overwrite this. An SDK result arriving during a load
	 * replaces Initializing, which lets a later init() start a second load.
	 */
	private val initializationStatusFlow: MutableStateFlow<InitializationStatus> =
		MutableStateFlow(InitializationStatus.SdkNotInitialized)
	/**
	 * Starts at defaultScope and changes only when a successful SDK result carries a non-null
	 * scope.
	 */
	private var currentScope: String = defaultScope

	override val appDetails: Flow<AppDetails?> = appDetailsFlow

	override val initializationStatus: Flow<InitializationStatus> = initializationStatusFlow

	override val userId: Flow<String?> = userIdFlow

	/**
	 * Each mediator is saved with its own adapter class as a one-element list, plus the adapter
	 * lists of its networks. Networks and A/B tests from the mapped response are saved after all
	 * mediators. Exceptions propagate to init(), which marks the load Failed.
	 */
	private suspend fun setUp(dto: DebuggingSuiteInitResponseDTO) {
		val response = dto.toDebuggingSuiteInitResponse()
		dto.mediators.forEach { mediatorDTO ->
			val mediator = mediatorDTO.toMediator()
			val adapterInformation = AdapterInformation(mediatorDTO.id, listOf(mediatorDTO.classname))
			val networksAdapters: List<AdapterInformation> =
				mediatorDTO.networkClassnames.map { AdapterInformation(it.id, it.adapterClassnames) }
			mediationService.save(mediator, adapterInformation, networksAdapters)
		}
		networkRepository.save(response.networks)
		abTestService.save(response.abTests)
	}

	override fun init() {
		XMediatorLogger.debug(Category.debuggingSuite) { "Init with request: $initializationRequest and status: ${initializationStatusFlow.value}" }

		// Nothing happens until setInitializationRequest has been called. A load starts from any
		// status other than Initializing or Succeeded, for example Failed, so a failed load is
		// retried by calling init() again.
		initializationRequest?.let { initializationRequest ->
			if (initializationStatusFlow.value != InitializationStatus.Initializing &&
				initializationStatusFlow.value != InitializationStatus.Succeeded
			) {
				XMediatorLogger.debug(Category.debuggingSuite) { "Initializing Debugging suite" }
				// Set before launching, so a second init() made before the coroutine runs sees
				// Initializing and does nothing.
				initializationStatusFlow.value = InitializationStatus.Initializing
				// A new scope is created per call and not kept, so nothing in this class can
				// cancel the launched job.
				CoroutineScope(coroutineDispatchers.io).launch {
					try {
						val response = debuggingSuiteApi.find(
							InitializationRequestDTO.fromDomain(initializationRequest)
						)
						setUp(response)
						initializationStatusFlow.value = InitializationStatus.Succeeded
						XMediatorLogger.debug(Category.debuggingSuite) { "Debugging suite initialized" }
					} catch (error: Throwable) {
						XMediatorLogger.debug(Category.debuggingSuite) { "error: ${error.message}" }
						initializationStatusFlow.value = InitializationStatus.Failed
					}
				}
			}
		}
	}

	/**
	 * True only when the toggle is on and the scope still equals defaultScope. For example, after
	 * a successful SDK result whose scope differs from defaultScope, this becomes false.
	 */
	override val isLoomitScope: Boolean
		get() = if (XMediatorToggles.isLoomitDebuggingSuiteEnabled) {
			currentScope == defaultScope
		} else {
			false
		}

	override fun setAppDetails(appDetails: AppDetails) {
		XMediatorLogger.debug(Category.debuggingSuite) { "Init settings set" }
		appDetailsFlow.value = appDetails
	}

	// Persists a flag that was set before the data store became available
	override fun setDataStore(dataStore: DataStore<Preferences>) {
		this.dataStore = dataStore
		debuggingSuiteOpened?.let { opened ->
			CoroutineScope(Dispatchers.IO).launch {
				this@DebuggingSuiteRepositoryDefault.dataStore?.edit {
					it[debuggingSuiteOpenedKey] = opened
					XMediatorLogger.info(Category.debuggingSuite) { "Debugging suite opened flag persisted" }
				}
			}
		}
	}

	override fun setDebuggingSuiteOpened() {
		debuggingSuiteOpened = true
		// When no DataStore is set yet, the write is skipped; setDataStore later persists the
		// in-memory flag instead.
		CoroutineScope(Dispatchers.IO).launch {
			dataStore?.edit {
				it[debuggingSuiteOpenedKey] = true
				XMediatorLogger.info(Category.debuggingSuite) { "Debugging suite opened flag persisted" }
			}
		}
	}

	override fun setInitializationRequest(initializationRequest: InitializationRequest) {
		this.initializationRequest = initializationRequest
	}

	override fun setInitializationResult(result: Either<InitResult.Error, InitResponse>) {
		// The status becomes SdkSucceeded or SdkFailed regardless of any debugging suite load in
		// progress. A null scope keeps the previous one.
		if (result is Either.Success) {
			initializationStatusFlow.value = InitializationStatus.SdkSucceeded
			result.value.scope?.let {
				currentScope = it
			}
			x3MNetworkRepository.save(result.value.partners)
		} else {
			initializationStatusFlow.value = InitializationStatus.SdkFailed
		}
		XMediatorLogger.debug(Category.debuggingSuite) { "Initialization result set" }
	}

	/**
	 * Reads only the first emitted preferences snapshot. It returns false when no DataStore is
	 * set, when the store emits nothing, or when the key was never written.
	 */
	override suspend fun wasDebuggingSuiteOpened(): Boolean {
		val dataStore = dataStore ?: return false
		val preferences = dataStore.data.firstOrNull()
		return preferences?.get(debuggingSuiteOpenedKey) ?: false
	}

	companion object {
		/**
		 * Stored values are looked up by this name, so renaming it makes flags written earlier
		 * unreadable.
		 */
		private val debuggingSuiteOpenedKey = booleanPreferencesKey("debugging_suite_opened")
		private val defaultScope = "mm"
	}
}
