package br.gov.mg.policiamilitar.telefonescorporativos.library.http.client.template

//Headers personalizados
interface IAppHeader {
    //Atributo que diz respeito ao header em que será colocado o Token recebido da API
    //de autenticação, para validar requisições no webservice
    companion object {
        /**
         * Lowercase name; HTTP header names are case-insensitive, so it matches the
         * "Authorization" header set in APIClient.
         */
        const val AUTH_TOKEN = "authorization"
    }
}
