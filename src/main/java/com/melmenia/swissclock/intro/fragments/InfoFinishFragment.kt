package com.melmenia.swissclock.intro.fragments

import com.melmenia.swissclock.R

/**
 * The last page ("Done"): its button, like the welcome page's, calls onNextClick, which ends the
 * intro on the last page.
 */
class InfoFinishFragment : InfoStartFragment() {

    override val layoutId = R.layout.fragment_info_finish

    companion object {
        fun newInstance() = InfoFinishFragment()
    }
}
