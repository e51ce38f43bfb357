package br.gov.mg.policiamilitar.telefonescorporativos.library.fcm.command.factory

import android.util.Log
import br.gov.mg.policiamilitar.telefonescorporativos.library.fcm.command.ICommand
import br.gov.mg.policiamilitar.telefonescorporativos.library.fcm.command.NotifyUserCommand
import br.gov.mg.policiamilitar.telefonescorporativos.library.fcm.command.UnknownCommand
import br.gov.mg.policiamilitar.telefonescorporativos.library.fcm.command.UpdateCommand
import org.json.JSONException
import org.json.JSONObject

object CommandFactory {

    //Constantes do json para comando
    private const val DEF_ID_COMMAND = "comando"
    private const val DEF_CMD_UPDATE = "atualizar"
    private const val DEF_CMD_NOTIFICATION = "notificacao"
    private const val DEF_PAYLOAD = "payload"

    private const val TAG = "CommandFactory"

    //Método que vai receber os dados da mensagem
    //e retornar o respectivo IComando
    @Throws(JSONException::class)
    fun createCommand(data: Map<String,String>?): ICommand? {
        // A "payload" entry, when present, must itself hold a JSON object string; otherwise the
        // flat data map is used as the JSON. A null map throws NullPointerException.
        var json: JSONObject = if(data!!.containsKey(DEF_PAYLOAD)){
            // Malformed payload text throws JSONException out of this method, since it is outside
            // the try below.
            JSONObject(data[DEF_PAYLOAD].toString())
        }else{
            JSONObject(data)
        }

        return try {
            // A missing "comando" key makes get throw JSONException, caught below; a non-string
            // value throws ClassCastException, which is not caught.
            when (json[DEF_ID_COMMAND] as String?) {
                null -> UnknownCommand()
                DEF_CMD_UPDATE -> UpdateCommand()
                DEF_CMD_NOTIFICATION -> //Como essa notificação tem os dados da mensagem, pode ser passado direto o json
                    // para enviar a notificação ao usuário
                    NotifyUserCommand(json)
                else -> UnknownCommand()
            }
        } catch (e: JSONException) {
            // Lookup failures degrade to UnknownCommand instead of propagating.
            Log.e(TAG, "Error creating FCM command", e)
            UnknownCommand()
        }

    }
}
