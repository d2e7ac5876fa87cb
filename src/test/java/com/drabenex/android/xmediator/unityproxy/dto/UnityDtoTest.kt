/*
 * Checks how the SDK's results and errors become the DTOs handed to Unity, and how custom
 * properties cross in both directions. Each test builds a domain value, converts it with the DTO's
 * `from` or an extension such as `toDto`, and compares it against a DTO written out in full.
 * Because of this, a change to a DTO's constructor order or to a generated message shows up here.
 * The tests share no state.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.InstanceInformation
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.entities.buildCustomProperties
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import kotlin.time.Duration.Companion.milliseconds

/** What Unity receives for the SDK's results and errors, and the custom properties it sends. */
class UnityDtoTest {
    /**
     * Derives every identifying field from the name. For example, `info("Max", 2f)` gives "Max-1",
     * "Max", "com.example.Max" and 2f, which come back as the second to fifth arguments of the
     * expected `InstanceDto`.
     */
    private fun info(name: String, ecpm: Float) = InstanceInformation("$name-1", name, "com.example.$name", ecpm)

    @Test
    fun `a load result keeps its instances in order, each with the fields of its outcome`() {
        // Covers the three `InstanceResult` kinds in the order failure, success, unused, so the
        // destructuring below also proves that the order is kept.
        val result = LoadResult(
            "wf-1",
            listOf(
                InstanceResult.Failure(info("AppLovin", 3f), 120.milliseconds, InstanceError.LoadFailed(204, "NO_FILL", "empty")),
                InstanceResult.Success(info("Max", 2f), 80.milliseconds, "sub", "cr-9", 2.5f, "DEFAULT", "Max"),
                InstanceResult.Unused(info("IronSource", 1f)),
            ),
            "lc-1",
            mapOf("k" to "v")
        )
        val dto = LoadResultDto.from(result)
        assertEquals("wf-1", dto.waterfallId)
        assertEquals("lc-1", dto.lifecycleId)
        // Destructuring reads only the first three elements; any extra instance would go
        // unchecked.
        val (failure, success, unused) = dto.instances
        // The 120 ms duration arrives as the whole number 120, and the fields only a success has
        // are null. The message is composed from adapter code 204, error name NO_FILL and reason
        // "empty".
        assertEquals(
            InstanceDto(InstanceDto.RESULT_FAILURE, "AppLovin-1", "AppLovin", "com.example.AppLovin", 3f, null, 120, null, null, null, null,
                InstanceErrorDto(InstanceErrorDto.ERROR_LOAD_FAILED, "Load failed. Adapter code 204. Adapter error name NO_FILL. Reason: empty.", 204, "NO_FILL", "empty", null, null)),
            failure
        )
        // The constructor orders differ. `Success` takes "sub", "cr-9", 2.5f, while the DTO places
        // 2.5f right after the ecpm, then latency 80, "cr-9", "sub".
        assertEquals(InstanceDto(InstanceDto.RESULT_SUCCESS, "Max-1", "Max", "com.example.Max", 2f, 2.5f, 80, "cr-9", "sub", "DEFAULT", "Max", null), success)
        // An unused instance has no latency or outcome, so everything after the ecpm is null.
        assertEquals(InstanceDto(InstanceDto.RESULT_UNUSED, "IronSource-1", "IronSource", "com.example.IronSource", 1f, null, null, null, null, null, null, null), unused)
    }

