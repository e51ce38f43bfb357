package br.gov.mg.policiamilitar.telefonescorporativos.library.util

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.Application
import com.google.android.material.snackbar.Snackbar

object AppMessage {

    /**
     * Shows the toast on the main thread with the application context, so any thread may call it.
     */
    fun sendToast(text: String) {
        val context = Application.ctx!!
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show()
        }
    }

    fun sendSnackBarMessage(view: View, text: String) {
        Snackbar.make(view, text, Snackbar.LENGTH_LONG).show()
    }
}
