/*
 * Stores and reads files in the app's internal files directory and turns streams into byte arrays.
 * Both writers create or overwrite a file under filesDir and return it, or null on an IOException.
 * getImageFile and deleteImageFile build the same directory-plus-name path. Byte arrays from
 * either reader can be compared by content with isEquals.
 */
package br.gov.mg.policiamilitar.telefonescorporativos.library.storage

import android.content.Context
import android.util.Log
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object DataManager {


    /**
     * Copies one byte per read call until read returns -1; the caller's stream is left open.
     */
    fun writeResponseBodyToDisk(body: InputStream, name: String?, context: Context): File? {
        val file = File(context.filesDir, name)
        try {
            // Passing false truncates any existing file of that name instead of appending to it.
            FileOutputStream(file, false).use { fileOutputStream ->
                var byte = body.read()
                while (byte != -1) {
                    fileOutputStream.write(byte)
                    byte = body.read()
                }
            }
            return file

        } catch (e: IOException) {
            return null
        }
    }

    fun writeResponseBodyToDisk(arrFileContent: ByteArray?, name: String?, context: Context): File? {
        val file = File(context.filesDir, name)
        try {
            FileOutputStream(file, false).use { fileOutputStream ->
                fileOutputStream.write(arrFileContent)
            }
            return file
        } catch (e: IOException) {
            return null
        }
    }

    fun deleteImageFile(fileName: String, context: Context): Boolean {
        val file = File(context.filesDir.toString() + File.separator + fileName)
        // A missing file counts as success, so true means no file remains at that path.
        return if (file.exists()) {
            file.delete()
        } else {
            true
        }
    }

    /**
     * Reads in 16384-byte chunks, writing only the count each read returned. Any exception is
     * logged and gives null. The input stream is not closed here.
     */
    fun getBytesFromInputStream(inputStream: InputStream): ByteArray? {

        try {
            ByteArrayOutputStream().use {byteArrayOutputStream ->
                val buffer = ByteArray(16384).apply {
                    var read: Int

                    while (inputStream.read(this, 0, size).also { read = it } != -1) {
                        byteArrayOutputStream.write(this, 0, read)
                    }
                }

                return byteArrayOutputStream.toByteArray()
            }
        }
        catch (e: Exception){
            Log.e("TelCorp", "Error getting byte array through InputStream (getBytesFromInputStream).", e)
        }

        return null
    }

    fun getFileInBytes(file: File): ByteArray {
        val input: InputStream
        // A missing file reports length 0, so the result is then an empty array; a read error
        // leaves the array zero-filled.
        val length = file.length().toInt()
        val bytes = ByteArray(length)

        if (file.exists()) {
            try {
                input = BufferedInputStream(FileInputStream(file))
                // A single read may return fewer than length bytes, leaving the tail zero-filled;
                // no loop retries it.
                input.read(bytes, 0, length)
                input.close()
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return bytes
    }

    fun getImageFile(fileName: String, context: Context): File {
        return File(context.filesDir.toString() + File.separator + fileName)
    }

    fun isEquals(image01: ByteArray?, image02: ByteArray?): Boolean {
        // Compares by content: two nulls are equal, and null never equals a non-null array.
        return image01.contentEquals(image02)
    }
}
