package br.gov.mg.policiamilitar.telefonescorporativos.library.fcm.command

import android.content.Context

//Interface para implementar o padrão command 
//- será uma classe responsável somente por executar o comando
interface ICommand {
    //Obs.: o command não possui noção do conteúdo da mensagem que o disparou,
    //ou seja, os dados do command devem ser injetados
    fun execute(ctx: Context)
}
