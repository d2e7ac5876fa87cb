/*
 * Mirrors the IAB consent keys from the app's shared preferences file into atomic fields and
 * passes changes to ConsentListener instances. Two paths feed listeners.
 * readConsentFromSharedPrefs followed by notifyListener gives one listener a snapshot of the
 * stored values. After init registers this object as a preference change listener,
 * onSharedPreferenceChanged updates the matching field and tells every entry in listeners. Keys
 * outside the four handled ones are ignored, and a null key resets all four values to their
 * defaults.
 */
package com.drabenex.xmediator.consent.infrastructure

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.drabenex.xmediator.consent.ConsentResolverListener
import com.drabenex.xmediator.consent.TAG
import com.drabenex.xmediator.consent.domain.ConsentListener
import com.drabenex.xmediator.consent.domain.ConsentReader
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

internal class DefaultConsentReader(
    private val application: Application,
    coroutineScope: CoroutineScope
) : ConsentReader, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Filled from outside the class; the change callbacks iterate it, while notifyListener takes
     * its listener as an argument instead.
     */
    val listeners = mutableListOf<ConsentListener>()
    private val tcString = AtomicReference<String?>(null)
    private val addtlConsent = AtomicReference<String?>(null)
    /**
     * -1 marks gdprApplies as absent or unknown, matching the getInt default used when reading the
     * key.
     */
    private val gdprApplies = AtomicInteger(-1)
    private val usPrivacyString = AtomicReference<String?>(null)
    /**
     * Opened on first use, by either init or readConsentFromSharedPrefs.
     */
    val preferences: SharedPreferences by lazy { loadPreferences() }

    /**
     * Change callbacks start only after this call; before it, values come only from
     * readConsentFromSharedPrefs.
     */
    override fun init() {
        XMediatorLogger.debug(Category.TAG) { initLogMessage() }
        preferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        when (key) {
            "IABTCF_TCString" ->
                sharedPreferences.getString(key, null).run {
                    XMediatorLogger.debug(Category.TAG) { keyChangedStringMessage(key, this) }
                    notifyTcStringChanged(this)
                }

            "IABUSPrivacy_String" ->
                sharedPreferences.getString(key, null).run {
                    XMediatorLogger.debug(Category.TAG) { keyChangedStringMessage(key, this) }
                    notifyUsPrivacyChanged(this)
                }

            "IABTCF_AddtlConsent" ->
                sharedPreferences.getString(key, null).run {
                    XMediatorLogger.debug(Category.TAG) { keyChangedStringMessage(key, this) }
                    notifyAddtlConsentChanged(this)
                }

            "IABTCF_gdprApplies" ->
                sharedPreferences.getInt(key, -1).run {
                    XMediatorLogger.debug(Category.TAG) { keyChangedIntMessage(key, this) }
                    gdprApplies.set(this)
                    listeners.forEach {
                        it.onGdprAppliesChanged(this)
                    }
                }

            // Android sends a null key when the whole file is cleared. Each value then returns to
            // its default, and every listener is told for all four keys, including -1 for
            // gdprApplies.
            null -> {
                XMediatorLogger.debug(Category.TAG) { clearedLogMessage() }
                tcString.set(null)
                gdprApplies.set(-1)
                usPrivacyString.set(null)
                addtlConsent.set(null)
                listeners.forEach {
                    it.onTcStringChanged(null)
                    it.onGdprAppliesChanged(-1)
                    it.onUsPrivacyChanged(null)
                    it.onAddtlConsentChanged(null)
                }
            }
        }
    }

    /**
     * Only fills the fields. No listener is called until notifyListener runs, and absent keys
     * leave null or -1.
     */
    fun readConsentFromSharedPrefs() {
        preferences.run {
            tcString.set(getString("IABTCF_TCString", null))
            addtlConsent.set(getString("IABTCF_AddtlConsent", null))
            usPrivacyString.set(getString("IABUSPrivacy_String", null))
            gdprApplies.set(getInt("IABTCF_gdprApplies", -1))
        }
    }

    /**
     * Skips null strings and a gdprApplies of -1, so a listener sees only keys that hold a value,
     * in the order TC string, additional consent, US privacy, gdprApplies.
     */
    fun notifyListener(listener: ConsentResolverListener) {
        tcString.get()?.let {
            XMediatorLogger.debug(Category.TAG) { informTcStringMessage(it) }
            listener.onTcStringChanged(it)
        }
        addtlConsent.get()?.let {
            XMediatorLogger.debug(Category.TAG) { informAcStringMessage(it) }
            listener.onAddtlConsentChanged(it)
        }
        usPrivacyString.get()?.let {
            XMediatorLogger.debug(Category.TAG) { informUsPrivacyMessage(it) }
            listener.onUsPrivacyChanged(it)
        }
        gdprApplies.get().let {
            if (it != -1) listener.onGdprAppliesChanged(it)
        }
    }

    /**
     * The file name is the package name plus "_preferences", the default shared preferences file
     * where CMPs store the IAB keys.
     */
    private fun loadPreferences(): SharedPreferences =
        application.applicationContext.getSharedPreferences(application.applicationContext.packageName + "_preferences", Context.MODE_PRIVATE)

    /**
     * Null values pass through as well, so listeners also learn when a key is removed.
     */
    private fun notifyTcStringChanged(tcString: String?) {
        this.tcString.set(tcString)
        listeners.forEach {
            it.onTcStringChanged(tcString)
        }
    }

    private fun notifyAddtlConsentChanged(addtlConsent: String?) {
        this.addtlConsent.set(addtlConsent)
        listeners.forEach {
            it.onAddtlConsentChanged(addtlConsent)
        }
    }

    private fun notifyUsPrivacyChanged(usPrivacyString: String?) {
        this.usPrivacyString.set(usPrivacyString)
        listeners.forEach {
            it.onUsPrivacyChanged(usPrivacyString)
        }
    }


    private fun initLogMessage() = "DefaultConsentReader init"

    private fun clearedLogMessage() = "Shared Preferences cleared"

    private fun informTcStringMessage(string: String) = "Inform last TCString: $string"

    private fun informAcStringMessage(string: String) = "Inform last ACString: $string"

    private fun informUsPrivacyMessage(string: String) = "Inform last USPrivacy: $string"

    private fun keyChangedStringMessage(key: String?, value: String?) = "Key Changed: $key with value: $value"

    private fun keyChangedIntMessage(key: String?, value: Int) = "Key Changed: $key with value: $value"
}
