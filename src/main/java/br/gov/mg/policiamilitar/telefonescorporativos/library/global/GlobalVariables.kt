package br.gov.mg.policiamilitar.telefonescorporativos.library.global

/**
 * Build-wide switches read as compile-time constants.
 */
object GlobalVariables {
    //Se for definido como true, a aplicação irá usar o imei
    // da respectiva constante ao invés do WEB-SERVICE_USER
    const val DEF_USE_DEFAULT_IMEI = true
    // - Usar IMEI 357213107944835 na homologação e no desenvolvimento
    const val DEF_IMEI_FOR_TESTING = "357213107944835"

    /**
     * False selects the production flavor settings.
     */
    const val DEF_HML_APP_FLAVOR = false
}
