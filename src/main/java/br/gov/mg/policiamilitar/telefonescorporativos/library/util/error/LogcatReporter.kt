package br.gov.mg.policiamilitar.telefonescorporativos.library.util.error

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Sends exceptions to Crashlytics together with the recent logcat lines of this process.
 */
object LogcatReporter {

    const val TAG = "LogcatReporter"
    /**
     * Kept as text because it goes straight into the logcat argument list.
     */
    private const val DEF_LOGCAT_LINES = "200"

    /**
     * Reports every uncaught exception, then hands it on to the handler that was installed before.
     */
    fun install(packageName: String) {
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            reportExceptionWithLogcat(Exception("Uncaught exception in $packageName", throwable))
            // With no previous handler, nothing else runs after the report.
            previousHandler?.uncaughtException(thread, throwable)
        }
    }

    /**
     * Failures to read logcat or to reach Crashlytics are only logged.
     */
    fun reportExceptionWithLogcat(e: Exception) {
        try {
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.log(readLogcat())
            crashlytics.recordException(e)
        } catch (error: Exception) {
            Log.e(TAG, "Error reporting exception", error)
        }
    }

    private fun readLogcat(): String {
        return try {
            // -d dumps and exits instead of following, -t keeps only the last lines, and --pid
            // keeps this process's lines only.
            val process = Runtime.getRuntime().exec(arrayOf("logcat", "-d", "-t", DEF_LOGCAT_LINES, "--pid", android.os.Process.myPid().toString()))
            process.inputStream.bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            Log.e(TAG, "Error reading logcat", e)
            ""
        }
    }
}
