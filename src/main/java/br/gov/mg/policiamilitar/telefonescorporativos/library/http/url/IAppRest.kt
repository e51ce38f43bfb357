/*
 * Holds the API base URLs, and ContactService uses the production one.
 */
package br.gov.mg.policiamilitar.telefonescorporativos.library.http.url

interface IAppRest {

    companion object {

        const val DEF_BASE_URL_PRODUCTION = "https://intranet.example"

        const val DEF_BASE_URL_HML = "https://intranet-homologacao.example"
    }
}
