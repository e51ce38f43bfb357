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
        // Throws on the calling thread if Application.ctx is not set yet.
        val context = Application.ctx!!
        // Even a call from the main thread only shows the toast on a later turn of the loop.
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * While another snackbar shows, Material's SnackbarManager holds the new one only weakly until its
     * turn; the view's tag keeps it referenced so a garbage collection can't drop it, for no longer than
     * that view lives.
     */
    fun sendSnackBarMessage(view: View, text: String) {
        // A later message on the same view replaces the tag, releasing the earlier snackbar.
        view.tag = Snackbar.make(view, text, Snackbar.LENGTH_LONG).apply { show() }
    }
}
