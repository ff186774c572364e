/*
 * Inflates the page layout chosen by layoutId and wires its Next button to the host activity's
 * onNextClick. InfoFinishFragment reuses all of this and swaps only the layout.
 */
package com.melmenia.swissclock.intro.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import com.melmenia.swissclock.R
import com.melmenia.swissclock.intro.DataChangeListener

/**
 * The welcome page: its Next button moves to the next page.
 */
open class InfoStartFragment : Fragment() {

    /**
     * Any layout given here must contain a button with id nextBtn, because onViewCreated looks it
     * up without a null check.
     */
    protected open val layoutId = R.layout.fragment_info_start

    companion object {
        fun newInstance() = InfoStartFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host activity must implement DataChangeListener, or the cast fails on the tap.
        view.findViewById<AppCompatButton>(R.id.nextBtn).setOnClickListener {
            (activity as DataChangeListener).onNextClick()
        }
    }
}
