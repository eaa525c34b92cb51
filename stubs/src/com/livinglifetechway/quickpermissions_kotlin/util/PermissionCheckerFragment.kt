// Stands in for QuickPermissions' PermissionCheckerFragment (com.livinglifetechway.quickpermissions_kotlin.util):
// a headless fragment that asks for permissions and reports the outcome.
@file:Suppress("DEPRECATION")

package com.livinglifetechway.quickpermissions_kotlin.util

import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

class PermissionCheckerFragment : Fragment() {

    companion object {
        const val TAG = "com.livinglifetechway.quickpermissions_kotlin.util.PermissionCheckerFragment"
        private const val PERMISSIONS_REQUEST_CODE = 199
        private const val SETTINGS_REQUEST_CODE = 200
    }

    internal var request: QuickPermissionsRequest? = null

    internal fun requestPermissionsFromUser() {
        request?.let { requestPermissions(it.permissions, PERMISSIONS_REQUEST_CODE) }
    }

    internal fun startSettingsForResult(intent: Intent) = startActivityForResult(intent, SETTINGS_REQUEST_CODE)

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val request = request ?: return
        // An empty result means the request was interrupted
        if (requestCode != PERMISSIONS_REQUEST_CODE || grantResults.isEmpty()) return
        report(request, permissions.filterIndexed { i, _ -> grantResults[i] != PackageManager.PERMISSION_GRANTED })
    }

    // Back from the settings: reported as an answer to the request, with the permissions held now
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val request = request ?: return
        if (requestCode == SETTINGS_REQUEST_CODE) report(request, request.permissions.filter {
            ContextCompat.checkSelfPermission(requireContext(), it) != PackageManager.PERMISSION_GRANTED })
    }

    private fun report(request: QuickPermissionsRequest, denied: List<String>) {
        // If a permission is still denied and no matching method is set (rationaleMethod with
        // handleRationale on, or permanentlyDeniedMethod), nothing happens and the callback never
        // runs, whereas QuickPermissions falls back to its own dialogs.
        when {
            denied.isEmpty() -> request.callback()
            denied.any { shouldShowRequestPermissionRationale(it) } -> {
                if (request.options.handleRationale) request.options.rationaleMethod?.invoke(request)
            }
            else -> request.options.permanentlyDeniedMethod?.invoke(request)
        }
    }
}
