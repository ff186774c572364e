package com.melmenia.swissclock

import com.android.billingclient.api.BillingClient
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Sets the package's install time that long ago, as an install then would. */
fun installedAgo(ms: Long) {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).firstInstallTime =
        System.currentTimeMillis() - ms
}

fun installedHoursAgo(hours: Long) = installedAgo(hours * 3_600_000)

/** Empties the billing stand-in's store: nothing owned, no purchase flow launched. */
fun clearBillingStore() {
    BillingClient.clearPurchasesForTest()
    BillingClient.clearLaunchedFlowsForTest()
}
