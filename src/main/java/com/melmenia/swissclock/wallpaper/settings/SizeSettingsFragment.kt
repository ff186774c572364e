/*
 * Shows the Size tab's layout, whose resize button opens ResizeActivity. The factory stores the
 * given pager id in the fragment's arguments under the key pagerId.
 */
package com.melmenia.swissclock.wallpaper.settings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import com.melmenia.swissclock.R

/**
 * The Size tab: leads to ResizeActivity.
 */
class SizeSettingsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wallpaper_size_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<AppCompatButton>(R.id.resizeBtn).setOnClickListener {
            startActivity(Intent(activity, ResizeActivity::class.java))
        }
    }

    companion object {
        /**
         * pagerId is the settings pager that holds this tab.
         */
        fun newInstance(pagerId: Int): Fragment {
            return SizeSettingsFragment().apply {
                // Arguments are kept when the system re-creates the fragment, which constructor
                // parameters would not be.
                arguments = Bundle().apply { putInt("pagerId", pagerId) }
            }
        }
    }
}
