/*
 * Runs TelnetLoginClient.connectAndLogin against a loopback TelnetPeer or a raw server socket.
 * Each test checks the message it returns and the lines the peer received. The login helper keeps
 * the peer in a field, so tests can read what it received after the try block has closed it.
 */
package app.settings;

import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The telnet login against a scripted peer on 127.0.0.1 that shows the given prompts.
 */
public class TelnetLoginClientTest {

    private TelnetPeer peer;

    /**
     * The peer sends an empty reply after its prompts. The connection closes when the client hangs
     * up or the try block ends.
     */
    private String login(String[] peerPrompts, String userPrompt, String passwordPrompt, String commandPrompt) throws Exception {
        peer = new TelnetPeer("", peerPrompts);
        try (TelnetPeer open = peer) {
            return new TelnetLoginClient().connectAndLogin("127.0.0.1", "reboot", "alice", "secret", open.port(),
                    userPrompt, passwordPrompt, commandPrompt);
        }
    }

    @Test
    public void customPromptsFromTheSettingsAreAnswered() throws Exception {
        // The prompts passed in match the ones the peer shows, so the client answers each prompt
        // in turn with the user name, the password and the command.
        login(new String[]{"Who are you?", "Key?", "Ready#"}, "Who are you?", "Key?", "Ready#");

        assertEquals(List.of("alice", "secret", "reboot"), peer.received);
    }

    @Test
    public void anUnknownPromptIsReported() throws Exception {
        // None of the given prompts ever appear, so the client must give up at the user name step
        // without typing anything.
        String message = login(new String[]{"Name please$"}, "uuuuuuuuuuuu", "uuuuuuuuuuuu", "uuuuuuuuuuuu");

        assertTrue(message, message.endsWith("Unable to detect username prompt and send username... You can add a custom prompt on the app settings page."));
        assertTrue(peer.received.isEmpty());
    }

    @Test
    public void aHostThatHangsUpEndsTheSessionWithWhatItSent() throws Exception {
        // Uses a raw socket instead of TelnetPeer: it writes one text with no prompt, then closes
        // the connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    socket.getOutputStream().write("Busy, try later".getBytes(StandardCharsets.ISO_8859_1));
                } catch (Exception e) {
                    // the test fails on the message
                }
            }).start();
            // The prompts passed in are empty strings.
            String message = new TelnetLoginClient().connectAndLogin("127.0.0.1", "reboot", "alice", "secret", server.getLocalPort(),
                    "", "", "");

            // The message starts with everything the host sent before hanging up, followed by a
            // blank line, then the error.
            assertTrue(message.startsWith("Busy, try later\n\nUnable to detect username prompt"));
        }
    }
}
