/*
 * Exercises the location permission flow from the home screen: a permanent denial offers app
 * settings, a denial with rationale offers a retry, and a grant fills the nearby lists. answer
 * replies to the recorded system permission request. sydney feeds a fixed GPS fix. dialogButton
 * checks the latest alert's message and presses one of its buttons. After the grant, the same
 * nearest-first order must appear on Home and on the search screen.
 */
package org.elrofen.tycmemberapp

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.provider.Settings
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.elrofen.tycmemberapp.activities.home.HomeActivity
import org.elrofen.tycmemberapp.fragments.search.SearchScreenFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class LocationTest : AppTest() {

    /**
     * The ten nearest merchants to the central Sydney fix, nearest first, as the row text before "
     * From".
     */
    private val nearest = listOf("Harbour Bean Cafe", "Bondi Bakehouse", "Manly Surf Wear", "Parramatta Auto Care",
        "Fitzroy Espresso", "Laneway Bistro", "Yarra Threads", "Southbank Cuts", "River City Gym", "Fortitude Noodle House")

    /** The system's permission screen answers the last request, as the user chooses. */
    private fun answer(activity: HomeActivity, granted: Boolean) {
        // Robolectric records the permission request as an activity started for result. The test
        // checks that fine then coarse location is requested and returns the same result for both.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.action)
        val names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
        assertEquals(listOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION), request.getStringArrayExtra(names)!!.toList())
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // putExtras copies the requested names into the result, so the app can match each result
        // to its permission.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().putExtras(request)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(result, result)))
        idle()
    }

    /** The device reports a position in central Sydney. */
    private fun sydney() {
        shadowOf(context.getSystemService(LocationManager::class.java)).simulateLocation(Location(GPS_PROVIDER).apply {
            latitude = -33.8688
            longitude = 151.2093
        })
        idle()
    }

    /**
     * Each dialog is identified by its message, so a wrong dialog fails here before any button is
     * pressed.
     */
    private fun dialogButton(message: Int, button: Int) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(context.getString(message), shadowOf(dialog).message)
        dialog.getButton(button).performClick()
        idle()
    }

    @Test
    fun grantedAccessShowsTheNearestMerchantsOnHomeAndSearch() {
        // GPS must be enabled before launch, or no location would ever reach the app.
        shadowOf(context.getSystemService(LocationManager::class.java)).setProviderEnabled(GPS_PROVIDER, true)
        val activity = launch()
        val nearby = activity.findViewById<RecyclerView>(R.id.homeScreenNearbyYourLocationRecyclerView)
        // The nearby list stays hidden until access is granted.
        assertEquals(View.GONE, nearby.visibility)
        activity.tap(R.id.enableAccessButton)

        // Denied for good: the dialog offers the app's settings
        answer(activity, granted = false)
        // With no rationale to show, the denial counts as permanent, and the positive button opens
        // the app's details settings.
        dialogButton(R.string.permission_permanently_denied_info, DialogInterface.BUTTON_POSITIVE)
        val settings = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // Returning from settings without allowing access brings the same dialog back.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null)
        idle()
        // Back without allowing it: the dialog comes again; after Cancel, Home is on top and back closes the app
        dialogButton(R.string.permission_permanently_denied_info, DialogInterface.BUTTON_NEGATIVE)
        activity.onBackPressed()
        // After Cancel, back finishes the activity rather than leaving some other screen on top.
        assertTrue(activity.isFinishing)

        // Denied with a rationale to show: "Try again" asks once more, and this time the user allows it
        activity.tap(R.id.enableAccessButton)
        // Now a rationale is due, so the denial brings the retry dialog instead.
        shadowOf(context.packageManager).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true)
        answer(activity, granted = false)
        dialogButton(R.string.permission_rationale_info, DialogInterface.BUTTON_POSITIVE)
        // The permissions are granted in the package before the result arrives, so a later
        // permission check agrees with the granted answer.
        shadowOf(context as Application).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        answer(activity, granted = true)

        assertEquals(View.GONE, activity.findViewById<View>(R.id.locationPermissionAccessSection).visibility)
        // Four empty rows show before any position is known.
        assertEquals(listOf("", "", "", ""), rows(nearby))
        sydney()
        waitUntil { rows(nearby).all(String::isNotEmpty) }
        assertEquals(nearest, rows(nearby).map { it.substringBefore(" From") })

        activity.tap(R.id.searchBar)
        val search = activity.supportFragmentManager.findFragmentByTag(SearchScreenFragment.TAG)!!.requireView()
        sydney()
        val list = search.findViewById<RecyclerView>(R.id.nearbyYourLocationRecyclerView)
        waitUntil { list.adapter != null }
        assertEquals(View.GONE, search.findViewById<View>(R.id.permissionSection).visibility)
        assertEquals(nearest, rows(list).map { it.substringBefore(" km").substringBeforeLast(" ") })
        // Search rows read "name distance km FROM discount", so the name is cut before the
        // distance. The nearest, Harbour Bean Cafe, is 0.85 km from the fix.
        assertTrue(rows(list)[0], rows(list)[0].matches(Regex("Harbour Bean Cafe 0\\.85 km FROM 10%")))
    }
}
