/*
 * Lets the user choose the color of the home-screen widget's seconds dot and turn that dot on or
 * off. The inflated layout holds 25 color swatches in a radio group, each carrying its color
 * string as a view tag, plus a checkbox for showing the dot. Picking a swatch or toggling the
 * checkbox stores the choice through PreferenceHelper. When at least one SwissClockWidget is
 * placed, it then sends that widget a config-changed broadcast. Swatches other than the first need
 * a purchase from the host activity's BillingProvider, turning the dot on first goes through a
 * disclaimer, and onResume re-checks the swatch that matches the saved color.
 */
package com.melmenia.swissclock.clockwidget.settings

import android.app.AlertDialog
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.melmenia.swissclock.clockwidget.R
import com.melmenia.watch.core.PreferenceHelper
import com.melmenia.watch.core.SwissClockWidget
import com.melmenia.watch.core.billing.BillingProvider
import com.melmenia.watch.core.view.FlexboxRadioGroup
import com.melmenia.watchface.swissclock.theme.WatchThemeHelper
import com.melmenia.watchface.swissclock.theme.WidgetTheme

@Deprecated("Since 1.3.1")
class DotSettingsFragment : Fragment() {

    /**
     * Set in onActivityCreated, which the fragment lifecycle runs after onViewCreated, so the
     * swatch listener reads it when a swatch is clicked rather than when the listener is set up.
     * It stays null when the host activity does not implement BillingProvider; then a paid swatch
     * neither saves a color nor starts a purchase.
     */
    private var billingProvider: BillingProvider? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_widget_dot_settings, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        billingProvider = activity as? BillingProvider
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each swatch's tag is its color string, and the same string is passed as both WidgetTheme
        // arguments to build its preview. A missing id is skipped by the safe call, but a tag that
        // is not a String fails the cast.
        requireView().findViewById<com.melmenia.watch.core.view.CircleColorView>(R.id.color0)?.let {
            (it.tag as String).also { tag -> it.watchTheme = WidgetTheme(tag, tag) }
        }
        requireView().findViewById<com.melmenia.watch.core.view.CircleColorView>(R.id.color1)?.let {
            (it.tag as String).also { tag -> it.watchTheme = WidgetTheme(tag, tag) }
        }
        requireView().findViewById<com.melmenia.watch.core.view.CircleColorView>(R.id.color2)?.let {
            (it.tag as String).also { tag -> it.watchTheme = WidgetTheme(tag, tag) }
        }
        requireView().findViewById<com.melmenia.watch.core.view.CircleColorView>(R.id.color3)?.let {
            (it.tag as String).also { tag -> it.watchTheme = WidgetTheme(tag, tag) }
        }
        requireView().findViewById<com.melmenia.watch.core.view.CircleColorView>(R.id.color4)?.let {
            (it.tag as String).also { tag -> it.watchTheme = WidgetTheme(tag, tag) }
        }
        requireView().findViewById<com.melmenia.watch.core.view.CircleColorView>(R.id.color5)?.let {
            (it.tag as String).also { tag -> it.watchTheme = WidgetTheme(tag, tag) }
        }
        requireView().findViewById<com.melmenia.watch.core.view.CircleColorView>(R.id.color6)?.let {
            (it.tag as String).also { tag -> it.watchTheme = WidgetTheme(tag, tag) }
        }
        requireView().findViewById<com.melmenia.watch.core.view.CircleColorView>(R.id.color7)?.let {
            (it.tag as String).also { tag -> it.watchTheme = WidgetTheme(tag, tag) }
        }
        requireView().findViewById<com.melmenia.watch.core.view.CircleColorView>(R.id.color8)?.let {
            (it.tag as String).also { tag -> it.watchTheme = WidgetTheme(tag, tag) }
        }
        requireView().findViewById<com.melmenia.watch.core.view.CircleColorView>(R.id.color9)?.let {
            (it.tag as String).also { tag -> it.watchTheme = WidgetTheme(tag, tag) }
        }
        requireView().findViewById<com.melmenia.watch.core.view.CircleColorView>(R.id.color10)?.let {
            (it.tag as String).also { tag -> it.watchTheme = WidgetTheme(tag, tag) }
        }
        requireView().findViewById<com.melmenia.watch.core.view.CircleColorView>(R.id.color11)?.let {
            (it.tag as String).also { tag -> it.watchTheme = WidgetTheme(tag, tag) }
        }
        requireView().findViewById<com.melmenia.watch.core.view.CircleColorView>(R.id.color12)?.let {
            (it.tag as String).also { tag -> it.watchTheme = WidgetTheme(tag, tag) }
        }
        requireView().findViewById<com.melmenia.watch.core.view.CircleColorView>(R.id.color13)?.let {
            (it.tag as String).also { tag -> it.watchTheme = WidgetTheme(tag, tag) }
        }
        requireView().findViewById<com.melmenia.watch.core.view.CircleColorView>(R.id.color14)?.let {
            (it.tag as String).also { tag -> it.watchTheme = WidgetTheme(tag, tag) }
        }
        requireView().findViewById<com.melmenia.watch.core.view.CircleColorView>(R.id.color15)?.let {
            (it.tag as String).also { tag -> it.watchTheme = WidgetTheme(tag, tag) }
        }
        requireView().findViewById<com.melmenia.watch.core.view.CircleColorView>(R.id.color16)?.let {
            (it.tag as String).also { tag -> it.watchTheme = WidgetTheme(tag, tag) }
        }
        requireView().findViewById<com.melmenia.watch.core.view.CircleColorView>(R.id.color17)?.let {
            (it.tag as String).also { tag -> it.watchTheme = WidgetTheme(tag, tag) }
        }
        requireView().findViewById<com.melmenia.watch.core.view.CircleColorView>(R.id.color18)?.let {
            (it.tag as String).also { tag -> it.watchTheme = WidgetTheme(tag, tag) }
        }
        requireView().findViewById<com.melmenia.watch.core.view.CircleColorView>(R.id.color19)?.let {
            (it.tag as String).also { tag -> it.watchTheme = WidgetTheme(tag, tag) }
        }
        requireView().findViewById<com.melmenia.watch.core.view.CircleColorView>(R.id.color20)?.let {
            (it.tag as String).also { tag -> it.watchTheme = WidgetTheme(tag, tag) }
        }
        requireView().findViewById<com.melmenia.watch.core.view.CircleColorView>(R.id.color21)?.let {
            (it.tag as String).also { tag -> it.watchTheme = WidgetTheme(tag, tag) }
        }
        requireView().findViewById<com.melmenia.watch.core.view.CircleColorView>(R.id.color22)?.let {
            (it.tag as String).also { tag -> it.watchTheme = WidgetTheme(tag, tag) }
        }
        requireView().findViewById<com.melmenia.watch.core.view.CircleColorView>(R.id.color23)?.let {
            (it.tag as String).also { tag -> it.watchTheme = WidgetTheme(tag, tag) }
        }
        requireView().findViewById<com.melmenia.watch.core.view.CircleColorView>(R.id.color24)?.let {
            (it.tag as String).also { tag -> it.watchTheme = WidgetTheme(tag, tag) }
        }

