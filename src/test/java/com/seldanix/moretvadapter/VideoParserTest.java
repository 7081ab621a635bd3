/*
 * Tests the video parser against a loopback HTTP server. Each test registers canned answers, asks
 * the parser to resolve a URL, and reads the one JSON command the parser hands to a test player
 * client. The client is registered with its method object, and its blocking queue carries each
 * command from the parser's thread to the waiting test. Every test gets a fresh server on a free
 * port and a freshly initialised parser, and tearDown stops the server.
 */
package com.seldanix.moretvadapter;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoParserTest {
    /**
     * Receives the parser's player-control commands. The blocking queue lets the test wait for a
     * command that is added from another thread.
     */
    public static class Client {
        public final LinkedBlockingQueue<String> commands = new LinkedBlockingQueue<String>();

        public void dispatchMoreTvPlayerControlCommand(String cmd) {
            commands.add(cmd);
        }
    }

    private HttpServer mServer;
    private String mBase;
    private Client mClient = new Client();
    private VideoParser mParser;

    /**
     * Answers every request under path, since HttpServer contexts match by prefix, with the given
     * status, content type, optional Location header and body.
     */
    private void serve(String path, final int code, final String type, final String location,
            final String body) {
        mServer.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                byte[] bytes = body.getBytes("UTF-8");
                ex.getResponseHeaders().add("Content-Type", type);
                if (location != null) {
                    ex.getResponseHeaders().add("Location", location);
                }
                // HttpServer reads -1 as "no body" and 0 as a chunked body of unknown length, so
                // an empty body has to be sent as -1.
                ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
                OutputStream out = ex.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 asks for any free port, and mBase keeps the one actually bound so that expected
        // URLs can be built from it.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
        mParser = new VideoParser(RuntimeEnvironment.getApplication());
        mParser.init();
        mParser.registerPlayerControlClient(mClient,
                Client.class.getMethod("dispatchMoreTvPlayerControlCommand", String.class));
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    /**
     * Returns the next command, or null after 10 seconds, and a null then fails the equality
     * check.
     */
    private String parse(String url, boolean crack) throws InterruptedException {
        mParser.parseVideo(url, crack);
        return mClient.commands.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void crackedPageGivesItsFirstMediaLink() throws Exception {
        // The page has an anchor, an image, a relative video src with &amp; entities, and an
        // absolute .mp4 inside a script. The expected answer is the video src resolved against
        // /show/page.html, which gives /media/ep1.m3u8?k=1&t=2 with the entity decoded.
        serve("/show/", 200, "text/html; charset=utf-8", null,
                "<html><a href=\"/about.html\">about</a><img src='logo.png'>"
                + "<video src=\"../media/ep1.m3u8?k=1&amp;t=2\"></video>"
                + "<script>var next = \"http://other.example/ep2.mp4\";</script></html>");

        assertEquals("{\"cmd\":\"setUrl\",\"url\":\"" + mBase + "/media/ep1.m3u8?k=1&t=2\"}",
                parse(mBase + "/show/page.html", true));
    }

    @Test
    public void mediaUrlGivesItsFinalLocationAfterRedirect() throws Exception {
        // /go answers 302 with a Location of /stream?id=7, which serves video/mp4. The expected
        // URL is that target, query included.
        serve("/go", 302, "text/html", mBase + "/stream?id=7", "");
        serve("/stream", 200, "video/mp4", null, "0123456789");

        assertEquals("{\"cmd\":\"setUrl\",\"url\":\"" + mBase + "/stream?id=7\"}",
                parse(mBase + "/go", true));
    }

    @Test
    public void failuresGiveParseError() throws Exception {
        serve("/nomedia.html", 200, "text/html", null, "<html><a href=\"/a.html\">a</a></html>");
        // Binds a socket and then closes it, so that connecting to its port is refused.
        ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int closed_port = closed.getLocalPort();
        closed.close();

        // Expected outcomes: an unserved path gives its HTTP status 404, a page with no media link
        // gives "2", and both a refused connection and an ftp URL give "1".
        assertEquals("{\"cmd\":\"parseError\",\"errCode\":\"404\"}", parse(mBase + "/missing.mp4", true));
        assertEquals("{\"cmd\":\"parseError\",\"errCode\":\"2\"}", parse(mBase + "/nomedia.html", true));
        assertEquals("{\"cmd\":\"parseError\",\"errCode\":\"1\"}",
                parse("http://127.0.0.1:" + closed_port + "/v.mp4", true));
        assertEquals("{\"cmd\":\"parseError\",\"errCode\":\"1\"}", parse("ftp://127.0.0.1/v.mp4", true));
    }
}
