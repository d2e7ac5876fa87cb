/*
 * Declares the state the debugging suite shares. User id, app details and initialization status
 * are observed as flows. Setters record the initialization request and result, the app details, a
 * preferences DataStore and whether the suite was opened. The check for whether the suite was
 * opened suspends, so it has to be called from a coroutine.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import kotlinx.coroutines.flow.Flow

internal interface DebuggingSuiteRepository {
    val isLoomitScope: Boolean
    val userId: Flow<String?>
    val appDetails: Flow<AppDetails?>
    val initializationStatus: Flow<InitializationStatus>
    fun setInitializationRequest(initializationRequest: InitializationRequest)
    /**
     * The Either holds either an InitResult.Error or an InitResponse.
     */
    fun setInitializationResult(result: Either<InitResult.Error, InitResponse>)
    fun setDebuggingSuiteOpened()
    fun setAppDetails(appDetails: AppDetails)
    fun setDataStore(dataStore: DataStore<Preferences>)
    fun init()
    suspend fun wasDebuggingSuiteOpened(): Boolean
}
