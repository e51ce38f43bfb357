/*
 * Fallback command that only logs an error; CommandFactory returns it for missing, unrecognized or
 * unparsable commands.
 */
package br.gov.mg.policiamilitar.telefonescorporativos.library.fcm.command

import android.content.Context
import android.util.Log

class UnknownCommand: ICommand {
    override fun execute(ctx: Context) {
        Log.e(TAG, "unknown command executed")
    }

    companion object {
        const val TAG = "UnknownCommand"
    }
}
