package br.gov.mg.policiamilitar.telefonescorporativos.library.fcm.command

import android.content.Context
import br.gov.mg.policiamilitar.telefonescorporativos.library.sync.SyncRunnable

//Command para atualizar dados do app
class UpdateCommand: ICommand {
    /**
     * Sync runs on a new unmanaged thread so the caller returns at once; repeated messages can
     * start overlapping syncs.
     */
    override fun execute(ctx: Context) {
        //Inicializar sincronizador
        Thread(SyncRunnable()).start()
    }
}
