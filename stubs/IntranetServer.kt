/*
 * Stand-in for the corporate intranet web service, which can't be reached here. It answers the
 * paths IAPIInterface names at https://intranet.example: the contacts that stubs/agenda.json grants
 * to the IMEIs in the request, and the photos in stubs/photos. The hosts file in stubs/ points the
 * intranet names at 127.0.0.1, where this server listens with TLS on port 443, and the test JVM
 * trusts its certificate through javax.net.ssl.trustStore, which this server writes when it starts.
 */
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.io.FileOutputStream
import java.net.InetAddress
import java.security.KeyStore
import java.util.Base64
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.Buffer

class IntranetServer(
    /** The contacts each IMEI may see, in plain text; tests may change it between requests. */
    val agenda: JsonObject = JsonParser.parseString(File(DIR, "agenda.json").readText()).asJsonObject,
    private val photos: File = File(DIR, "photos")
) : Dispatcher() {

    val server = MockWebServer()

    fun start(): IntranetServer {
        server.useHttps(SERVER_CERTIFICATES.sslSocketFactory(), false)
        server.dispatcher = this
        server.start(InetAddress.getByName("127.0.0.1"), 443)
        return this
    }

    fun stop() = server.shutdown()

    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.requestUrl!!.pathSegments
        return when (path.dropLast(1)) {
            listOf("telefonia", "rest", "wsrlistatelefonescorporativos") -> contacts(path.last().split("@"))
            listOf("telefonia", "rest", "wsrfotopolicial") -> photo(path.last())
            else -> MockResponse().setResponseCode(404)
        }
    }

    /** Every contact granted to any of the IMEIs, once each; "nome", "comp" and "np" go as
     * Base64 of ISO-8859-1 text, as PhoneBookRunnable reads them. */
    private fun contacts(imeis: List<String>): MockResponse {
        val contacts = JsonArray()
        val phones = HashSet<String>()
        for (imei in imeis.filter { agenda.has(it) }) {
            for (granted in agenda.getAsJsonArray(imei).map { it.asJsonObject }) {
                if (!phones.add(granted["tel"].asString)) continue
                val contact = JsonObject()
                contact.addProperty("tel", granted["tel"].asString)
                contact.addProperty("uni", granted["uni"].asString)
                for (field in listOf("nome", "comp", "np").filter { granted.has(it) }) {
                    contact.addProperty(field, Base64.getEncoder().encodeToString(granted[field].asString.toByteArray(Charsets.ISO_8859_1)))
                }
                contacts.add(contact)
            }
        }
        val body = JsonObject()
        body.add("agenda", contacts)
        return MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString())
    }

    private fun photo(policeNumber: String): MockResponse {
        val file = File(photos, "$policeNumber.jpg")
        if (!file.isFile) return MockResponse().setResponseCode(404)
        return MockResponse().setHeader("Content-Type", "image/jpeg").setBody(Buffer().write(file.readBytes()))
    }

    companion object {
        val DIR = File(System.getProperty("stubs.dir", "../stubs"))

        /** One certificate authority per JVM, written once to the trust store the JVM reads. */
        private val SERVER_CERTIFICATES: HandshakeCertificates by lazy {
            val authority = HeldCertificate.Builder().certificateAuthority(0).build()
            val certificate = HeldCertificate.Builder()
                .addSubjectAlternativeName("intranet.example")
                .addSubjectAlternativeName("intranet-homologacao.example")
                .signedBy(authority)
                .build()
            val trustStore = KeyStore.getInstance("PKCS12")
            trustStore.load(null, null)
            trustStore.setCertificateEntry("intranet", authority.certificate)
            val trustStoreFile = File(System.getProperty("javax.net.ssl.trustStore"))
            trustStoreFile.parentFile.mkdirs()
            FileOutputStream(trustStoreFile).use {
                trustStore.store(it, System.getProperty("javax.net.ssl.trustStorePassword").toCharArray())
            }
            HandshakeCertificates.Builder().heldCertificate(certificate, authority.certificate).build()
        }
    }
}
