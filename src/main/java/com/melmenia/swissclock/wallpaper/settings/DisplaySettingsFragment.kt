/*
 * Shows the wallpaper display settings and writes each change straight to PreferenceHelper.
 * onViewCreated first restores every toggle and the temperature unit label from stored
 * preferences, then attaches the listeners that save later changes. Turning the seconds dial on
 * goes through showDisclaimer, which saves only when OK is pressed; turning it off saves at once.
 * isCelsiusUnit mirrors the stored unit, so showTemperatureUnitChooser can preselect the current
 * choice and keep it in step after each pick.
 */
package com.melmenia.swissclock.wallpaper.settings

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment

import com.melmenia.swissclock.R
import com.melmenia.watch.core.Checkable
import com.melmenia.watch.core.PreferenceHelper
import com.melmenia.watch.core.view.CheckableTextView

class DisplaySettingsFragment : Fragment() {

    /**
     * Local mirror of the stored unit: true for Celsius (stored 2), false for Fahrenheit (stored
     * 1).
     */
    private var isCelsiusUnit = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wallpaper_display_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the fragment has no context, nothing is restored and no listener is attached; the
        // listeners below capture this context's applicationContext.
        context?.apply {
            // States are restored before any listener is attached, so these assignments cannot
            // reach the save handlers or open the disclaimer.
            requireView().findViewById<CheckableTextView>(R.id.secondDialCheckbox).apply {
                isChecked = PreferenceHelper.getDisplayWallpaperSecondDial(applicationContext)
            }
            requireView().findViewById<CheckableTextView>(R.id.dayWeatherCheckbox).apply {
                isChecked = PreferenceHelper.getDisplayWeather(applicationContext)
            }
            requireView().findViewById<CheckableTextView>(R.id.dateCheckbox).apply {
                isChecked = PreferenceHelper.getDisplayDate(applicationContext)
            }
            requireView().findViewById<CheckableTextView>(R.id.stepsCheckbox).apply {
                isChecked = PreferenceHelper.getDisplaySteps(applicationContext)
            }
            requireView().findViewById<CheckableTextView>(R.id.batteryCheckbox).apply {
                isChecked = PreferenceHelper.getDisplayBattery(applicationContext)
            }
            // Stored temperature unit: 1 = Fahrenheit, 2 = Celsius
            if (PreferenceHelper.getTemperatureUnit(applicationContext) == 1) {
                isCelsiusUnit = false
                requireView().findViewById<AppCompatTextView>(R.id.temperatureUnit).text = "F"
            } else {
                // Any stored value other than 1, including an unset one, is treated as Celsius.
                isCelsiusUnit = true
                requireView().findViewById<AppCompatTextView>(R.id.temperatureUnit).text = "C"
            }
            requireView().findViewById<CheckableTextView>(R.id.secondDialCheckbox).setOnCheckedChangeListener(object : Checkable.OnCheckedChangeListener {
                override fun onCheckedChanged(view: View, checked: Boolean) {
                    // Checking does not save here; the true value is written only from the
                    // disclaimer's OK button.
                    if (checked) {
                        showDisclaimer()
                    } else {
                        PreferenceHelper.saveDisplayWallpaperSecondDial(applicationContext, false)
                    }
                }
            })
            requireView().findViewById<CheckableTextView>(R.id.dayWeatherCheckbox).setOnCheckedChangeListener(object : Checkable.OnCheckedChangeListener {
                override fun onCheckedChanged(view: View, checked: Boolean) {
                    PreferenceHelper.saveDisplayWeather(applicationContext, checked)
                }
            })
            requireView().findViewById<CheckableTextView>(R.id.dateCheckbox).setOnCheckedChangeListener(object : Checkable.OnCheckedChangeListener {
                override fun onCheckedChanged(view: View, checked: Boolean) {
                    PreferenceHelper.saveDisplayDate(applicationContext, checked)
                }
            })
            requireView().findViewById<CheckableTextView>(R.id.stepsCheckbox).setOnCheckedChangeListener(object : Checkable.OnCheckedChangeListener {
                override fun onCheckedChanged(view: View, checked: Boolean) {
                    PreferenceHelper.saveDisplaySteps(applicationContext, checked)
                }
            })
            requireView().findViewById<CheckableTextView>(R.id.batteryCheckbox).setOnCheckedChangeListener(object : Checkable.OnCheckedChangeListener {
                override fun onCheckedChanged(view: View, checked: Boolean) {
                    PreferenceHelper.saveDisplayBattery(applicationContext, checked)
                }
            })
            requireView().findViewById<LinearLayout>(R.id.temperatureUnitLayout).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    showTemperatureUnitChooser()
                }
            })
        }
    }

    /**
     * The dialog cannot be cancelled and has only an OK button, so after checking the box the user
     * must confirm before saveDisplayWallpaperSecondDial(true) runs.
     */
    fun showDisclaimer() {
        val builder = AlertDialog.Builder(activity)
        builder.setCancelable(false)
        builder.setMessage("Add the seconds dot may increase battery consumption")
        builder.setPositiveButton("OK", object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, which: Int) {
                // Skipped if the fragment lost its context while the dialog was open, in which
                // case the preference stays unsaved.
                context?.apply {
                    PreferenceHelper.saveDisplayWallpaperSecondDial(applicationContext, true)
                }
                di.dismiss()
            }
        })
        builder.create().show()
    }

    private fun showTemperatureUnitChooser() {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("Choose Temperature Unit")
        // The preselected index follows the array order: 0 for Celsius, 1 for Fahrenheit.
        builder.setSingleChoiceItems(arrayOf("Celsius (C)", "Fahrenheit (F)"), if(!isCelsiusUnit) 1 else 0, object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface?, which: Int) {
                activity?.apply {
                    applicationContext?.apply {
                        // Index 0 selects Celsius and every other index Fahrenheit; the label and
                        // isCelsiusUnit are updated together.
                        isCelsiusUnit = when (which) {
                            0 -> {
                                requireView().findViewById<AppCompatTextView>(R.id.temperatureUnit).text = "C"
                                true
                            }
                            else -> {
                                requireView().findViewById<AppCompatTextView>(R.id.temperatureUnit).text = "F"
                                false
                            }
                        }
                        // Saved with the same coding the restore step reads: 2 for Celsius, 1 for
                        // Fahrenheit.
                        PreferenceHelper.saveTemperatureUnit(this, if(isCelsiusUnit) {
                            2
                        } else {
                            1
                        })
                    }
                }
                // Each tap saves the choice and closes the dialog, so there is no separate confirm
                // step.
                di?.dismiss()
            }
        })
        builder.create().show()
    }

    companion object {
        fun newInstance(): Fragment {
            return DisplaySettingsFragment()
        }
    }

}
