/*
 * A one-connection server on loopback, whose thread plays the host side of a telnet login. For
 * each prompt it writes the prompt, then records the next non-blank line that comes back. After
 * the last prompt it writes the reply, and waits until the client sends a line or closes. Tests
 * read received after the exchange; the list is thread-safe because the peer thread writes to it.
 */
package app.settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A scripted telnet peer on 127.0.0.1: shows each prompt, records the line typed after it, then
 * writes the reply and waits for the client to hang up.
 */
public class TelnetPeer implements AutoCloseable {

    public final List<String> received = new CopyOnWriteArrayList<>();
    private final ServerSocket server;

    public TelnetPeer(String reply, String... prompts) throws IOException {
        // Port 0 lets the system pick a free port, which port() reports. A backlog of 1 and the
        // loopback address limit the peer to the local client.
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (Socket socket = server.accept()) {
                OutputStream out = socket.getOutputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                for (String prompt : prompts) {
                    // A prompt is sent without a line ending, as a host's prompt would be.
                    out.write(prompt.getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    String line;
                    do {
                        // NUL characters and surrounding whitespace are stripped, and empty lines
                        // are skipped, so only the typed text is recorded. If the client closes
                        // early, readLine returns null and the NullPointerException ends the
                        // thread through the catch.
                        line = in.readLine().replace("\0", "").trim();
                    } while (line.isEmpty());
                    received.add(line);
                }
                out.write(reply.getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                // Blocks until the client sends another line or closes, which keeps the connection
                // open while the client reads the reply.
                in.readLine();
            } catch (Exception e) {
                // the client hangs up
            }
        }).start();
    }

    public int port() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        // Closes only the listening socket. If no client has connected yet, the blocked accept
        // throws and the thread ends.
        server.close();
    }
}
