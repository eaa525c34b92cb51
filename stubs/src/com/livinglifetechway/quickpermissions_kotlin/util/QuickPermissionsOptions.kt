// Stands in for QuickPermissions' QuickPermissionsOptions (com.livinglifetechway.quickpermissions_kotlin.util).
package com.livinglifetechway.quickpermissions_kotlin.util

/**
 * Lacks QuickPermissions' rationale and permanently-denied message options.
 */
class QuickPermissionsOptions(
    val handleRationale: Boolean = true,
    val rationaleMethod: ((QuickPermissionsRequest) -> Unit)? = null,
    val permanentlyDeniedMethod: ((QuickPermissionsRequest) -> Unit)? = null
)
