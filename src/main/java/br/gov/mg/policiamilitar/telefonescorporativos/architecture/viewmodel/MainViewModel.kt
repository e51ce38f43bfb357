/*
 * Keeps the contact list that the UI observes as LiveData. The list is filled either by a full
 * load from MainRepository or by a text search run on ioThread. A flag records which of the two
 * paths produced the current list. Building the view model starts a full load at once.
 */
package br.gov.mg.policiamilitar.telefonescorporativos.architecture.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.model.room.database.entities.Contact
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.repository.MainRepository
import br.gov.mg.policiamilitar.telefonescorporativos.library.room.ioThread

class MainViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        const val TAG = "MainViewModel"
    }

    private val _list = MutableLiveData<List<Contact>>()
    private var mainRepository = MainRepository(application)
    val contacts: LiveData<List<Contact>> = _list

    /**
     * Only searchContactsByText sets this to true, and loadContacts resets it to false, so it
     * tells which path ran last.
     */
    private var blnJustLocalSearch = false
    val isJustLocalSearch: Boolean
        get() = blnJustLocalSearch

    init {
        loadContacts()
    }

    fun getContactsFromServer() {
        mainRepository.getContactsFromServer()
    }

    fun loadContacts() {
        blnJustLocalSearch = false
        // The repository is called on whatever thread calls this method, including the init call.
        val contactsList = mainRepository.getContacts()
        // postValue lets this run off the main thread; observers get the new list later, on the
        // main thread.
        _list.postValue(contactsList)
    }

    fun searchContactsByText(text: String?) {
        ioThread {
            // The flag is set on the background thread before the search results are posted.
            blnJustLocalSearch = true
            val contactsList = mainRepository.searchContacts(text)
            _list.postValue(contactsList)
        }
    }
}
