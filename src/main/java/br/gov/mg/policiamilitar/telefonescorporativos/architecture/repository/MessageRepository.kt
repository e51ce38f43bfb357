package br.gov.mg.policiamilitar.telefonescorporativos.architecture.repository

import android.app.Application
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.model.room.database.AppDatabase
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.model.room.database.entities.Message

/**
 * Classe para intermediar os dados entre as requisições ao servidor e a camada de persistência de dados contidos na classe AppDatabase
 */
class MessageRepository(var context: Application) {

    private val room = AppDatabase.getInstance(context)!!

    /**
     * busca as notificações salvas
     */
    fun getMessages(): List<Message> {
        return room.messageDao().all()
    }

    /**
     * Remove uma notificação
     */
    fun deleteMessage(m: Message): Int {
        // Deletes by id only; returns the number of rows removed, zero if the id is absent.
        return room.messageDao().delete(m.id)
    }

    /**
     * Exclui todas as notificações
     */
    fun deleteAllMessages(): Int {
        return room.messageDao().deleteAll()
    }

    /**
     * Marca a notificação como lida ou não lida
     */
    fun markAsReadOrUnread(m: Message) {
        // Toggles the flag in place on the caller's object before persisting, so the caller sees
        // the new state even if the update does not succeed.
        m.read = !m.read
        room.messageDao().update(m)
    }

    companion object {
        const val TAG = "MessageRepository"
    }

}
