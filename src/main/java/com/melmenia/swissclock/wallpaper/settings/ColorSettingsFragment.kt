/*
 * Lets the user choose a wallpaper color theme from thirty circle views in a radio group and
 * stores the chosen theme id in preferences. onViewCreated binds each circle to a theme read from
 * its tag and installs a listener that saves the first circle's theme at once but sends other
 * picks through the host activity's billing provider first. onResume checks the circle whose theme
 * matches the saved id, falling back to the first circle. The billing provider is captured in
 * onActivityCreated; without one, picking any circle but the first saves nothing and starts no
 * purchase.
 */
package com.melmenia.swissclock.wallpaper.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.melmenia.swissclock.R
import com.melmenia.watch.core.PreferenceHelper
import com.melmenia.watch.core.billing.BillingProvider
import com.melmenia.watch.core.view.CircleColorView
import com.melmenia.watch.core.view.FlexboxRadioGroup
import com.melmenia.watchface.swissclock.theme.WatchThemeHelper

class ColorSettingsFragment : Fragment() {

    /**
     * Host activity as a BillingProvider, or null when the activity does not implement it; the
     * listener then treats every non-free pick as unpurchased and its purchase call does nothing.
     */
    private var billingProvider: BillingProvider? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wallpaper_color_settings, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A safe cast, so an activity that is not a BillingProvider leaves the field null instead
        // of throwing.
        billingProvider = activity as? BillingProvider
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each color view's tag holds the id of the wallpaper theme it shows
        requireView().findViewById<CircleColorView>(R.id.color0)?.let { it.watchTheme = WatchThemeHelper.getWallpaperTheme((it.tag as? String)?.toInt() ?: 0) }
        // As on the line above, a missing or non-String tag falls back to theme 0, while a String
        // tag that is not a number makes toInt() throw; for example, tag "7" binds the circle to
        // getWallpaperTheme(7).
        requireView().findViewById<CircleColorView>(R.id.color1)?.let { it.watchTheme = WatchThemeHelper.getWallpaperTheme((it.tag as? String)?.toInt() ?: 0) }
        requireView().findViewById<CircleColorView>(R.id.color2)?.let { it.watchTheme = WatchThemeHelper.getWallpaperTheme((it.tag as? String)?.toInt() ?: 0) }
        requireView().findViewById<CircleColorView>(R.id.color3)?.let { it.watchTheme = WatchThemeHelper.getWallpaperTheme((it.tag as? String)?.toInt() ?: 0) }
        requireView().findViewById<CircleColorView>(R.id.color4)?.let { it.watchTheme = WatchThemeHelper.getWallpaperTheme((it.tag as? String)?.toInt() ?: 0) }
        requireView().findViewById<CircleColorView>(R.id.color5)?.let { it.watchTheme = WatchThemeHelper.getWallpaperTheme((it.tag as? String)?.toInt() ?: 0) }
        requireView().findViewById<CircleColorView>(R.id.color6)?.let { it.watchTheme = WatchThemeHelper.getWallpaperTheme((it.tag as? String)?.toInt() ?: 0) }
        requireView().findViewById<CircleColorView>(R.id.color7)?.let { it.watchTheme = WatchThemeHelper.getWallpaperTheme((it.tag as? String)?.toInt() ?: 0) }
        requireView().findViewById<CircleColorView>(R.id.color8)?.let { it.watchTheme = WatchThemeHelper.getWallpaperTheme((it.tag as? String)?.toInt() ?: 0) }
        requireView().findViewById<CircleColorView>(R.id.color9)?.let { it.watchTheme = WatchThemeHelper.getWallpaperTheme((it.tag as? String)?.toInt() ?: 0) }
        requireView().findViewById<CircleColorView>(R.id.color10)?.let { it.watchTheme = WatchThemeHelper.getWallpaperTheme((it.tag as? String)?.toInt() ?: 0) }
        requireView().findViewById<CircleColorView>(R.id.color11)?.let { it.watchTheme = WatchThemeHelper.getWallpaperTheme((it.tag as? String)?.toInt() ?: 0) }
        requireView().findViewById<CircleColorView>(R.id.color12)?.let { it.watchTheme = WatchThemeHelper.getWallpaperTheme((it.tag as? String)?.toInt() ?: 0) }
        requireView().findViewById<CircleColorView>(R.id.color13)?.let { it.watchTheme = WatchThemeHelper.getWallpaperTheme((it.tag as? String)?.toInt() ?: 0) }
        requireView().findViewById<CircleColorView>(R.id.color14)?.let { it.watchTheme = WatchThemeHelper.getWallpaperTheme((it.tag as? String)?.toInt() ?: 0) }
        requireView().findViewById<CircleColorView>(R.id.color15)?.let { it.watchTheme = WatchThemeHelper.getWallpaperTheme((it.tag as? String)?.toInt() ?: 0) }
        requireView().findViewById<CircleColorView>(R.id.color16)?.let { it.watchTheme = WatchThemeHelper.getWallpaperTheme((it.tag as? String)?.toInt() ?: 0) }
        requireView().findViewById<CircleColorView>(R.id.color17)?.let { it.watchTheme = WatchThemeHelper.getWallpaperTheme((it.tag as? String)?.toInt() ?: 0) }
        requireView().findViewById<CircleColorView>(R.id.color18)?.let { it.watchTheme = WatchThemeHelper.getWallpaperTheme((it.tag as? String)?.toInt() ?: 0) }
        requireView().findViewById<CircleColorView>(R.id.color19)?.let { it.watchTheme = WatchThemeHelper.getWallpaperTheme((it.tag as? String)?.toInt() ?: 0) }
        requireView().findViewById<CircleColorView>(R.id.color20)?.let { it.watchTheme = WatchThemeHelper.getWallpaperTheme((it.tag as? String)?.toInt() ?: 0) }
        requireView().findViewById<CircleColorView>(R.id.color21)?.let { it.watchTheme = WatchThemeHelper.getWallpaperTheme((it.tag as? String)?.toInt() ?: 0) }
        requireView().findViewById<CircleColorView>(R.id.color22)?.let { it.watchTheme = WatchThemeHelper.getWallpaperTheme((it.tag as? String)?.toInt() ?: 0) }
        requireView().findViewById<CircleColorView>(R.id.color23)?.let { it.watchTheme = WatchThemeHelper.getWallpaperTheme((it.tag as? String)?.toInt() ?: 0) }
        requireView().findViewById<CircleColorView>(R.id.color24)?.let { it.watchTheme = WatchThemeHelper.getWallpaperTheme((it.tag as? String)?.toInt() ?: 0) }
        requireView().findViewById<CircleColorView>(R.id.color25)?.let { it.watchTheme = WatchThemeHelper.getWallpaperTheme((it.tag as? String)?.toInt() ?: 0) }
        requireView().findViewById<CircleColorView>(R.id.color26)?.let { it.watchTheme = WatchThemeHelper.getWallpaperTheme((it.tag as? String)?.toInt() ?: 0) }
        requireView().findViewById<CircleColorView>(R.id.color27)?.let { it.watchTheme = WatchThemeHelper.getWallpaperTheme((it.tag as? String)?.toInt() ?: 0) }
        requireView().findViewById<CircleColorView>(R.id.color28)?.let { it.watchTheme = WatchThemeHelper.getWallpaperTheme((it.tag as? String)?.toInt() ?: 0) }
        requireView().findViewById<CircleColorView>(R.id.color29)?.let { it.watchTheme = WatchThemeHelper.getWallpaperTheme((it.tag as? String)?.toInt() ?: 0) }

