// Stands in for QuickPermissions (com.livinglifetechway.quickpermissions_kotlin): runWithPermissions on an activity.
package com.livinglifetechway.quickpermissions_kotlin

import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.livinglifetechway.quickpermissions_kotlin.util.PermissionCheckerFragment
import com.livinglifetechway.quickpermissions_kotlin.util.QuickPermissionsOptions
import com.livinglifetechway.quickpermissions_kotlin.util.QuickPermissionsRequest

/**
 * Runs the callback at once when all permissions are held; otherwise a headless fragment asks for them.
 */
fun AppCompatActivity.runWithPermissions(
    vararg permissions: String,
    options: QuickPermissionsOptions = QuickPermissionsOptions(),
    callback: () -> Unit
) {
    if (permissions.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) {
        callback()
        return
    }
    val fragment = supportFragmentManager.findFragmentByTag(PermissionCheckerFragment.TAG) as? PermissionCheckerFragment
        ?: PermissionCheckerFragment().also {
            supportFragmentManager.beginTransaction().add(it, PermissionCheckerFragment.TAG).commitNow()
        }
    fragment.request = QuickPermissionsRequest(fragment, arrayOf(*permissions), options, callback)
    fragment.requestPermissionsFromUser()
}
