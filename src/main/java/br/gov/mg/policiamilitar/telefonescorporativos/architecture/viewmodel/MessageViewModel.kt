/*
 * Exposes the stored messages as LiveData for the UI. Every change (delete one, delete all, toggle
 * read state) goes through MessageRepository and is then followed by a full reload. This way
 * observers always get a freshly queried list rather than an edited copy. Building the view model
 * loads the list once.
 */
package br.gov.mg.policiamilitar.telefonescorporativos.architecture.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.model.room.database.entities.Message
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.repository.MessageRepository

class MessageViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        const val TAG = "MessageViewModel"
    }

    private val _list = MutableLiveData<List<Message>>()
    private var messageRepository = MessageRepository(application)
    val messages: LiveData<List<Message>> = _list

    init {
        loadMessages()
    }

    fun deleteAllMessages() {
        messageRepository.deleteAllMessages()
        // The reload runs only after the repository call returns, so the new list is read after
        // the change has been asked for.
        loadMessages()
    }

    fun deleteMessage(m: Message) {
        messageRepository.deleteMessage(m)
        loadMessages()
    }

    fun loadMessages() {
        val messageList = messageRepository.getMessages()
        // postValue lets these methods be called from a background thread as well.
        _list.postValue(messageList)
    }

    fun markAsReadOrUnread(m: Message) {
        messageRepository.markAsReadOrUnread(m)
        loadMessages()
    }
}
