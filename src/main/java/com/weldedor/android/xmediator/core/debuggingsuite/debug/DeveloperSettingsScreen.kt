/*
 * Builds a full-screen debugging overlay that sits on top of an activity's content and lists
 * tappable rows for network test tools, the ads application id, a JNI reference-table dump, and
 * readiness and show calls on the simplified ad API. showIn creates the screen. Every constructor
 * chains to the five-argument one, which styles the root, adds a toolbar and then a scrolling
 * list, in that order so the toolbar stays above the list. Rows are built by file-level
 * LinearLayout extensions. Most row clicks run private companion extensions on the screen, which
 * forward to DeveloperSettingsHelper, the ad API or local helpers. The toolbar's navigation action
 * closes the screen by removing the view from its parent.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.debug

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.api.XMediatorAds
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view.widget.LoomitToolbar
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.utils.toPx
import kotlinx.coroutines.runBlocking

/**
 * A vertical LinearLayout that takes an Activity rather than a plain Context, because the show and
 * test-suite rows pass that activity on when clicked.
 */
class DeveloperSettingsScreen : LinearLayout {

    companion object {

        /**
         * Both -1 values are MATCH_PARENT, so the screen covers the whole content area. Each call
         * adds a new instance, so calling it twice stacks two screens that must each be closed.
         */
        fun showIn(activity: Activity, isLoomit: Boolean) {
            val realScreen = DeveloperSettingsScreen(activity, isLoomit)
            activity.addContentView(realScreen, FrameLayout.LayoutParams(-1, -1))
        }

        /**
         * When the manifest has no id, getAdsApplicationId returns null and the click does
         * nothing, with no toast and no clipboard change.
         */
        private fun DeveloperSettingsScreen.copyGoogleAppId() {
            getAdsApplicationId(context)?.let { context.copyToClipboard(it) }
        }

        private fun DeveloperSettingsScreen.dumpJni() {
            dumpJniTables()
        }

        /**
         * Each readiness check reports the same boolean twice: once to the debugging-suite log and
         * once as a short toast.
         */
        private fun DeveloperSettingsScreen.checkInterstitialReady() {
            val isReady = XMediatorAds.interstitial.isReady()
            XMediatorLogger.debug(Category.debuggingSuite) { "Is any Interstitial ready: $isReady" }
            Toast.makeText(context, "Interstitial is ready: $isReady", Toast.LENGTH_SHORT).show()
        }

        private fun DeveloperSettingsScreen.checkRewardedReady() {
            val isReady = XMediatorAds.rewarded.isReady()
            XMediatorLogger.debug(Category.debuggingSuite) { "Is any Rewarded ready: $isReady" }
            Toast.makeText(context, "Rewarded is ready: $isReady", Toast.LENGTH_SHORT).show()
        }

        private fun DeveloperSettingsScreen.showRewarded(activity: Activity) {
            XMediatorAds.rewarded.show(activity)
        }

        private fun DeveloperSettingsScreen.showInterstitial(activity: Activity) {
            XMediatorAds.interstitial.show(activity)
        }

        private fun DeveloperSettingsScreen.openGoogleAdInspector() {
            DeveloperSettingsHelper.openGoogleAdInspector(context)
        }

        private fun DeveloperSettingsScreen.openMaxMediationDebugger() {
            DeveloperSettingsHelper.openMaxMediationDebugger(context)
        }

        private fun DeveloperSettingsScreen.openCreativeDebugger() {
            DeveloperSettingsHelper.openCreativeDebugger(context)
        }


        private fun DeveloperSettingsScreen.openLevelPlayTestSuite() {
            DeveloperSettingsHelper.openLevelPlayTestSuite(context)
        }

        private fun DeveloperSettingsScreen.openFairbidTestSuite(activity: Activity) {
            DeveloperSettingsHelper.openFairbidTestSuite(activity)
        }

        /**
         * The safe cast makes this a no-op when the screen has already been detached. After
         * removal, the activity's original content becomes visible and touchable again.
         */
        private fun DeveloperSettingsScreen.closeScreen() {
            (parent as? ViewGroup)?.removeView(this)
        }

        /**
         * The call goes through reflection on a static platform method, so invoke gets a null
         * receiver. Any failure, such as a missing class or blocked access, is caught by
         * runCatching and logged instead of thrown, so the click never crashes the screen.
         */
        private fun dumpJniTables() {
            runCatching {
                Class.forName("dalvik.system.VMDebug")
                    .getDeclaredMethod("dumpReferenceTables")
                    .apply { isAccessible = true }
                    .invoke(null)
            }.onFailure {
                XMediatorLogger.error(Category.debuggingSuite) { "Couldn't dump JNI tables: ${it.message}" }
            }
        }

    }

