package com.weldedor.android.xmediator.core.debuggingsuite.debug

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.util.TypedValue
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
import kotlinx.coroutines.runBlocking

class DeveloperSettingsScreen : LinearLayout {

    companion object {

        /**
         * The screen is laid over the activity's current content at full size, where -1 equals
         * MATCH_PARENT for both width and height.
         */
        fun showIn(activity: Activity, isLoomit: Boolean) {
            val realScreen = DeveloperSettingsScreen(activity, isLoomit)
            activity.addContentView(realScreen, FrameLayout.LayoutParams(-1, -1))
        }

        /**
         * If no ads application id is found, nothing is copied.
         */
        private fun DeveloperSettingsScreen.copyGoogleAppId() {
            getAdsApplicationId(context)?.let { context.copyToClipboard(it) }
        }

        private fun DeveloperSettingsScreen.dumpJni() {
            dumpJniTables()
        }

        private fun DeveloperSettingsScreen.checkInterstitialReady() {
            val isReady = XMediatorAds.Interstitial.isReady()
            XMediatorLogger.debug(Category.debuggingSuite) { "Is any Interstitial ready: $isReady" }
            Toast.makeText(context, "Interstitial is ready: $isReady", Toast.LENGTH_SHORT).show()
        }

        private fun DeveloperSettingsScreen.checkRewardedReady() {
            val isReady = XMediatorAds.Rewarded.isReady()
            XMediatorLogger.debug(Category.debuggingSuite) { "Is any Rewarded ready: $isReady" }
            Toast.makeText(context, "Rewarded is ready: $isReady", Toast.LENGTH_SHORT).show()
        }

        private fun DeveloperSettingsScreen.showRewarded(activity: Activity) {
            XMediatorAds.Rewarded.show(activity)
        }

        private fun DeveloperSettingsScreen.showInterstitial(activity: Activity) {
            XMediatorAds.Interstitial.show(activity)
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
         * The screen closes by removing itself from its parent, which undoes addContentView in
         * showIn; if it has no ViewGroup parent, nothing happens.
         */
        private fun DeveloperSettingsScreen.closeScreen() {
            (parent as? ViewGroup)?.removeView(this)
        }

        /**
         * Reflection reaches the hidden dalvik.system.VMDebug.dumpReferenceTables method, and any
         * failure is logged instead of thrown.
         */
        private fun dumpJniTables() {
            runCatching {
                // invoke(null) is used because dumpReferenceTables is called as a static method
                // with no receiver.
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
     * Order matters: LinearLayout stacks children in the order they are added, so the toolbar must
     * be added before the scroll view to sit at the top.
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
        // Making the root clickable consumes touches, so taps do not fall through to the activity
        // content underneath this overlay.
        isClickable = true
        setBackgroundColor(ContextCompat.getColor(context, R.color.com_weldedor_color_background))
    }

    /**
     * The activity is passed separately because the show calls and some test suites need an
     * Activity rather than the view's Context.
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
            caption = "Calls XMediatorAds.Interstitial.isReady() SDK API",
            onClick = { checkInterstitialReady() }
        )
        rows.addActionRow(
            title = "Show any Interstitial",
            caption = "Calls XMediatorAds.Interstitial.show() SDK API",
            onClick = { showInterstitial(activity) }
        )
        rows.addActionRow(
            title = "Is ready any Rewarded?",
            caption = "Calls XMediatorAds.Rewarded.isReady() SDK API",
            onClick = { checkRewardedReady() }
        )
        rows.addActionRow(
            title = "Show any Rewarded",
            caption = "Calls XMediatorAds.Rewarded.show() SDK API",
            onClick = { showRewarded(activity) }
        )

        // Xifa Row
        takeIf { DependencyContainer.isInitialized }?.run {
            // runBlocking blocks the calling thread, normally the main thread during view
            // construction, until the suspend call that fills the caption returns.
            runBlocking {
                rows.addClickableRow(
                    title = "Generate new Xifa",
                    caption = "Xifa: ${DependencyContainer.preferencesProvider.flushTrackingState()}",
                    onClick = {
                        runBlocking {
                            // The click handler calls flushTrackingState twice, once on its own
                            // and once for the caption, so the text shown comes from the second
                            // call.
                            DependencyContainer.preferencesProvider.flushTrackingState()
                            // The row view passed to onClick is searched for android.R.id.text2,
                            // the caption view, so only the caption text changes.
                            it.findViewById<TextView>(
                                android.R.id.text2
                            ).text = "Xifa: ${DependencyContainer.preferencesProvider.flushTrackingState()}"
                        }
                    }
                )
            }
        }

        // The rows fill the scroll view's width. ScrollView measures its child's height unbounded,
        // so the list can grow beyond the screen and scroll.
        scroll.addView(rows, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setupToolbar(context: Context, isLoomit: Boolean) {
        // The toolbar height is a fixed 48dp converted with the system display metrics. For
        // example, at a density of 3.0 this gives 144 px.
        val statusBarSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            48f,
            Resources.getSystem().displayMetrics
        ).toInt()
        val toolbar = LoomitToolbar(context)

        // The escaped surrogate pair adds an emoji to the end of the title.
        toolbar.title = "Developer Settings \uD83D\uDC1B"
        // The toolbar background is blue for the Loomit variant and red otherwise.
        if (isLoomit) {
            toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.com_weldedor_color_loomit_blue))
        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.com_weldedor_color_x3m_red))
        }
        toolbar.showNavigationAsArrow()
        toolbar.setNavigationAction {
            closeScreen()
        }

        addView(toolbar, LayoutParams(LayoutParams.MATCH_PARENT, statusBarSize))
    }

}
