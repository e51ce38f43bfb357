package br.gov.mg.policiamilitar.telefonescorporativos.architecture.repository

import android.app.Application
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.model.room.database.AppDatabase
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.model.room.database.entities.Contact
import br.gov.mg.policiamilitar.telefonescorporativos.library.http.retrofit.contacts.ContactService
import br.gov.mg.policiamilitar.telefonescorporativos.library.util.Device

/**
 * Classe para intermediar os dados entre as requisições ao servidor e a camada de persistência de dados contidos na classe AppDatabase
 */
class MainRepository(var context: Application) {

    /**
     * Fails with a NullPointerException at construction if getInstance returns null.
     */
    private val room = AppDatabase.getInstance(context)!!

    fun getContacts(): List<Contact> {
        return room.contactDao().all()
    }

    /**
     * Faz uma requisição ao servidor para obter os contatos de telefone
     */
    fun getContactsFromServer() {
        // Nothing is requested when no IMEI is returned.
        val imeis = Device().getIMEIs(context)
        if (imeis.isNotEmpty()) {
            val imei1: String? = imeis[0]
            val imei2: String? = when {
                imeis.size > 1 -> imeis[1]
                else -> ""
            }

            // Calls the server when imei1 is non-null, or when a second entry exists and is
            // non-null; a missing second entry is sent as an empty string.
            if (imei1 != null || imeis.size > 1 && imei2 != null) {
                ContactService(context).getContacts(imeis[0], imei2)
            }
        }


    }

    /**
     *
     * Filtra os contatos de telefone por meio de uma String
     *
     * @param query Parâmetro usado para o filtro de busca na query
     */
    fun searchContacts(query: String?): List<Contact> {
        // The query is passed through unchanged, including null.
        return room.contactDao().search(query)
    }

    companion object {
        const val TAG = "MainRepository"
    }

}
