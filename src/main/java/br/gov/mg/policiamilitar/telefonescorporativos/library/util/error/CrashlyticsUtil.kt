package br.gov.mg.policiamilitar.telefonescorporativos.library.util.error

import android.app.Application
import androidx.core.content.pm.PackageInfoCompat
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Adds app identification to Crashlytics reports.
 */
object CrashlyticsUtil {

    /**
     * Tags every Crashlytics report with the app's package and version. FirebaseApp is
     * initialized first where FirebaseInitProvider has not done it yet (it returns the existing
     * app otherwise).
     */
    fun setCrashlyticsCustomVariables(app: Application) {
        FirebaseApp.initializeApp(app)
        val crashlytics = FirebaseCrashlytics.getInstance()
        // Flags 0 asks for basic package info only, looked up by the app's own package name.
        val packageInfo = app.packageManager.getPackageInfo(app.packageName, 0)
        crashlytics.setCustomKey("packageName", app.packageName)
        crashlytics.setCustomKey("versionName", packageInfo.versionName ?: "")
        // Combines versionCodeMajor with versionCode on API 28 and up, so the value can exceed an
        // Int.
        crashlytics.setCustomKey("versionCode", PackageInfoCompat.getLongVersionCode(packageInfo))
    }
}
