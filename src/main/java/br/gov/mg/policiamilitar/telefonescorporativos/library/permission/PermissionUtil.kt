/*
 * Checks runtime permissions and asks the user when any is missing.
 */
package br.gov.mg.policiamilitar.telefonescorporativos.library.permission

import android.app.Activity
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionUtil {

    fun getPermission(arrPermissions: Array<String>, activity: Activity): Boolean {

        val arrPermissionsToRequest: MutableList<String> = ArrayList()

        for (permission in arrPermissions) {

            if (ContextCompat.checkSelfPermission(activity.applicationContext, permission) != PackageManager.PERMISSION_GRANTED) {
                arrPermissionsToRequest.add(permission)
            }
        }

        if (!arrPermissionsToRequest.isEmpty()) {
            // Requests the whole array, not only the missing permissions, with request code 10,
            // which the activity's permission result callback receives.
            ActivityCompat.requestPermissions(activity, arrPermissions, 10)
        }

        // Returns true only when all were already granted, and an empty array yields true without
        // a request.
        return arrPermissionsToRequest.isEmpty()
    }

}
