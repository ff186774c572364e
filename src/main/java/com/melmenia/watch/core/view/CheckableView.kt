/*
 * A row view built from XML attributes: optional icon, title, optional subtitle, check mark and
 * optional divider, inflated into this frame. It keeps a checked flag that each click on the row
 * toggles, and clicks then notify the listener. setChecked called from code only swaps the
 * check-mark image and does not notify. Colors are shared: the title color also tints the check
 * mark, and the subtitle color paints the divider.
 */
package com.melmenia.watch.core.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.melmenia.watch.core.Checkable
import com.melmenia.watch.core.R

class CheckableView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), Checkable, View.OnClickListener {

    //custom attr
    private var showBorder: Boolean = true
    private var icon: Drawable? = null
    private var title: String? = null
    private var subtitle: String? = null
    /**
     * These defaults, opaque white and mid grey, match the fallbacks used when attributes are
     * read.
     */
    private var titleTextColor: Int = 0xFFFFFFFF.toInt()
    private var subTitleTextColor: Int = 0xFF888888.toInt()

    /**
     * Starts false, and no image is set for it during init; only a real change swaps the
     * check-mark drawable.
     */
    private var checked: Boolean = false

    private var checkedChangeListener: Checkable.OnCheckedChangeListener? = null

    init {
        //Declare to get custom attribute set at run time
        val array = context.obtainStyledAttributes(attrs, R.styleable.CheckableView, defStyleAttr, 0)
        if (array != null) {
            try {
                // A missing title or subtitle attribute leaves the field null, which hides the
                // subtitle.
                icon = array.getDrawable(R.styleable.CheckableView_cv_icon)
                title = array.getString(R.styleable.CheckableView_cv_title)
                subtitle = array.getString(R.styleable.CheckableView_cv_subtitles)
                titleTextColor = array.getColor(R.styleable.CheckableView_cv_titleTextColor, 0xFFFFFFFF.toInt())
                subTitleTextColor = array.getColor(R.styleable.CheckableView_cv_subtitleTextColor, 0xFF888888.toInt())
                showBorder = array.getBoolean(R.styleable.CheckableView_cv_showBorder, true)
            } finally {
                //release variables when finished
                array.recycle()
            }
        }

        //Inflate XML Layout for the Custom Checkable View
        val inflatedLayout = View.inflate(context, R.layout.layout_checkable_view, null)

        // The icon box uses the drawable's intrinsic height over width: a 48x24 drawable gives
        // 0.5. The layout's AspectRatioView must declare its own nonzero aspectRatio, or inflation
        // throws before this line; this call only replaces that ratio.
        if (icon != null) {
            val iconRatio = (icon!!.intrinsicHeight.toFloat() / icon!!.intrinsicWidth)
            val aspectRatioView: AspectRatioView = inflatedLayout.findViewById(R.id.iconLayout)
            aspectRatioView.setRatio(iconRatio)
            inflatedLayout.findViewById<AppCompatImageView>(R.id.icon).setImageDrawable(icon)
        } else {
            // Without an icon, the box takes no space in the layout.
            inflatedLayout.findViewById<AspectRatioView>(R.id.iconLayout).visibility = View.GONE
        }

        val titleView: AppCompatTextView = inflatedLayout.findViewById(R.id.title)
        titleView.text = title
        titleView.setTextColor(titleTextColor)
        inflatedLayout.findViewById<AppCompatImageView>(R.id.checkMark).imageTintList = ColorStateList.valueOf(titleTextColor)
        val subTitleView = inflatedLayout.findViewById<AppCompatTextView>(R.id.subtitle)
        if (subtitle != null) {
            subTitleView.text = subtitle
            subTitleView.setTextColor(subTitleTextColor)
        } else {
            subTitleView.visibility = View.GONE
        }

        if (showBorder) {
            inflatedLayout.findViewById<View>(R.id.divider).setBackgroundColor(subTitleTextColor)
        } else {
            inflatedLayout.findViewById<View>(R.id.divider).visibility = View.GONE
        }

        // The whole row toggles on click from the start, whether or not setCheckable is called.
        inflatedLayout.setOnClickListener(this)

        this.addView(inflatedLayout)
    }

    fun setCheckable(checkable: Boolean) {
        // Needs a child with id container, or assigning the lookup to a non-null View throws.
        val container: View = findViewById(R.id.container)
        if (checkable) {
            container.setOnClickListener(this)
        } else {
            container.setOnClickListener(null)
        }
        // After setOnClickListener, which makes the view clickable even for a null listener.
        container.isClickable = checkable
        container.isFocusable = checkable
    }

    /**
     * The guard skips redundant image swaps. The listener is not called here; only onClick calls
     * it.
     */
    override fun setChecked(checked: Boolean) {
        if (this.checked != checked) {
            this.checked = checked
            setCheckedState()
        }
    }

    private fun setCheckedState() {
        val checkView: AppCompatImageView = findViewById(R.id.checkMark)
        if (isChecked) {
            checkView.setImageResource(R.drawable.ic_checkbox_checked)
        } else {
            checkView.setImageResource(R.drawable.ic_checkbox_unchecked)
        }
    }

    override fun isChecked(): Boolean {
        return this.checked
    }

    override fun toggle() {
        setChecked(!checked)
    }

    override fun setOnCheckedChangeListener(onCheckedChangeListener: Checkable.OnCheckedChangeListener?) {
        this.checkedChangeListener = onCheckedChangeListener
    }

    /**
     * The toggle runs first, so the listener receives the new state: clicking an unchecked row
     * passes true.
     */
    override fun onClick(v: View?) {
        toggle()
        if (checkedChangeListener != null) {
            checkedChangeListener!!.onCheckedChanged(this, checked)
        }
    }
}
