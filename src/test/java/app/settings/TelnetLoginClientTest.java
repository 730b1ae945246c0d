package app.settings;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The telnet login against a scripted peer on 127.0.0.1 that shows the given prompts.
 */
public class TelnetLoginClientTest {

    private TelnetPeer peer;

    private String login(String[] peerPrompts, String userPrompt, String passwordPrompt, String commandPrompt) throws Exception {
        peer = new TelnetPeer("", peerPrompts);
        try (TelnetPeer open = peer) {
            return new TelnetLoginClient().connectAndLogin("127.0.0.1", "reboot", "alice", "secret", open.port(),
                    userPrompt, passwordPrompt, commandPrompt);
        }
    }

    @Test
    public void customPromptsFromTheSettingsAreAnswered() throws Exception {
        login(new String[]{"Who are you?", "Key?", "Ready#"}, "Who are you?", "Key?", "Ready#");

        assertEquals(List.of("alice", "secret", "reboot"), peer.received);
    }

    @Test
    public void anUnknownPromptIsReported() throws Exception {
        String message = login(new String[]{"Name please$"}, "uuuuuuuuuuuu", "uuuuuuuuuuuu", "uuuuuuuuuuuu");

        assertTrue(message, message.endsWith("Unable to detect username prompt and send username... You can add a custom prompt on the app settings page."));
        assertTrue(peer.received.isEmpty());
    }
}
