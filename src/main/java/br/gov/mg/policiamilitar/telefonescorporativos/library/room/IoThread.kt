package br.gov.mg.policiamilitar.telefonescorporativos.library.room

import java.util.concurrent.Executors

/**
 * Never shut down, so its single thread lasts as long as the process.
 */
private val IO_EXECUTOR = Executors.newSingleThreadExecutor()

/**
 * Runs the block on a single background thread, so database work stays off the main thread and
 * runs in the order it was asked for.
 */
fun ioThread(f: () -> Unit) {
    IO_EXECUTOR.execute(f)
}
