/*
 * Lets the user pick the clock widget's color from a grid of color views, stores the chosen color
 * and tells any placed widgets to refresh. onViewCreated paints each color view from its string
 * tag and installs a checked-change listener on the radio group. onResume checks the view whose
 * tag matches the saved color; if the listener runs for that, its first test makes it a no-op. The
 * listener allows color0 for free and any other color only when the billing provider reports a
 * purchase, otherwise it starts the purchase flow. changeClockColor writes the view's tag to
 * PreferenceHelper and broadcasts ACTION_CONFIG_CHANGED.
 */
package com.melmenia.swissclock.clockwidget.settings

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import com.melmenia.swissclock.clockwidget.R
import com.melmenia.watch.core.PreferenceHelper
import com.melmenia.watch.core.SwissClockWidget
import com.melmenia.watch.core.billing.BillingProvider
import com.melmenia.watch.core.view.CircleColorView
import com.melmenia.watch.core.view.FlexboxRadioGroup
import com.melmenia.watchface.swissclock.theme.WatchThemeHelper
import com.melmenia.watchface.swissclock.theme.WidgetTheme

class ClockSettingsFragment : Fragment() {

    /**
     * Taken from the host activity in onActivityCreated. It stays null if the activity does not
     * implement BillingProvider: then purchased is false and the purchase call is skipped, so only
     * color0 can be applied.
     */
    private var billingProvider: BillingProvider? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_widget_clock_settings, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // onActivityCreated runs after onViewCreated, so the listener must read this field when a
        // color is tapped, not when the listener is installed.
        billingProvider = activity as? BillingProvider
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each color view's tag holds the color code used for both theme colors.
        requireView().findViewById<CircleColorView?>(R.id.color0)?.let { it.setWatchTheme(WidgetTheme(it.tag as String, it.tag as String)) }
        // A view id absent from the layout is skipped by ?.let, but a present view whose tag is
        // not a String makes the cast throw.
        requireView().findViewById<CircleColorView?>(R.id.color1)?.let { it.setWatchTheme(WidgetTheme(it.tag as String, it.tag as String)) }
        requireView().findViewById<CircleColorView?>(R.id.color2)?.let { it.setWatchTheme(WidgetTheme(it.tag as String, it.tag as String)) }
        requireView().findViewById<CircleColorView?>(R.id.color3)?.let { it.setWatchTheme(WidgetTheme(it.tag as String, it.tag as String)) }
        requireView().findViewById<CircleColorView?>(R.id.color4)?.let { it.setWatchTheme(WidgetTheme(it.tag as String, it.tag as String)) }
        requireView().findViewById<CircleColorView?>(R.id.color5)?.let { it.setWatchTheme(WidgetTheme(it.tag as String, it.tag as String)) }
        requireView().findViewById<CircleColorView?>(R.id.color6)?.let { it.setWatchTheme(WidgetTheme(it.tag as String, it.tag as String)) }
        requireView().findViewById<CircleColorView?>(R.id.color7)?.let { it.setWatchTheme(WidgetTheme(it.tag as String, it.tag as String)) }
        requireView().findViewById<CircleColorView?>(R.id.color8)?.let { it.setWatchTheme(WidgetTheme(it.tag as String, it.tag as String)) }
        requireView().findViewById<CircleColorView?>(R.id.color9)?.let { it.setWatchTheme(WidgetTheme(it.tag as String, it.tag as String)) }
        requireView().findViewById<CircleColorView?>(R.id.color10)?.let { it.setWatchTheme(WidgetTheme(it.tag as String, it.tag as String)) }
        requireView().findViewById<CircleColorView?>(R.id.color11)?.let { it.setWatchTheme(WidgetTheme(it.tag as String, it.tag as String)) }
        requireView().findViewById<CircleColorView?>(R.id.color12)?.let { it.setWatchTheme(WidgetTheme(it.tag as String, it.tag as String)) }
        requireView().findViewById<CircleColorView?>(R.id.color13)?.let { it.setWatchTheme(WidgetTheme(it.tag as String, it.tag as String)) }
        requireView().findViewById<CircleColorView?>(R.id.color14)?.let { it.setWatchTheme(WidgetTheme(it.tag as String, it.tag as String)) }
        requireView().findViewById<CircleColorView?>(R.id.color15)?.let { it.setWatchTheme(WidgetTheme(it.tag as String, it.tag as String)) }
        requireView().findViewById<CircleColorView?>(R.id.color16)?.let { it.setWatchTheme(WidgetTheme(it.tag as String, it.tag as String)) }
        requireView().findViewById<CircleColorView?>(R.id.color17)?.let { it.setWatchTheme(WidgetTheme(it.tag as String, it.tag as String)) }
        requireView().findViewById<CircleColorView?>(R.id.color18)?.let { it.setWatchTheme(WidgetTheme(it.tag as String, it.tag as String)) }
        requireView().findViewById<CircleColorView?>(R.id.color19)?.let { it.setWatchTheme(WidgetTheme(it.tag as String, it.tag as String)) }
        requireView().findViewById<CircleColorView?>(R.id.color20)?.let { it.setWatchTheme(WidgetTheme(it.tag as String, it.tag as String)) }
        requireView().findViewById<CircleColorView?>(R.id.color21)?.let { it.setWatchTheme(WidgetTheme(it.tag as String, it.tag as String)) }
        requireView().findViewById<CircleColorView?>(R.id.color22)?.let { it.setWatchTheme(WidgetTheme(it.tag as String, it.tag as String)) }
        requireView().findViewById<CircleColorView?>(R.id.color23)?.let { it.setWatchTheme(WidgetTheme(it.tag as String, it.tag as String)) }
        requireView().findViewById<CircleColorView?>(R.id.color24)?.let { it.setWatchTheme(WidgetTheme(it.tag as String, it.tag as String)) }