        // The checked swatch id decides between saving the color and starting a purchase.
        requireView().findViewById<FlexboxRadioGroup>(R.id.flowGroup).setOnCheckedChangeListener(object : FlexboxRadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: FlexboxRadioGroup, checkedId: Int) {
                // The first color is free, the others need the premium purchase
                if (checkedId == requireView().findViewById<com.melmenia.watch.core.view.CircleColorView>(R.id.color0).id) {
                    changeDotColor(checkedId)
                } else if (billingProvider?.hasPurchased() == true) {
                    changeDotColor(checkedId)
                } else {
                    // This branch does not update the stored color, even though the group has
                    // already moved its check to the clicked swatch. The next onResume checks the
                    // swatch that matches the saved tag again.
                    billingProvider?.getBillingManager()?.initiatePremiumPurchase(activity)
                }
            }
        })

        context?.let {
            // The saved state is applied before the listener below is attached, so restoring it
            // neither saves anything nor opens the disclaimer.
            requireView().findViewById<com.melmenia.watch.core.view.CheckableTextView>(R.id.secondDialCheckbox).isChecked = PreferenceHelper.getDisplayWidgetSecondDial(it.applicationContext)
            requireView().findViewById<com.melmenia.watch.core.view.CheckableTextView>(R.id.secondDialCheckbox)
                .setOnCheckedChangeListener(object : com.melmenia.watch.core.Checkable.OnCheckedChangeListener {
                override fun onCheckedChanged(checkableView: View?, isChecked: Boolean) {
                    // Turning the dot on is only saved from the disclaimer's OK button, while
                    // turning it off is saved at once. For example, checking the box saves nothing
                    // until OK is pressed.
                    if (isChecked) {
                        showDisclaimer()
                    } else {
                        changeDisplaySettings(isChecked)
                    }
                }
            })

        }
    }

    override fun onResume() {
        super.onResume()

        view?.let {
            // Inside apply, this is the saved color tag, or the default when nothing is stored.
            // findViewWithTag finds the swatch whose tag equals it, so a saved color with no
            // matching swatch checks color0 instead.
            PreferenceHelper.getWidgetSecondDial(it.context, WatchThemeHelper.widgetSecondDialDefaultColor).apply {
                requireView().findViewById<FlexboxRadioGroup>(R.id.flowGroup).check((
                        it.findViewWithTag<com.melmenia.watch.core.view.CircleColorView>(this)
                            ?: requireView().findViewById<com.melmenia.watch.core.view.CircleColorView>(R.id.color0)
                        ).id
                )
            }
        }
    }

    private fun showDisclaimer() {
        // The dialog cannot be cancelled and has only a positive button, so it closes only through
        // OK, which saves true and refreshes the widgets.
        val alertDialogBox = AlertDialog.Builder(activity)
        alertDialogBox.setCancelable(false)
        alertDialogBox.setMessage("Add the seconds dot may increase battery consumption")
        alertDialogBox.setPositiveButton("OK") { dialog: DialogInterface, _: Int ->
            changeDisplaySettings(true)
            dialog.dismiss()
        }
        alertDialogBox.create().show()
    }

    /**
     * Saves the show-dot flag first, so the widget reads the new value when the broadcast reaches
     * it. It does nothing once the fragment is detached, because context is then null.
     */
    private fun changeDisplaySettings(isChecked: Boolean) {
        context?.let {
            PreferenceHelper.saveDisplayWidgetSecondDial(it.applicationContext, isChecked)
            val appWidgetManager = AppWidgetManager.getInstance(it.applicationContext)
            if (appWidgetManager != null) {
                // Lists the placed instances of SwissClockWidget; the broadcast below is sent only
                // when at least one exists.
                val ids = appWidgetManager.getAppWidgetIds(ComponentName(it, SwissClockWidget::class.java))
                if (ids.isNotEmpty()) {
                    // The intent names the widget class explicitly, and ACTION_CONFIG_CHANGED is
                    // used as a boolean extra key rather than as the intent action.
                    with(Intent(context, SwissClockWidget::class.java)) {
                        putExtra(SwissClockWidget.ACTION_CONFIG_CHANGED, true)
                        it.sendBroadcast(this)
                    }
                }
            }
        }
    }

    /**
     * Looks up the checked swatch by id and saves its tag as the dot color, then sends the same
     * refresh broadcast as changeDisplaySettings. checkedId must be the id of a swatch in this
     * fragment's view whose tag is a String, or the cast throws.
     */
    private fun changeDotColor(checkedId: Int) {
        activity?.let {
            PreferenceHelper.saveWidgetSecondDial(it.applicationContext, view?.findViewById<com.melmenia.watch.core.view.CircleColorView>(checkedId)?.tag as String)
            val appWidgetManager = AppWidgetManager.getInstance(it.applicationContext)
            if (appWidgetManager != null) {
                // With no placed widgets the color is still saved, and a widget added later can
                // read it from the preferences.
                val ids = appWidgetManager.getAppWidgetIds(ComponentName(it.applicationContext, SwissClockWidget::class.java))
                if (ids.isNotEmpty()) {
                    with(Intent(context, SwissClockWidget::class.java)) {
                        putExtra(SwissClockWidget.ACTION_CONFIG_CHANGED, true)
                        it.sendBroadcast(this)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Takes no arguments; everything the fragment shows comes from PreferenceHelper and the
         * layout tags.
         */
        fun newInstance(): Fragment {
            return DotSettingsFragment()
        }
    }

}
