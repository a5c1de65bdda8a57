/*
 * Stand-in for a Bamboo server's template upload, which these machines lack. It listens on
 * localhost only, saves each POSTed form's template (and its shortcuts, when not empty) into
 * numbered files in a folder and answers 200 with the saved file's name; a POST without a
 * template answers 400. Start it with: main(port, folder).
 */
package com.atlassian.plantemplates.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.util.concurrent.atomic.AtomicInteger

class BambooServer {

    static void main(String... args) {
        HttpServer server = start(args[0] as int, new File(args[1]))
        println "Bamboo stand-in listening on http://localhost:${server.address.port}/, saving into ${args[1]}"
    }

    static HttpServer start(int port, File folder) {
        folder.mkdirs()
        AtomicInteger uploads = new AtomicInteger()
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.loopbackAddress, port), 0)
        server.createContext('/') { HttpExchange exchange ->
            Map<String, String> form = exchange.requestBody.getText('UTF-8').tokenize('&').collectEntries {
                List<String> pair = it.split('=', 2) as List
                [(URLDecoder.decode(pair[0], 'UTF-8')): URLDecoder.decode(pair.size() > 1 ? pair[1] : '', 'UTF-8')]
            }
            String reply = 'POST a form with a template field'
            int status = 400
            if (exchange.requestMethod == 'POST' && form.template != null) {
                int number = uploads.incrementAndGet()
                File saved = new File(folder, "template-${number}.groovy")
                saved.setText(form.template, 'UTF-8')
                if (form.shortcuts) {
                    new File(folder, "shortcuts-${number}.groovy").setText(form.shortcuts, 'UTF-8')
                }
                reply = saved.name
                status = 200
            }
            byte[] body = reply.getBytes('UTF-8')
            exchange.sendResponseHeaders(status, body.length)
            exchange.responseBody.withStream { it.write(body) }
        }
        server.start()
        server
    }
}