    /**
     * The order of these calls is also the order of the children: the toolbar is added before the
     * scroll view, so the toolbar stays on top with a fixed height and the list fills the rest.
     */
    constructor(activity: Activity, attr: AttributeSet?, defStyleAttr: Int, defStyleRes: Int, isLoomit: Boolean) :
            super(activity, attr, defStyleAttr, defStyleRes) {
        setupScreenView(context)

        setupToolbar(context, isLoomit)

        setupScrollView(activity)

    }

    constructor(activity: Activity, attrs: AttributeSet?, defStyleAttr: Int, isLoomit: Boolean) : this(
        activity,
        attrs, defStyleAttr, 0, isLoomit
    )

    constructor(activity: Activity, attrs: AttributeSet?, isLoomit: Boolean) : this(activity, attrs, 0, 0, isLoomit)

    constructor(activity: Activity, isLoomit: Boolean) : this(activity, null, 0, 0, isLoomit)

    private fun setupScreenView(context: Context) {
        orientation = VERTICAL
        // A clickable root consumes touches, so taps on empty parts of the overlay do not reach
        // the activity views underneath it.
        isClickable = true
        setBackgroundColor(ContextCompat.getColor(context, R.color.com_weldedor_color_background))
    }

    /**
     * Section titles and rows are appended in the order written here, which is the order shown on
     * screen. The click lambdas run with this screen as receiver, so they can call the companion's
     * private extensions.
     */
    private fun setupScrollView(activity: Activity) {
        val scroll = ScrollView(context)
        orientation = VERTICAL
        addView(scroll, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        val rows = LinearLayout(context)
        rows.orientation = VERTICAL

        rows.addTitle("Network's SDK Tools")
        rows.addActionRow(
            title = "Open Google's AdInspector",
            caption = "Launches Google's AdInspector",
            onClick = { openGoogleAdInspector() }
        )
        rows.addActionRow(
            title = "Open Max's Mediation Debugger",
            caption = "Launches Mediation Debugger",
            onClick = { openMaxMediationDebugger() }
        )
        rows.addActionRow(
            title = "Open Max's Creative Debugger",
            caption = "Launches Creative Debugger",
            onClick = { openCreativeDebugger() }
        )
        rows.addActionRow(
            title = "Open LevelPlay's Test Suite",
            caption = "Launches Levelplay's Integration Test Suite",
            onClick = { openLevelPlayTestSuite() }
        )

        rows.addActionRow(
            title = "Open Fairbid Test suite",
            caption = "Launches Test suite",
            onClick = { openFairbidTestSuite(activity) }
        )
        rows.addActionRow(
            title = "Open Yandex Debug Panel",
            caption = "Launches Debug Panel",
            onClick = { openYandexDebugPanel(activity) }
        )

        rows.addTitle("X3M Tools")
        rows.addActionRow(
            title = "Google App Id",
            caption = getAdsApplicationId(context).toString(),
            onClick = { copyGoogleAppId() }
        )
        rows.addActionRow(
            title = "Dump JNI",
            caption = "Logs the content of the JNI table to the console",
            onClick = { dumpJni() }
        )

        rows.addTitle("X3M Simplified API")
        rows.addActionRow(
            title = "Is ready any Interstitial?",
            caption = "Calls XMediatorAds.interstitial.isReady() SDK API",
            onClick = { checkInterstitialReady() }
        )
        rows.addActionRow(
            title = "Show any Interstitial",
            caption = "Calls XMediatorAds.Interstitial.show() SDK API",
            onClick = { showInterstitial(activity) }
        )
        rows.addActionRow(
            title = "Is ready any Rewarded?",
            caption = "Calls XMediatorAds.rewarded.isReady() SDK API",
            onClick = { checkRewardedReady() }
        )
        rows.addActionRow(
            title = "Show any Rewarded",
            caption = "Calls XMediatorAds.Rewarded.show() SDK API",
            onClick = { showRewarded(activity) }
        )

        // Xifa Row
        takeIf { DependencyContainer.isInitialized() }?.run {
            // The row is added only when DependencyContainer reports it is initialized.
            // runBlocking waits on the calling thread, which is the UI thread during construction,
            // until flushTrackingState returns the value for the caption.
            runBlocking {
                rows.addClickableRow(
                    title = "Generate new Xifa",
                    caption = "Xifa: ${DependencyContainer.preferencesProvider.flushTrackingState()}",
                    onClick = {
                        runBlocking {
                            // A click calls flushTrackingState, then calls it again and writes
                            // that second result into the clicked row's text2 caption. The row
                            // view arrives as the lambda argument from addClickableRow.
                            DependencyContainer.preferencesProvider.flushTrackingState()
                            it.findViewById<TextView>(
                                android.R.id.text2
                            ).text = "Xifa: ${DependencyContainer.preferencesProvider.flushTrackingState()}"
                        }
                    }
                )
            }
        }

        // A ScrollView takes a single child, so every row lives inside the one rows layout.
        scroll.addView(rows, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setupToolbar(context: Context, isLoomit: Boolean) {
        // The 48 dp height is converted with the system display metrics; on a density of 2.0 this
        // gives 96 px. The value is used as the toolbar height, despite the variable's name.
        val statusBarSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            48f,
            Resources.getSystem().displayMetrics
        ).toInt()
        val toolbar = LoomitToolbar(context)

        toolbar.setTitle("Developer Settings \uD83D\uDC1B")
        // isLoomit only selects the toolbar color; the rows are the same in both cases.
        if (isLoomit) {
            toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.com_weldedor_color_loomit_blue))
        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.com_weldedor_color_x3m_red))
        }
        toolbar.showNavigationAsArrow()
        // The back arrow removes this screen from its parent through closeScreen.
        toolbar.setNavigationAction {
            closeScreen()
        }

        addView(toolbar, LayoutParams(LayoutParams.MATCH_PARENT, statusBarSize))
    }

}