    @Test
    fun `each error reaches Unity as its code, message and only the fields its kind has`() {
        // The HTTP error's name, SocketTimeout, is embedded in the message.
        assertEquals(LoadErrorDto(LoadErrorDto.ERROR_REQUEST_FAILED, "Request failed. Http error: SocketTimeout"), LoadError.RequestFailed(HttpError.SocketTimeout).toErrorDto())
        // For kinds without extra fields, only the type code is compared.
        assertEquals(LoadErrorDto.ERROR_NO_FILL, LoadError.NoFill.toErrorDto().errorType)
        assertEquals(LoadErrorDto.ERROR_ALREADY_USED, LoadError.AlreadyUsed.toErrorDto().errorType)

        // The expected message is taken from `ShowFailed` itself, so the wording is not pinned;
        // only code 7 and "EXPIRED" are.
        assertEquals(ShowErrorDto(ShowErrorDto.ERROR_SHOW_FAILED, ShowError.ShowFailed(7, "EXPIRED").message, 7, "EXPIRED"), ShowError.ShowFailed(7, "EXPIRED").toDto())
        // The four kinds without adapter detail map in this order, and the `also` asserts that
        // each DTO has a null `adapterCode`.
        assertEquals(
            listOf(ShowErrorDto.ERROR_NOT_REQUESTED, ShowErrorDto.ERROR_LOADING, ShowErrorDto.ERROR_ALREADY_USED, ShowErrorDto.ERROR_NO_LONGER_AVAILABLE),
            listOf(ShowError.NotRequested, ShowError.Loading, ShowError.AlreadyUsed, ShowError.NoLongerAvailable).map { it.toDto().also { dto -> assertEquals(null, dto.adapterCode) }.errorType }
        )

        // An init error carries no session and a fixed message; a success carries the session id
        // and no message.
        assertEquals(InitResultDto(InitResultDto.RESULT_RE_INIT, null, "SDK already initialized."), InitResult.Error.ReInit.toInitResultDto())
        assertEquals(InitResultDto(InitResultDto.RESULT_REQUEST_FAILED, null, "Initialization request failed."), InitResult.Error.RequestFailed.toInitResultDto())
        assertEquals(InitResultDto(InitResultDto.RESULT_SUCCESS, "sess-1", null), InitResult.Success("sess-1").toInitResultDto())

        // Each of these kinds puts its single value in its own field, `invalidConfigurationKey` or
        // `skippedReason`, and the field and code are compared as a pair.
        val invalid = InstanceError.InvalidConfiguration("sdk_key").toInstanceErrorDto()
        assertEquals(InstanceErrorDto.ERROR_INVALID_CONFIGURATION to "sdk_key", invalid.errorType to invalid.invalidConfigurationKey)
        val skipped = InstanceError.Skipped("capped").toInstanceErrorDto()
        assertEquals(InstanceErrorDto.ERROR_SKIPPED to "capped", skipped.errorType to skipped.skippedReason)
        // Timeout fills none of the five optional fields.
        assertEquals(InstanceErrorDto(InstanceErrorDto.ERROR_TIMEOUT, InstanceError.Timeout.message, null, null, null, null, null), InstanceError.Timeout.toInstanceErrorDto())
    }

    @Test
    fun `the mediation result keeps each network's outcome in order, with the failure's error`() {
        // A success becomes `true` with a null error. A failure becomes `false` with its
        // `InstanceError` converted the same way as in the instance DTOs.
        val dto = MediationResult(listOf(NetworkInitResult.Success("AppLovin"), NetworkInitResult.Failure("IronSource", InstanceError.InitTimeout))).toMediationResultDto()
        assertEquals(
            listOf(
                NetworkInitResultDto(true, "AppLovin", null),
                NetworkInitResultDto(false, "IronSource", InstanceErrorDto(InstanceErrorDto.ERROR_INIT_TIMEOUT, InstanceError.InitTimeout.message, null, null, null, null, null))
            ),
            dto.networks.toList()
        )
    }

    @Test
    fun `custom properties filled through the put helpers reach the SDK typed (a float as a double), and come back sorted by type`() {
        // Each put helper fills the map of its own type. The maps are passed to the constructor in
        // the order ints, floats, doubles, strings, booleans, sets.
        val ints = HashMap<String, Int>().also { CustomPropertiesDto.putInt(it, "coins", 120) }
        val floats = HashMap<String, Float>().also { CustomPropertiesDto.putFloat(it, "ratio", 0.5f) }
        val doubles = HashMap<String, Double>().also { CustomPropertiesDto.putDouble(it, "spent", 9.99) }
        val strings = HashMap<String, String>().also { CustomPropertiesDto.putString(it, "level", "forest-3") }
        val bools = HashMap<String, Boolean>().also { CustomPropertiesDto.putBoolean(it, "vip", true) }
        val sets = HashMap<String, Array<String>>().also { CustomPropertiesDto.putStringSet(it, "tags", arrayOf("a", "b")) }
        // The float 0.5f comes back as the Double 0.5, which is exact in binary, so map equality
        // holds; the string array comes back as a `Set`.
        val properties = CustomPropertiesDto(ints, floats, doubles, strings, bools, sets).toCustomProperties()
        assertEquals(
            mapOf("coins" to 120, "ratio" to 0.5, "spent" to 9.99, "level" to "forest-3", "vip" to true, "tags" to setOf("a", "b")),
            properties.all
        )

        // 1L shl 40 is 1099511627776, beyond the Int range. With `intProperties` holding only
        // "coins" and `doubleProperties` empty, the long is neither narrowed to an int nor widened
        // to a double.
        val back = CustomPropertiesDto.from(buildCustomProperties { addInt("coins", 3); addString("level", "x"); addStringSet("tags", setOf("t")); addLong("big", 1L shl 40) })
        assertEquals(mapOf("coins" to 3), back.intProperties)
        assertEquals(mapOf("level" to "x"), back.stringProperties)
        // `Array` equality is identity, so the array needs `assertArrayEquals`.
        assertArrayEquals(arrayOf("t"), back.stringSetProperties.getValue("tags"))
        assertEquals(emptyMap<String, Double>(), back.doubleProperties)
    }
}
