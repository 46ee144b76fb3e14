/*
 * Starts an HTTP server on loopback, uploads a temporary file through ApiXmlHelper.SaveUploadFile
 * and checks two things: the response body comes back as the reply, and the request holds the
 * file's bytes as an image/jpeg part right before the closing boundary.
 */
package com.quavolio.ticket

import com.quavolio.common.api.ApiXmlHelper
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

class ApiUploadTest {
    @Test
    fun uploadSendsTheFileAsAnImagePart() {
        val photo = File.createTempFile("photo", ".jpg").apply { writeBytes(byteArrayOf(-1, -40, 1, 2, 3, -1, -39)) }
        var received = ByteArray(0)
        // Port 0 lets the system pick a free port; the URL is built from the bound address.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/upload") { exchange ->
            received = exchange.requestBody.readBytes()
            // Content length 2 matches the two bytes of "OK".
            exchange.sendResponseHeaders(200, 2)
            exchange.responseBody.use { it.write("OK".toByteArray()) }
        }
        server.start()
        try {
            val reply = ApiXmlHelper.SaveUploadFile("http://${server.address.hostString}:${server.address.port}/upload", photo.path)
            assertEquals("OK", reply)
        } finally {
            server.stop(0)
        }
        // ISO_8859_1 maps each byte to one char, so the raw file bytes survive the string
        // comparison.
        val body = String(received, Charsets.ISO_8859_1)
        val part = "Content-Type: image/jpeg\r\n\r\n" + String(photo.readBytes(), Charsets.ISO_8859_1) + "\r\n"
        // The part followed straight by the closing boundary shows the file is the last part, sent
        // unchanged.
        assertTrue(body, body.contains(part + "---------------------------acebdf13572468--"))
    }
}
