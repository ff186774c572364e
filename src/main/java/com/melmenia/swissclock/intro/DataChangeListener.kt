/*
 * Callback contract, implemented by IntroActivity, for advancing to the next page and changing the
 * title.
 */
package com.melmenia.swissclock.intro

interface DataChangeListener {
    fun onNextClick()
    fun setTitle(title: String)
}
