/*
 * Tests AddressSearchClient against a peer thread on a local ServerSocket. One test checks that
 * every setter shows up in the JSON request it sends and that the reply comes back verbatim. The
 * other checks the error replies for an empty query, a refused connection in each response format,
 * and a read timeout.
 */
package app.search;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AddressSearchClientTest {

    /** A peer that reads one request and answers the reply, or never answers when it is null. */
    private static Thread peer(ServerSocket server, StringBuilder request, String reply) {
        // The request is read up to its first '}' and the brace is appended back, so it must be a
        // flat JSON object with no '}' inside its strings.
        Thread thread = new Thread(() -> {
            try (Socket socket = server.accept()) {
                Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
                for (int c; (c = in.read()) != -1 && c != '}'; ) {
                    request.append((char) c);
                }
                request.append('}');
                // With no reply the peer holds the socket open for 1000 ms, longer than the
                // client's 200 ms read timeout.
                if (reply == null) {
                    Thread.sleep(1000);
                    return;
                }
                Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                out.write(reply);
                out.flush();
            } catch (Exception ignored) {
            }
        });
        thread.start();
        return thread;
    }

    @Test
    public void sendsTheRequestOfItsSettingsAndReturnsTheReply() throws Exception {
        // Port 0 lets the system pick a free port.
        try (ServerSocket server = new ServerSocket(0)) {
            StringBuilder request = new StringBuilder();
            Thread thread = peer(server, request, "{\"totalcount\":1}");
            AddressSearchClient client = new AddressSearchClient("127.0.0.1", server.getLocalPort())
                    .setServiceType(AddressSearchClient.ServiceType.SEARCH).setCount(5).setClient("B7.35.x")
                    .setCoordinate("37.5,127.0").setSequence(7).setDetail(5);
            // Surrounding spaces, the quote characters and the trailing newline are gone from the
            // query that is sent, and the peer's reply is returned unchanged.
            assertEquals("{\"totalcount\":1}", client.search("  테헤란로 \"152\"\n"));
            // Joining the peer before parsing makes the captured request complete and visible to
            // this thread.
            thread.join();
            JsonObject sent = new Gson().fromJson(request.toString(), JsonObject.class);
            assertEquals("search", sent.get("service").getAsString());
            assertEquals("테헤란로 152", sent.get("query").getAsString());
            assertEquals(5, sent.get("count").getAsInt());
            // precision is sent as -1 although it was never set, while start is left out of the
            // request.
            assertEquals(-1, sent.get("precision").getAsInt());
            assertEquals("B7.35.x", sent.get("client").getAsString());
            assertEquals("37.5,127.0", sent.get("coordinate").getAsString());
            assertEquals("json", sent.get("format").getAsString());
            assertEquals(5, sent.get("detail").getAsInt());
            assertEquals(7, sent.get("sequence").getAsInt());
            assertFalse(sent.has("start"));
        }
    }

    @Test
    public void errorsAnswerTheirJsonInTheRequestedFormat() throws Exception {
        // Port 1 is never contacted: a query of only a space and a quote is empty after cleaning
        // and answers errorcode 100 at once.
        AddressSearchClient empty = new AddressSearchClient("127.0.0.1", 1);
        assertEquals("{\"errorcode\":100,\"errormessage\":\"empty query\"}", empty.search(" \" "));

        int closedPort;
        // Binding and closing a socket yields a port with no listener, so connecting to it is
        // refused with errorcode 200.
        try (ServerSocket server = new ServerSocket(0)) {
            closedPort = server.getLocalPort();
        }
        AddressSearchClient refused = new AddressSearchClient("127.0.0.1", closedPort);
        assertTrue(refused.search("테헤란로").startsWith("{\"errorcode\":200,"));
        // setFormat returns the same client and changes its format for later calls; in TEXT format
        // the error line starts with "[ERRR] ".
        assertTrue(refused.setFormat(AddressSearchClient.ResponseFormat.TEXT).search("테헤란로").startsWith("[ERRR] "));
        // the app's own format has no error text: its parse fails, and that moves it to the sub host
        assertEquals("", refused.setFormat(AddressSearchClient.ResponseFormat.JSON8).search("테헤란로"));

        try (ServerSocket server = new ServerSocket(0)) {
            Thread thread = peer(server, new StringBuilder(), null);
            // With a 200 ms read timeout and a silent peer, the client answers errorcode 203.
            AddressSearchClient silent = new AddressSearchClient("127.0.0.1", server.getLocalPort()).setReadTimeout(200);
            assertTrue(silent.search("테헤란로").startsWith("{\"errorcode\":203,"));
            // Waits for the peer's sleep to finish so its thread is done before the server socket
            // closes.
            thread.join();
        }
    }
}