        // The tag of the checked view is the value that is compared with and written to the saved
        // preference, so tags must equal the stored color strings exactly.
        requireView().findViewById<FlexboxRadioGroup>(R.id.flowGroup).setOnCheckedChangeListener(object : FlexboxRadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: FlexboxRadioGroup, @IdRes checkedId: Int) {
                // Re-selecting the saved color, as onResume does, changes nothing and needs no purchase.
                if (group.findViewById<CircleColorView>(checkedId)?.tag == PreferenceHelper.getWidgetClock(group.context, WatchThemeHelper.widgetClockDefaultColor)) return
                // Always let users change default watch theme.
                val colorId0 = requireView().findViewById<CircleColorView>(R.id.color0).id
                // color0 is always allowed, so a user without a purchase can still switch back to
                // it.
                if (checkedId == colorId0) {
                    changeClockColor(checkedId)
                } else {
                    // Check if user is already paid or not.
                    val purchased = billingProvider?.hasPurchased() ?: false

                    // If user is paid, let user change watch theme.
                    if (purchased) {
                        // Paid users reach the same save path as color0, so colors 1 to 24 differ
                        // from it only by this purchase check.
                        changeClockColor(checkedId)
                    } else {
                        // Otherwise, start payment.
                        billingProvider?.billingManager?.initiatePremiumPurchase(activity)
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()

        // view is null before onCreateView or after the view is destroyed; then nothing is
        // checked.
        view?.let { v ->
            val colorMainClock = PreferenceHelper.getWidgetClock(v.context, WatchThemeHelper.widgetClockDefaultColor)

            val radioGroup = requireView().findViewById<FlexboxRadioGroup>(R.id.flowGroup)
            // findViewWithTag matches by equals. If no view carries the saved color, for example a
            // stored value not present in any tag, color0 is checked instead, so some view is
            // always selected.
            val colorView = v.findViewWithTag<CircleColorView>(colorMainClock) ?: requireView().findViewById<CircleColorView>(R.id.color0)

            // The radio group checks the view by id, so each color view needs a unique id in the
            // layout.
            radioGroup.check(colorView.id)
        }
    }

    /**
     * Takes the id of a color view in this fragment's layout and does nothing once the fragment is
     * detached from its activity.
     */
    private fun changeClockColor(@IdRes colorViewId: Int) {
        activity?.let { a ->
            PreferenceHelper.saveWidgetClock(a.applicationContext, view?.findViewById<CircleColorView>(colorViewId)?.tag as String)

            // The application context is used for the preference, the widget manager and the
            // component name, so no activity reference is kept by them.
            val appWidgetManager = AppWidgetManager.getInstance(a.applicationContext)
            appWidgetManager?.let { manager ->
                val widgetIds = manager.getAppWidgetIds(ComponentName(a.applicationContext, SwissClockWidget::class.java))
                // With no placed instances of SwissClockWidget the broadcast is skipped; the new
                // color is still saved and is read later by whatever reads the preference.
                if (widgetIds.isNotEmpty()) {
                    // An explicit intent aimed at the SwissClockWidget class, so only that
                    // receiver gets ACTION_CONFIG_CHANGED.
                    val intent = Intent(context, SwissClockWidget::class.java)
                    intent.action = SwissClockWidget.ACTION_CONFIG_CHANGED
                    a.sendBroadcast(intent)
                }
            }
        }
    }

    companion object {
        /**
         * Takes no arguments, so the fragment needs nothing from a Bundle and reads all its state
         * from preferences and the host activity.
         */
        fun newInstance(): Fragment = ClockSettingsFragment()
    }
}
