/*
 * Starts an HTTP server on a loopback port chosen by the system, whose handler echoes back the
 * request method, the raw query and the body. The test then checks that FileDownloader.getText
 * puts parameters in the query for GET and DELETE and in the body for POST.
 */
package ca.belvalix.myuwindsormobile.android.net;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Collections;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * FileDownloader against a server on 127.0.0.1 that answers with the method, query and body it received.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

    @Test
    public void getAndPostReturnTheResponseBody() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file", exchange -> {
            // The \A delimiter makes next() return the whole body, and an empty body gives no
            // token, hence the "".
            Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            // getRawQuery() gives null when there is no query, so the POST case expects the text
            // "null".
            byte[] bytes = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery()
                    + " " + (body.hasNext() ? body.next() : "")).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/file";
            FileDownloader downloader = new FileDownloader();
            // A bare trailing "?" must not leave a stray "&", and the space is form-encoded as
            // "+".
            assertEquals("GET term=a+b ", downloader.getText(new URL(base + "?"),
                    FileDownloader.Method.GET, Collections.singletonMap("term", "a b")));
            assertEquals("GET term=a+b ", downloader.getText(new URL(base),
                    FileDownloader.Method.GET, Collections.singletonMap("term", "a b")));
            // A query already in the URL is kept, and the new parameter follows it after "&".
            assertEquals("DELETE id=7&term=a+b ", downloader.getText(new URL(base + "?id=7"),
                    FileDownloader.Method.DELETE, Collections.singletonMap("term", "a b")));
            assertEquals("POST null name=student", downloader.getText(new URL(base),
                    FileDownloader.Method.POST, Collections.singletonMap("name", "student")));
        } finally {
            // Sits in finally so that a failed assertion still frees the port.
            server.stop(0);
        }
    }
}
