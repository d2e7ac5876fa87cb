package com.weldedor.android.xmediator.core.debuggingsuite.debug

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.utils.toPx

internal fun addActionRow(
    layout: LinearLayout,
    title: String,
    subtitle: String,
    action: () -> Unit,
) {
    addClickableRow(layout, title, subtitle) { _ -> action() }
}

/**
 * Adds a two-line row to the layout whose whole area is clickable; the row view is passed back to
 * the callback so callers can anchor to it.
 */
internal fun addClickableRow(
    layout: LinearLayout,
    title: String,
    subtitle: String,
    onClick: (View) -> Unit,
) {
    // Null parent means the row is inflated without layout params; LinearLayout.addView then
    // applies its default params.
    val row = View.inflate(layout.context, android.R.layout.simple_list_item_2, null)
    row.findViewById<TextView>(android.R.id.text1).run {
        text = title
        setTextColor(ContextCompat.getColor(context, R.color.com_weldedor_color_on_background))
    }
    row.findViewById<TextView>(android.R.id.text2).run {
        text = subtitle
        setTextColor(ContextCompat.getColor(context, R.color.com_weldedor_color_on_background))
    }

    // Resolving the themed attribute gives the platform ripple/press highlight, so the row shows
    // touch feedback on any API level.
    val outValue = TypedValue()
    row.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
    row.setBackgroundResource(outValue.resourceId)
    row.setOnClickListener { onClick(row) }
    layout.addView(row)
}

/**
 * Section header: background and text colours come from the library's own palette, and padding is
 * 16dp horizontal by 8dp vertical, converted to pixels.
 */
private fun addTitle(layout: LinearLayout, title: String) {
    val view = TextView(layout.context)
    view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.com_weldedor_color_background_custom))
    view.setTextColor(ContextCompat.getColor(view.context, R.color.com_weldedor_color_on_background))
    view.setPadding(16.toPx(), 8.toPx(), 16.toPx(), 8.toPx())
    view.text = title
    layout.addView(view)
}

// Looks up the Yandex adapter's debug panel by reflection.
private fun openYandexDebugPanel(activity: Activity) {
    // Throws ClassNotFoundException or NoSuchMethodException when the Yandex adapter is not on the
    // classpath; the static method is invoked with a null receiver.
    Class.forName("com.drabenex.xmediator.mediation.yandex.utils.UtilsKt")
        .getMethod("openDebugPanel", Context::class.java)
        .invoke(null, activity)
}

/**
 * Returns the AdMob application id declared in the manifest meta-data, or null when it is absent
 * or cannot be read; failures are logged, never thrown.
 */
internal fun getAdsApplicationId(context: Context): String? {
    return try {
        val appInfo = context.packageManager.getApplicationInfo(
            context.packageName,
            PackageManager.GET_META_DATA
        )
        // metaData is null when the manifest declares no meta-data at all, hence the safe call.
        val bundle = appInfo.metaData
        bundle?.getString("com.google.android.gms.ads.APPLICATION_ID")
    } catch (e: PackageManager.NameNotFoundException) {
        XMediatorLogger.error(Category.debuggingSuite) { "Failed to load meta-data, NameNotFound: " + e.message }
        null
    } catch (e: NullPointerException) {
        XMediatorLogger.error(Category.debuggingSuite) { "Failed to load meta-data, NullPointer: " + e.message }
        null
    } catch (e: Throwable) {
        XMediatorLogger.error(Category.debuggingSuite) { "Failed to load meta-data, Throwable: " + e.message }
        null
    }
}

internal fun copyToClipboard(context: Context, content: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clipData = ClipData.newPlainText("Copied Text", content)
    clipboard.setPrimaryClip(clipData)
    // Android 13 and later show their own clipboard confirmation, so the toast appears only up to
    // API 32 to avoid a duplicate notice.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
        Toast.makeText(context, "'Copied Text' copied to clipboard", Toast.LENGTH_SHORT).show()
    }
}
