package com.melmenia.watch.core.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import com.google.android.flexbox.FlexboxLayout

/**
 * A radio group laid out by FlexboxLayout: one checkable child at a time is checked. check(id)
 * works as RadioGroup.check does, and a tap on a child checks it.
 */
class FlexboxRadioGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FlexboxLayout(context, attrs, defStyleAttr) {

    interface OnCheckedChangeListener {
        fun onCheckedChanged(group: FlexboxRadioGroup, checkedId: Int)
    }

    private var checkedId = View.NO_ID

    private var onCheckedChangeListener: OnCheckedChangeListener? = null

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        onCheckedChangeListener = listener
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        if (child is Checkable) {
            child.setOnClickListener { check(it.id) }
        }
    }

    fun check(id: Int) {
        if (id != View.NO_ID && id == checkedId) {
            return
        }
        (findViewById<View>(checkedId) as? Checkable)?.isChecked = false
        (findViewById<View>(id) as? Checkable)?.isChecked = true
        checkedId = id
        onCheckedChangeListener?.onCheckedChanged(this, id)
    }
}
