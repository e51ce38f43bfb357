/*
 * Declares the Retrofit calls for the contact list, its homologation variant and a photo lookup by
 * police number.
 */
package br.gov.mg.policiamilitar.telefonescorporativos.library.http.retrofit

import com.google.gson.JsonObject
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

//Interface com o contrato do webservice
interface IAPIInterface {
    @GET("https://intranet.example/telefonia/rest/wsrlistatelefonescorporativos/{imei1ANDimei2}")
    fun getContacts(@Path("imei1ANDimei2") imei1ANDimei2: String?): Call<JsonObject>?

    @GET("https://intranet-homologacao.example/telefonia/rest/wsrlistatelefonescorporativos/{imei1ANDimei2}")
    fun getContactsHML(@Path("imei1ANDimei2") imei1ANDimei2: String?): Call<JsonObject?>?

    @GET("https://intranet.example/telefonia/rest/wsrfotopolicial/{policeNumber}")
    fun getPhoto(@Path("policeNumber") policeNumber: String?): Call<ResponseBody?>?

}
