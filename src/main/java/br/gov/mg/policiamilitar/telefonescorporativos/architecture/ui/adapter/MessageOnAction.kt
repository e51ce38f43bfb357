package br.gov.mg.policiamilitar.telefonescorporativos.architecture.ui.adapter

import br.gov.mg.policiamilitar.telefonescorporativos.architecture.model.room.database.entities.Message

//region MessageOnAction Interface

interface MessageOnAction {

    //region Internal Methods

    fun onClick(item: Message)
    /**
     * Return true to consume the long press; false lets the normal click handling proceed.
     */
    fun onLongClick(item: Message): Boolean

    //endregion

}
