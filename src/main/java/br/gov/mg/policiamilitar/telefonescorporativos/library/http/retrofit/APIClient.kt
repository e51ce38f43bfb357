/*
 * Builds Retrofit instances that share one setup: a lenient Gson converter, a body-level logger
 * and an interceptor that adds JSON headers and the stored token to each request. getClient(ctx)
 * uses the production base URL, while getClient(ctx, baseURL) takes any base.
 * getClientWithoutKeepAlive also stops connection reuse and runs callbacks on its own thread pool.
 */
package br.gov.mg.policiamilitar.telefonescorporativos.library.http.retrofit

import android.content.Context
import android.text.TextUtils
import br.gov.mg.policiamilitar.telefonescorporativos.library.http.url.IAppRest
import br.gov.mg.policiamilitar.telefonescorporativos.library.preferences.PreferenceManager
import com.google.gson.GsonBuilder
import java.nio.charset.Charset
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class APIClient() {
    
    fun getClient(ctx: Context?): Retrofit {
        return this.getClient(ctx, IAppRest.DEF_BASE_URL_PRODUCTION)
    }

    /**
     * Each call builds a new OkHttpClient, so returned instances share no connection pool.
     * Retrofit's baseUrl throws unless baseURL ends with a slash.
     */
    fun getClient(ctx: Context?, baseURL: String?): Retrofit {
        val interceptor = httpLoggingInterceptor
        val headerInterceptor = getInterceptor(ctx)
        val gson = GsonBuilder()
            .setLenient()
            .create()
        // Interceptors run in the order added, so the logger sees the request before the header
        // interceptor adds Content-Type and Authorization, and those headers never appear in its
        // output.
        val client = OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .addInterceptor(headerInterceptor)
                .build()

        return Retrofit.Builder()
                .baseUrl(baseURL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build()
    }

    fun getClientWithoutKeepAlive(ctx: Context?): Retrofit {
        val interceptor = httpLoggingInterceptor
        val headerInterceptor = getInterceptor(ctx)
        val gson = GsonBuilder()
            .setLenient()
            .create()
        val client = OkHttpClient.Builder()
            .addInterceptor(interceptor)
            .connectionPool(ConnectionPool(0, 1L, TimeUnit.MILLISECONDS))
            .addInterceptor(headerInterceptor)
            .build()

        return Retrofit.Builder()
                .baseUrl(IAppRest.DEF_BASE_URL_PRODUCTION)
                .callbackExecutor(Executors.newCachedThreadPool())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build()
    }

    companion object {
        //Erros
        var DEF_NOT_OK_MESSAGE = "Response code not OK. Response code: "

        /**
         * This is a getter, so every client gets a fresh logger. Level BODY writes full request
         * and response bodies to the log.
         */
        private val httpLoggingInterceptor: HttpLoggingInterceptor
            get() {
                val logging = HttpLoggingInterceptor()
                // set your desired log level
                logging.level = HttpLoggingInterceptor.Level.BODY
                // keep the auth token out of the logs
                logging.redactHeader("Authorization")
                return logging
            }

        /**
         * The token is read from preferences on every request, so a token saved after the client
         * was built still applies. A null or empty value sends no Authorization header.
         */
        private fun getInterceptor(ctx: Context?): Interceptor {
            return Interceptor { chain ->
                val original = chain.request()

                // Adiciona os cabeçalhos
                val request = original.newBuilder()
                        .addHeader("Content-Type", "application/json")
                        .addHeader("Accept-Encoding", Charset.forName("UTF-8").name())


                //Se já tiver em prefs, deve colocar...
                val prefs = PreferenceManager(ctx)
                val token = prefs.getString("tokiuz")

                if (token != null && !TextUtils.isEmpty(token)) {
                    request.addHeader("Authorization", token)
                }

                chain.proceed(request.build())

            }
        }
    }
}
