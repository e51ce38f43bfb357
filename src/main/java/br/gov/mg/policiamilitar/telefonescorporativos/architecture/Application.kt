/*
 * Sets up process-wide state when the app process starts. onCreate first stores the application
 * context in the companion, then sets the Crashlytics custom variables and installs
 * LogcatReporter, and finally refreshes the FCM token and subscribes to topics. The companion
 * keeps static references that other code can read without holding a Context. ctx can only be
 * written by this class, while currentActivity is publicly writable and is not set in this file.
 */
package br.gov.mg.policiamilitar.telefonescorporativos.architecture

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.multidex.MultiDexApplication
import br.gov.mg.policiamilitar.telefonescorporativos.library.fcm.FcmTokenManager
import br.gov.mg.policiamilitar.telefonescorporativos.library.util.error.CrashlyticsUtil
import br.gov.mg.policiamilitar.telefonescorporativos.library.util.error.LogcatReporter

class Application : MultiDexApplication() {
    companion object {
        const val TAG: String = "TelCorp"

        @SuppressLint("StaticFieldLeak")
        var ctx: Context? = null
            private set

        @SuppressLint("StaticFieldLeak")
        var currentActivity: Activity? = null
    }

    override fun onCreate() {
        super.onCreate()
        Log.i(TAG, "Application fillRecycleView started")
        ctx = applicationContext
        CrashlyticsUtil.setCrashlyticsCustomVariables(this)
        Log.i(TAG, "Crashlytic custom variables set")
        LogcatReporter.install("br.gov.mg.policiamilitar.telefonescorporativos")
        Log.i(TAG, "LogcatReporter set")

        // Atualiza o token e as assinaturas de tópico do FCM no startup do aplicativo
        try {
            // refresh and subscribeTopics share one try block, so an exception from refresh also
            // skips subscribeTopics and the log line after it.
            FcmTokenManager.refresh(this)
            FcmTokenManager.subscribeTopics()
            Log.i(TAG, "Application FcmTokenManager.subscribeTopics done")
        } catch (_: Exception) {
            // Falhas do FCM são ignoradas silenciosamente
        }
    }
}
