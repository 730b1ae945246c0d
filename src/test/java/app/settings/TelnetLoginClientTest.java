package app.settings;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The telnet login against a scripted peer on 127.0.0.1 that shows the given prompts.
 */
public class TelnetLoginClientTest {

    private final List<String> received = new CopyOnWriteArrayList<>();

    private String login(String[] peerPrompts, String userPrompt, String passwordPrompt, String commandPrompt) throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    OutputStream out = socket.getOutputStream();
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                    for (String prompt : peerPrompts) {
                        out.write(prompt.getBytes(StandardCharsets.ISO_8859_1));
                        out.flush();
                        String line;
                        do {
                            line = in.readLine().replace("\0", "").trim();
                        } while (line.isEmpty());
                        received.add(line);
                    }
                    in.readLine();
                } catch (Exception e) {
                    // the client hangs up
                }
            }).start();
            return new TelnetLoginClient().connectAndLogin("127.0.0.1", "reboot", "alice", "secret", server.getLocalPort(),
                    userPrompt, passwordPrompt, commandPrompt);
        }
    }

    @Test
    public void customPromptsFromTheSettingsAreAnswered() throws Exception {
        login(new String[]{"Who are you?", "Key?", "Ready#"}, "Who are you?", "Key?", "Ready#");

        assertEquals(List.of("alice", "secret", "reboot"), received);
    }

    @Test
    public void anUnknownPromptIsReported() throws Exception {
        String message = login(new String[]{"Name please$"}, "uuuuuuuuuuuu", "uuuuuuuuuuuu", "uuuuuuuuuuuu");

        assertTrue(message, message.endsWith("Unable to detect username prompt and send username... You can add a custom prompt on the app settings page."));
        assertTrue(received.isEmpty());
    }
}
