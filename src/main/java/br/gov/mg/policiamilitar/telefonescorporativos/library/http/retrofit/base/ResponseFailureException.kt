/*
 * Wraps a non-successful Retrofit response so failure handlers can read it.
 */
package br.gov.mg.policiamilitar.telefonescorporativos.library.http.retrofit.base

import retrofit2.Response

class ResponseFailureException(message: String?,
 val response: Response<*>) : Exception(message)
