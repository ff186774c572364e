/*
 * Shows an intro step that reflects and requests two permissions: fine location and read access to
 * step-count data through Google Fit sign-in options. When the view is created, each CheckableView
 * is checked if its permission is already held and made checkable only if it is not. Toggling a
 * view starts the matching request. Location goes through RxPermissions, whose result updates the
 * view directly, and fitness goes through GoogleSignIn.requestPermissions, whose result comes back
 * through onActivityResult keyed by fitReqCode. The button holder advances through the host's
 * DataChangeListener, but first shows a confirmation dialog if either permission is missing.
 */
package com.melmenia.swissclock.intro.fragments

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.melmenia.swissclock.R
import com.melmenia.swissclock.intro.DataChangeListener
import com.melmenia.watch.core.Checkable
import com.melmenia.watch.core.view.CheckableView
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer

class InfoPermissionFragment : Fragment(), Checkable.OnCheckedChangeListener {

    /**
     * Request code passed to GoogleSignIn.requestPermissions; onActivityResult acts only on
     * results carrying this value.
     */
    private val fitReqCode = 12
    /**
     * Read access to raw and aggregated step-count deltas; hasFitnessPermission and the request
     * both use this same set, so a grant counts only when the account holds both types.
     */
    private val fitnessOptions = FitnessOptions.builder()
            .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
            .build()

    companion object {
        fun newInstance() = InfoPermissionFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_info_permission, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Checked mirrors the current grant, and a granted permission is made non-checkable so it
        // cannot be toggled again.
        hasLocationPermission().let {
            requireView().findViewById<CheckableView>(R.id.locationPermission).isChecked = it
            requireView().findViewById<CheckableView>(R.id.locationPermission).setCheckable(!it)
        }

        hasFitnessPermission().let {
            requireView().findViewById<CheckableView>(R.id.accountPermission).isChecked = it
            requireView().findViewById<CheckableView>(R.id.accountPermission).setCheckable(!it)
        }

        // Listeners are attached after the initial state is set, so the assignments above run
        // before this fragment is registered as listener.
        requireView().findViewById<CheckableView>(R.id.locationPermission).setOnCheckedChangeListener(this)
        requireView().findViewById<CheckableView>(R.id.accountPermission).setOnCheckedChangeListener(this)

        // Requires the host activity to implement DataChangeListener, since it is cast directly on
        // click.
        requireView().findViewById<LinearLayout>(R.id.buttonHolder).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Both permissions are checked again at click time rather than read from the
                // views, so a grant made outside this screen still counts.
                if (!(hasLocationPermission() && hasFitnessPermission()))
                    showDisclaimerDialog()
                else (activity as DataChangeListener).onNextClick()
            }
        })
    }

    /**
     * Returns false while the fragment has no context; otherwise compares the fine-location check
     * with PERMISSION_GRANTED.
     */
    private fun hasLocationPermission(): Boolean {
        context?.let {
            return ContextCompat.checkSelfPermission(it.applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        }
        return false
    }

    /**
     * With no context returns false; otherwise asks whether the last signed-in account holds every
     * scope in fitnessOptions.
     */
    private fun hasFitnessPermission(): Boolean {
        context?.let {
            return GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(it.applicationContext), fitnessOptions)
        }
        return false
    }

    /**
     * Dispatches on the toggled view's id; the checked value is ignored, so any toggle of either
     * view starts a request.
     */
    override fun onCheckedChanged(checkableView: View?, checked: Boolean) {
        checkableView?.id?.let {
            when (it) {
                requireView().findViewById<CheckableView>(R.id.locationPermission).id -> {
                    // The single Boolean result checks the box on grant and leaves it checkable on
                    // denial so the user can try again.
                    RxPermissions(this)
                            .request(Manifest.permission.ACCESS_FINE_LOCATION)
                            .subscribe(object : Consumer<Boolean> {
                                override fun accept(t: Boolean) {
                                    requireView().findViewById<CheckableView>(R.id.locationPermission).isChecked = t
                                    requireView().findViewById<CheckableView>(R.id.locationPermission).setCheckable(!t)
                                }
                            })
                }
                requireView().findViewById<CheckableView>(R.id.accountPermission).id -> {
                    // The outcome is delivered to onActivityResult with fitReqCode, not returned
                    // here.
                    GoogleSignIn.requestPermissions(
                            this,
                            fitReqCode,
                            GoogleSignIn.getLastSignedInAccount(context?.applicationContext),
                            fitnessOptions)
                }
                else -> Unit
            }
        }
    }

    /**
     * Only fitReqCode results are handled: RESULT_OK checks and locks the account box, while any
     * other result code, such as a cancel, unchecks it and leaves it checkable.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    fitReqCode -> {
                        requireView().findViewById<CheckableView>(R.id.accountPermission).isChecked = true
                        requireView().findViewById<CheckableView>(R.id.accountPermission).setCheckable(false)
                    }
                }

            }
            else -> {
                when (requestCode) {
                    fitReqCode -> {
                        requireView().findViewById<CheckableView>(R.id.accountPermission).isChecked = false
                        requireView().findViewById<CheckableView>(R.id.accountPermission).setCheckable(true)
                    }
                }
            }
        }
    }

    /**
     * Builds a non-cancelable dialog so the user must choose: proceed dismisses and moves on to
     * the next step despite missing permissions, and back only dismisses.
     */
    private fun showDisclaimerDialog() {
        val v = layoutInflater.inflate(R.layout.dialog_authorization, null)
        val text_title = v.findViewById<AppCompatTextView>(R.id.title)
        val text_subtitle = v.findViewById<AppCompatTextView>(R.id.subtitle)
        val button_proceed = v.findViewById<AppCompatTextView>(R.id.proceed)
        val button_back = v.findViewById<AppCompatTextView>(R.id.back)

        text_title.text = "Authorisation(s) missing"

        val builder = AlertDialog.Builder(requireActivity())
        builder.setView(v)
        builder.setCancelable(false)

        // The dialog is created before the buttons are wired because both click handlers need b to
        // dismiss it.
        val b = builder.create()
        button_proceed.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                b.dismiss()
                (activity as DataChangeListener).onNextClick()
            }
        })
        button_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                b.dismiss()
            }
        })
        b.show()
    }

}
