// Stands in for QuickPermissions' QuickPermissionsRequest (com.livinglifetechway.quickpermissions_kotlin.util).
package com.livinglifetechway.quickpermissions_kotlin.util

import android.content.Intent
import android.net.Uri
import android.provider.Settings

class QuickPermissionsRequest internal constructor(
    private val fragment: PermissionCheckerFragment,
    val permissions: Array<String>,
    val options: QuickPermissionsOptions,
    internal val callback: () -> Unit
) {
    // Asks for the permissions again
    fun proceed() = fragment.requestPermissionsFromUser()

    // Gives up: nothing more happens for this request
    fun cancel() {
        fragment.request = null
    }

    // Opens the app's settings page; on return the permissions are checked again
    fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", fragment.requireContext().packageName, null))
        fragment.startSettingsForResult(intent)
    }
}