/**
 * Adapts a click handler with no arguments to addClickableRow, which passes the clicked row view
 * to its handler.
 */
private fun LinearLayout.addActionRow(
    title: String,
    caption: String,
    onClick: () -> Unit,
) {
    addClickableRow(title, caption) { _ -> onClick() }
}

private fun LinearLayout.addClickableRow(
    title: String,
    caption: String,
    onClick: (View) -> Unit,
) {
    // The platform two-line list item supplies the text1 and text2 ids used below. It is inflated
    // with no parent, so addView later gives it this layout's default params, which for a vertical
    // LinearLayout are full width and wrap-content height.
    val row = View.inflate(context, android.R.layout.simple_list_item_2, null)
    row.findViewById<TextView>(android.R.id.text1).run {
        text = title
        setTextColor(ContextCompat.getColor(context, R.color.com_weldedor_color_on_background))
    }
    row.findViewById<TextView>(android.R.id.text2).run {
        text = caption
        setTextColor(ContextCompat.getColor(context, R.color.com_weldedor_color_on_background))
    }

    // resolveAttribute with resolveRefs set to true yields the drawable resource id of the theme's
    // selectable background, which gives the row visible pressed feedback.
    val outValue = TypedValue()
    row.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
    row.setBackgroundResource(outValue.resourceId)
    row.setOnClickListener { onClick(row) }
    addView(row)
}

/**
 * Section headers are plain, non-clickable TextViews. The 16 and 8 padding values go through toPx
 * before being applied.
 */
private fun LinearLayout.addTitle(title: String) {
    val view = TextView(context)
    view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.com_weldedor_color_background_custom))
    view.setTextColor(ContextCompat.getColor(view.context, R.color.com_weldedor_color_on_background))
    view.setPadding(16.toPx(), 8.toPx(), 16.toPx(), 8.toPx())
    view.text = title
    addView(view)
}

// Looks up the Yandex adapter's debug panel by reflection.
private fun openYandexDebugPanel(activity: Activity) {
    Class.forName("com.drabenex.xmediator.mediation.yandex.utils.UtilsKt")
        .getMethod("openDebugPanel", Context::class.java)
        .invoke(null, activity)
}

/**
 * Reads the manifest meta-data entry for the Google Mobile Ads application id. It returns null
 * when there is no meta-data bundle, when the key is absent, or when any exception occurs; each
 * failure is logged first.
 */
internal fun getAdsApplicationId(context: Context): String? {
    return try {
        val appInfo = context.packageManager.getApplicationInfo(
            context.packageName,
            PackageManager.GET_META_DATA
        )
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

internal fun Context.copyToClipboard(content: String) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clipData = ClipData.newPlainText("Copied Text", content)
    clipboard.setPrimaryClip(clipData)
    // S_V2 is API 32, so the confirmation toast appears only on API 32 and below. On newer
    // versions the copy happens silently from this code's side.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
        Toast.makeText(this, "'Copied Text' copied to clipboard", Toast.LENGTH_SHORT).show()
    }
}
