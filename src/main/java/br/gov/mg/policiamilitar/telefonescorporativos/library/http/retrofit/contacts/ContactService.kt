/*
 * Fetches the device's contact list from the production API and hands it to PhoneBookRunnable on a
 * background thread. getContacts enqueues the call. Non-successful HTTP statuses are rerouted into
 * onFailure as ResponseFailureException, so transport errors and error statuses share one path: it
 * broadcasts "error-internet" and reports any response text. A successful reply whose "agenda"
 * array is empty is treated as having no contacts. It broadcasts "error-imei", sets a preference
 * flag, starts the runnable with a true flag and deletes all messages from the database.
 */
package br.gov.mg.policiamilitar.telefonescorporativos.library.http.retrofit.contacts

import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import br.gov.mg.policiamilitar.telefonescorporativos.architecture.model.room.database.AppDatabase
import br.gov.mg.policiamilitar.telefonescorporativos.library.http.retrofit.APIClient
import br.gov.mg.policiamilitar.telefonescorporativos.library.http.retrofit.IAPIInterface
import br.gov.mg.policiamilitar.telefonescorporativos.library.http.retrofit.base.ResponseFailureException
import br.gov.mg.policiamilitar.telefonescorporativos.library.http.url.IAppRest
import br.gov.mg.policiamilitar.telefonescorporativos.library.preferences.PreferenceManager
import br.gov.mg.policiamilitar.telefonescorporativos.library.sync.PhoneBookRunnable
import br.gov.mg.policiamilitar.telefonescorporativos.library.util.error.LogcatReporter

import com.google.gson.JsonObject

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ContactService(val context: Context) {

    fun getContacts(imeiSlot1: String?, imeiSlot2: String?) {
        val apiService = APIClient().getClient(context, IAppRest.DEF_BASE_URL_PRODUCTION).create(IAPIInterface::class.java)
        // Both IMEIs are joined with "@", and a null slot becomes the text "null", for example
        // "123@null".
        val call = apiService.getContacts("$imeiSlot1@$imeiSlot2")!!
        call.enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                // The body stays empty for plain network errors, and only a
                // ResponseFailureException adds body and error body text. An IOException while
                // reading that text is swallowed, so the broadcast and logging still run.
                var body = ""
                try {
                    if (t is ResponseFailureException) {
                        if (t.response.body() != null)
                            body = t.response.body().toString()

                        if (t.response.errorBody() != null) {
                            body += t.response.errorBody()!!.string()
                        }
                    }
                } catch (e: IOException) {
                }
                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("error-internet"))

                Log.e(TAG, "SyncRunnable.onFailure: body = $body", t)
                LogcatReporter.reportExceptionWithLogcat(Exception("SyncRunnable.onFailure: body = $body", t))
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                // A non-2xx code such as 404 becomes a ResponseFailureException whose message is
                // DEF_NOT_OK_MESSAGE followed by "404". It then takes the same failure path.
                if (!response.isSuccessful) {
                    onFailure(
                            call,
                            ResponseFailureException(APIClient.DEF_NOT_OK_MESSAGE + response.code(), response))
                } else {
                    // A null body, a missing "agenda" or a non-array "agenda" throws here and is
                    // only logged, with no broadcast sent.
                    try {
                        val json = response.body()!!
                        val array = json.get("agenda").asJsonArray

                        if (array.size() > 0) {
                            // Clears the no-contacts flag that the empty branch sets.
                            PreferenceManager(context).removeKey("telCorp.NO_CONTACTS_NO_PERMISSION")

                            // The phone book work runs on a new thread rather than on the
                            // callback's thread.
                            Thread(PhoneBookRunnable(array, context)).start()
                        } else {
                            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(
                                    "error-imei"))
                            PreferenceManager(context).setBoolean("telCorp.NO_CONTACTS_NO_PERMISSION", true)
                            Thread(PhoneBookRunnable(array, context, true)).start()
                            val db = AppDatabase.getInstance(context)
                            // If getInstance returns null, the !! throws, and the catch below logs
                            // it.
                            db!!.messageDao().deleteAll()
                        }
                    } catch (e: Exception) {

                        Log.e(TAG, "Error processing response.", e)
                        LogcatReporter.reportExceptionWithLogcat(Exception("Error processing response.", e))
                    }

                }
            }
        })
    }

    companion object {

        const val TAG = "ContactService"
    }
}
