/*
 * Builds a horizontal toolbar view from an inflated layout, taking its title, back-arrow
 * navigation and background color from XML attributes at construction. Child views are looked up
 * by id when used, so they exist only after the init block inflates the layout. Action buttons
 * come from a small builder: buttons() runs the Buttons block, which fills buttonsList with Button
 * settings, then turns each entry into an inflated ImageView.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R

class LoomitToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Looked up by id on every read rather than cached, so it only works once init has inflated
     * the layout.
     */
    private val navigationButton: ImageView
        get() = findViewById(R.id.navigationButton)

    private val titleView: TextView
        get() = findViewById(R.id.title)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        // Inflation must come before the attributes are read, since setTitle and
        // showNavigationAsArrow below reach views in this layout.
        inflate(context, R.layout.com_weldedor_layout_toolbar, this)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.X3MToolbar, defStyleRes, 0)

        typedArray.getString(R.styleable.X3MToolbar_title)?.let { setTitle(it) }

        if (typedArray.getBoolean(R.styleable.X3MToolbar_showNavigationAsArrow, false)) {
            showNavigationAsArrow()
        }

        // A color of 0 counts as unset, so a fully transparent value leaves the background
        // unchanged.
        typedArray.getColor(R.styleable.X3MToolbar_color, 0)
            .takeIf { it != 0 }
            ?.let { setBackgroundColor(it) }

        typedArray.recycle()
    }

    /**
     * Declared after init, so it is not yet initialized while init runs, and init must not call
     * buttons().
     */
    private val buttonsList = mutableListOf<Button>()

    fun buttons(buttons: Buttons.() -> Unit) {
        val buttonsContainerView: LinearLayout = findViewById(R.id.buttonsContainer)
        // Clearing both the views and the list makes each call replace the earlier buttons instead
        // of adding to them.
        buttonsContainerView.removeAllViews()
        buttonsList.clear()
        Buttons().apply(buttons)
        buttonsList.forEach { button ->
            val buttonView = LayoutInflater.from(context)
                .inflate(R.layout.com_weldedor_layout_toolbar_button, buttonsContainerView, false) as ImageView
            with(button) {
                // Null fields keep whatever the button layout already sets, and contentDescription
                // holds a string resource id.
                id?.let { buttonView.id = it }
                icon?.let { buttonView.setImageResource(it) }
                contentDescription?.let { buttonView.contentDescription = buttonView.context.getString(it) }
                buttonView.setOnClickListener { action() }
            }
            buttonsContainerView.addView(buttonView)
        }
    }

    fun setNavigationAction(action: () -> Unit) {
        navigationButton.setOnClickListener { action() }
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    fun showNavigationAsArrow() {
        navigationButton.run {
            setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.com_weldedor_drawable_baseline_arrow_back
                )
            )
            visibility = View.VISIBLE
        }
    }

    inner class Buttons {

        fun button(buttonBuilder: Button.() -> Unit) {
            buttonsList.add(Button().apply(buttonBuilder))
        }
    }

    class Button {
        var id: Int? = null
        var icon: Int? = null
        var contentDescription: Int? = null
        var action: () -> Unit = {}
    }
}
