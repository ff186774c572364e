/*
 * Keeps a checked flag and shows it as an end compound drawable. setChecked only updates the icon,
 * while a tap toggles the state and also reports it to the listener.
 */
package com.melmenia.watch.core.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.melmenia.watch.core.Checkable
import com.melmenia.watch.core.R

/**
 * A toggle row: its label with the checkbox icon at the end. A tap toggles it and tells the
 * listener, as CheckableView does.
 */
class CheckableTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) : AppCompatTextView(context, attrs, defStyleAttr), Checkable, View.OnClickListener {

    private var checked: Boolean = false

    private var checkedChangeListener: Checkable.OnCheckedChangeListener? = null

    init {
        setCheckedState()
        // The view is its own click listener. A later setOnClickListener call would replace it and
        // stop the toggling.
        setOnClickListener(this)
    }

    override fun setChecked(checked: Boolean) {
        // A call with the current state skips resetting the drawable.
        if (this.checked != checked) {
            this.checked = checked
            setCheckedState()
        }
    }

    private fun setCheckedState() {
        val icon = if (checked) R.drawable.ic_checkbox_checked else R.drawable.ic_checkbox_unchecked
        // The third slot is the right side, so the checkbox sits to the right of the label.
        setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0)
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

    override fun onClick(v: View?) {
        // Toggling comes first, so the listener receives the new state.
        toggle()
        checkedChangeListener?.onCheckedChanged(this, checked)
    }
}