        // The saved-theme check comes first, so billing is only consulted for a real change of
        // theme.
        requireView().findViewById<FlexboxRadioGroup>(R.id.flowGroup).setOnCheckedChangeListener(object : FlexboxRadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: FlexboxRadioGroup, checkedId: Int) {
                // Re-selecting the saved theme, as onResume does, changes nothing and needs no purchase.
                if (group.findViewById<CircleColorView>(checkedId)?.watchTheme?.id == PreferenceHelper.getWallpaperThemeId(group.context)) return
                // Only the color0 circle is free; checked ids are view ids, so the comparison uses
                // its id.
                if (checkedId == requireView().findViewById<CircleColorView>(R.id.color0).id) { // Free color option
                    changeClockColor(checkedId)
                } else {
                    // hasPurchased() returning false, or no provider at all, both land here; the
                    // preference is not written, and the next onResume re-checks the saved theme's
                    // circle, undoing the visible selection.
                    if (billingProvider?.hasPurchased() != true) {
                        billingProvider?.billingManager?.initiatePremiumPurchase(activity)
                    } else {
                        // Reached only when the provider reports a purchase, so every paid theme
                        // is saved through the same path as the free one.
                        changeClockColor(checkedId)
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        view?.let { view ->
            val theme = WatchThemeHelper.getWallpaperTheme(PreferenceHelper.getWallpaperThemeId(view.context))
            val radio = requireView().findViewById<FlexboxRadioGroup>(R.id.flowGroup)
            // findViewWithTag compares tags by equality, so the theme id must match a circle's tag
            // string exactly; if no circle carries it, color0 is checked instead of leaving the
            // group empty.
            radio.check((view.findViewWithTag<CircleColorView>(theme.id.toString()) ?: requireView().findViewById<CircleColorView>(R.id.color0)).id)
        }
    }

    /**
     * Resolves the circle by the checked view id inside this fragment's view and saves its theme
     * id, writing 0 when the circle or its theme cannot be found.
     */
    private fun changeClockColor(checkedId: Int) {
        // After detaching there is no activity and so no context to save with, and the call
        // becomes a no-op.
        if (activity == null) {
            return
        }
        val view = view?.findViewById<CircleColorView>(checkedId)
        val selected = view?.watchTheme
        val appContext = activity?.applicationContext
        appContext?.let {
            // The application context is passed, so the save does not rely on the activity
            // outliving the call.
            PreferenceHelper.saveWallpaperTheme(appContext, selected?.id ?: 0)
        }
    }

    companion object {
        /**
         * Takes no arguments, since everything the fragment shows comes from its layout tags and
         * the saved preference.
         */
        fun newInstance(): Fragment {
            return ColorSettingsFragment()
        }
    }
}
