/*
 * Runs buttons and a widget from MainActivity2 against live loopback peers, then checks both what
 * the peer saw and what the app showed. setUp starts an Apache SSHD server on a free port before
 * each test, and tearDown stops it. Preferences written through sshButton or wolButton decide what
 * each tap does. The tests wait through TestSupport.waitFor for toasts, dialogs or drawables,
 * because the commands finish off the main thread. commandsRun collects every command the server
 * executed, so a test can show that a refused login ran nothing.
 */
package uk.co.ralralia.PCStartShutdownLite;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;
import com.nat.PCStartShutdownandMoreLite.app.R;

import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.pubkey.AcceptAllPublickeyAuthenticator;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.settings.TelnetPeer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The buttons' commands against real peers on 127.0.0.1: an SSH server, a telnet peer, a UDP
 * socket for Wake-on-LAN and the machine's ping.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandTest {

    private SshServer sshd;
    /**
     * The server's threads add entries while the test thread reads them, so the list is
     * thread-safe.
     */
    private final List<String> commandsRun = new CopyOnWriteArrayList<>();
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        prefs = TestSupport.setUpUser();
        // The host key is a fresh 256-bit EC key. Hosts added to known_hosts therefore show up as
        // ecdsa-sha2-nistp256 entries.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        // Port 0 means the system picks a free port. Tests read the port back through
        // sshd.getPort() when filling in a button.
        sshd.setPort(0);
        sshd.setKeyPairProvider(KeyPairProvider.wrap(generator.generateKeyPair()));
        // Only alice with the password "secret" logs in by password.
        sshd.setPasswordAuthenticator((user, password, session) -> "alice".equals(user) && "secret".equals(password));
        // Public keys are accepted only for keyuser, but any key that user offers is accepted.
        sshd.setPublickeyAuthenticator((user, key, session) -> "keyuser".equals(user)
                && AcceptAllPublickeyAuthenticator.INSTANCE.authenticate(user, key, session));
        sshd.setCommandFactory((channel, command) -> new EchoCommand(command));
        sshd.start();
    }

    @After
    public void tearDown() throws Exception {
        // true stops the server at once, without waiting for open sessions to close.
        sshd.stop(true);
    }

    /**
     * Answers each exec request with "ran: <command>".
     */
    private class EchoCommand implements Command {
        private final String command;
        private OutputStream out;
        private ExitCallback exit;

        EchoCommand(String command) {
            this.command = command;
        }

        public void setInputStream(InputStream in) {
        }

        public void setOutputStream(OutputStream out) {
            this.out = out;
        }

        public void setErrorStream(OutputStream err) {
        }

        public void setExitCallback(ExitCallback callback) {
            exit = callback;
        }

        public void start(ChannelSession channel, Environment env) throws java.io.IOException {
            // Records the command before answering, so even a client that drops the reply shows up
            // as having run it.
            commandsRun.add(command);
            out.write(("ran: " + command + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            // Exit status 0 ends the channel, which lets the client finish reading and close.
            exit.onExit(0);
        }

        public void destroy(ChannelSession channel) {
        }
    }

    private SharedPreferences.Editor sshButton(int slot, String user, String password, String command) throws Exception {
        // The count is raised to the slot, never lowered, so adding slot 3 after slot 1 gives
        // three buttons.
        SharedPreferences.Editor editor = prefs.edit().putInt("NumberOfButtons", Math.max(slot, prefs.getInt("NumberOfButtons", 1)))
                .putString("PINGIP" + slot, "127.0.0.1").putString("PORT" + slot, Integer.toString(sshd.getPort()))
                .putString("USERNAME" + slot, user).putBoolean("SSHCHECKBOX" + slot, true).putString("COMMANDONE" + slot, command)
                .putString("BTNTEXT" + slot, "Btn" + slot);
        // With a null password, the PASSWORD key is left unset, which the error test relies on.
        // Any other value is sealed the same way the app stores it.
        if (password != null) {
            editor.putString("PASSWORD" + slot, TestSupport.encrypted(password));
        }
        // The editor is returned uncommitted, so callers can add more keys before a single commit.
        return editor;
    }

    private static String toast() {
        // Returns an empty string until a toast has been shown, so waitFor predicates can call
        // startsWith without a null check.
        return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast().toString();
    }

    private File knownHosts(MainActivity2 activity) {
        // The known hosts file lives in the app's external files folder, which is where the host
        // key tests read and write it.
        return new File(activity.getExternalFilesDir(null), "known_hosts");
    }

    @Test
    public void sshButtonRunsItsCommandAndShowsTheOutputAndTick() throws Exception {
        // Host checking is turned off, so the unknown test server does not stop the command.
        sshButton(1, "alice", "secret", "echo hi").putBoolean("stricthostchecking", false).commit();
        MainActivity2 activity = TestSupport.startMain();

        activity.findViewById(1001).performClick();
        TestSupport.waitFor(() -> toast().startsWith("ran: echo hi"));

        assertEquals(List.of("echo hi"), commandsRun);
        // A successful run replaces the button text with a check mark.
        assertEquals("\u2713", ((Button) activity.findViewById(1001)).getText().toString());
    }

    @Test
    public void widgetTapRunsItsButtonsSshCommand() throws Exception {
        sshButton(1, "alice", "secret", "echo widget").putBoolean("SHOWOUTPUT1", true).commit();
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // The shadow creates a widget with the given layout. saveLink then ties it to button 1
        // before the first update.
        int widgetId = shadowOf(manager).createWidget(SshWidgetProvider.class, R.layout.rasp_sshwidget);
        WidgetStateStore.saveLink(RuntimeEnvironment.getApplication(), widgetId, 1);
        SshWidgetProvider.updateWidget(RuntimeEnvironment.getApplication(), manager, widgetId);

        // strict host checking is on until the settings turn it off, and this host is not known
        shadowOf(manager).getViewFor(widgetId).findViewById(R.id.widgetbutton).performClick();
        // Without a known host key, the widget reports an error instead of offering to add the
        // key, and nothing runs.
        TestSupport.waitFor(() -> toast().startsWith("An error has occurred."));
        assertTrue(commandsRun.isEmpty());

        prefs.edit().putBoolean("stricthostchecking", false).commit();
        shadowOf(manager).getViewFor(widgetId).findViewById(R.id.widgetbutton).performClick();
        // With output shown, the widget's toast holds the command and the server's output, each
        // after a blank line.
        TestSupport.waitFor(() -> toast().equals("Command Complete \n\necho widget\n\nran: echo widget\n"));
        assertEquals(List.of("echo widget"), commandsRun);
        // The default of true would pass only if the key were missing. So the flag must have been
        // stored as false after the run.
        assertFalse(prefs.getBoolean("IsWidgetAlreadyRunning" + widgetId, true));
    }

    @Test
    public void keyFileButtonLogsInWithTheKeyAndShowsOutputInADialog() throws Exception {
        JSch jsch = new JSch();
        File keyFile = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "keyfiles/id_rsa");
        keyFile.getParentFile().mkdirs();
        // The key file is protected by a passphrase. The button's password holds that passphrase,
        // which is sealed like any password.
        KeyPair key = KeyPair.genKeyPair(jsch, KeyPair.RSA, 2048);
        key.writePrivateKey(keyFile.getPath(), "phrase".getBytes(StandardCharsets.UTF_8));
        sshButton(1, "keyuser", "phrase", "uptime").putBoolean("USERSAKEY1", true).putString("RSAKEYPATH1", keyFile.getPath())
                .putBoolean("SHOWOUTPUT1", true).putBoolean("stricthostchecking", false).commit();
        MainActivity2 activity = TestSupport.startMain();

        activity.findViewById(1001).performClick();
        // With output shown for this button, the result appears as a dialog titled after the
        // command.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Command: uptime", shadowOf(dialog).getTitle().toString());
        assertEquals(List.of("uptime"), commandsRun);
    }

    @Test
    public void sshErrorsBecomeTheAppsMessages() throws Exception {
        // Button 1 has a wrong password, button 2 points to a missing key file, and button 3 has
        // no password.
        sshButton(1, "alice", "wrong", "echo 1").commit();
        sshButton(2, "alice", "", "echo 2").putBoolean("USERSAKEY2", true).putString("RSAKEYPATH2", "/nonexistent/id_rsa").commit();
        // stricthostchecking is a single key for all buttons, so turning it off here applies to
        // all three taps.
        sshButton(3, "alice", null, "echo 3").putBoolean("stricthostchecking", false).commit();
        MainActivity2 activity = TestSupport.startMain();

        activity.findViewById(1001).performClick();
        TestSupport.waitFor(() -> toast().startsWith("Error - authentication failure"));
        activity.findViewById(1002).performClick();
        TestSupport.waitFor(() -> toast().startsWith("Error - cant seem to find the RSA key"));
        activity.findViewById(1003).performClick();
        TestSupport.waitFor(() -> toast().equals("No password set or key/password decryption error"));
        // None of the three failures got as far as running a command.
        assertTrue(commandsRun.isEmpty());
    }

    @Test
    public void unknownHostKeyIsAddedThenTheNextTapRuns() throws Exception {
        sshButton(1, "alice", "secret", "reboot").commit();
        MainActivity2 activity = TestSupport.startMain();

        // Host checking is on by default, so the first tap meets an unknown key and asks to add
        // it.
        activity.findViewById(1001).performClick();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Add Host Key", shadowOf(dialog).getTitle().toString());
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        // A server on a port other than 22 is recorded as [host]:port, followed by the key type.
        assertTrue(new String(Files.readAllBytes(knownHosts(activity).toPath())).startsWith("[127.0.0.1]:" + sshd.getPort() + " ecdsa-sha2-nistp256 "));

        activity.findViewById(1001).performClick();
        TestSupport.waitFor(() -> toast().startsWith("ran: reboot"));
        assertEquals(List.of("reboot"), commandsRun);
    }

    /**
     * A stored key that differs from the server's one for the same host and port must be caught as
     * a mismatch.
     */
    @Test
    public void changedHostKeyOffersToDeleteTheOldOne() throws Exception {
        sshButton(1, "alice", "secret", "reboot").commit();
        byte[] otherKey = KeyPair.genKeyPair(new JSch(), KeyPair.ECDSA, 256).getPublicKeyBlob();
        MainActivity2 activity = TestSupport.startMain();
        // The entry is written after startMain, since the known hosts path comes from the
        // activity.
        Files.write(knownHosts(activity).toPath(), ("[127.0.0.1]:" + sshd.getPort() + " ecdsa-sha2-nistp256 "
                + Base64.getEncoder().encodeToString(otherKey) + "\n").getBytes(StandardCharsets.UTF_8));

        activity.findViewById(1001).performClick();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("WARNING Host Key Mismatch", shadowOf(dialog).getTitle().toString());
        // Accepting the warning deletes the stale entry and leaves the file empty. The command is
        // not retried.
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);

        assertEquals("", new String(Files.readAllBytes(knownHosts(activity).toPath())));
        assertTrue(commandsRun.isEmpty());
    }

    @Test
    public void telnetButtonLogsInAndSendsItsCommand() throws Exception {
        // The peer shows three prompts, expects the user name, the password and the command in
        // turn, and then sends the reply text.
        try (TelnetPeer peer = new TelnetPeer("Shutting down\r\n", "login: ", "Password: ", "C:\\>")) {
            prefs.edit().putString("PINGIP1", "127.0.0.1").putString("PORT1", Integer.toString(peer.port()))
                    .putString("USERNAME1", "alice").putString("PASSWORD1", TestSupport.encrypted("secret"))
                    .putBoolean("SSHCHECKBOX1", false).putString("COMMANDONE1", "shutdown /s").commit();
            MainActivity2 activity = TestSupport.startMain();

            activity.findViewById(1001).performClick();
            TestSupport.waitFor(() -> toast().contains("Shutting down"));
            assertEquals(List.of("alice", "secret", "shutdown /s"), peer.received);
        }
    }

    private static byte[] receiveWakeOnLan(DatagramSocket socket) throws Exception {
        // 200 bytes is more than the 102 a magic packet needs. Only the bytes actually received
        // are returned.
        DatagramPacket packet = new DatagramPacket(new byte[200], 200);
        socket.receive(packet);
        byte[] data = new byte[packet.getLength()];
        System.arraycopy(packet.getData(), 0, data, 0, data.length);
        return data;
    }

    private void wolButton(int slot) {
        // Button type 2 is Wake-on-LAN. The address goes in PINGIP and the MAC address in
        // COMMANDONE.
        prefs.edit().putInt("NumberOfButtons", Math.max(slot, prefs.getInt("NumberOfButtons", 1))).putInt("THEBUTTONTYPE" + slot, 2)
                .putString("PINGIP" + slot, "127.0.0.1").putString("COMMANDONE" + slot, "001a2b3c4d5e").commit();
    }

    @Test
    public void wakeOnLanButtonSendsTheMagicPacket() throws Exception {
        wolButton(1);
        // The socket listens on loopback port 9, where the app sends the packet to the button's
        // address. The 10-second timeout keeps a lost packet from hanging the test.
        try (DatagramSocket socket = new DatagramSocket(9, InetAddress.getByName("127.0.0.1"))) {
            socket.setSoTimeout(10000);
            MainActivity2 activity = TestSupport.startMain();

            activity.findViewById(1001).performClick();
            byte[] packet = receiveWakeOnLan(socket);

            // The expected packet is 6 bytes of 0xFF followed by the MAC repeated 16 times, so 6 +
            // 16 × 6 = 102 bytes.
            byte[] expected = new byte[102];
            byte[] mac = {0x00, 0x1a, 0x2b, 0x3c, 0x4d, 0x5e};
            for (int i = 0; i < 6; i++) {
                expected[i] = (byte) 0xff;
            }
            for (int i = 6; i < 102; i += 6) {
                System.arraycopy(mac, 0, expected, i, 6);
            }
            assertArrayEquals(expected, packet);
            TestSupport.waitFor(() -> toast().equals("WOL Packet Sent"));

            // The same MAC with dashes and capital letters must give the same packet.
            // loadButtonSettings rereads the stored values before the tap.
            prefs.edit().putString("COMMANDONE1", "00-1A-2B-3C-4D-5E").commit();
            activity.loadButtonSettings();
            activity.findViewById(1001).performClick();
            assertArrayEquals(expected, receiveWakeOnLan(socket));

            // Clearing earlier toasts makes sure the error checked below comes from this tap.
            ShadowToast.reset();
            // The letter g is not a hex digit, so the MAC cannot be parsed and sending fails.
            prefs.edit().putString("COMMANDONE1", "001a2b3c4d5g").commit();
            activity.loadButtonSettings();
            activity.findViewById(1001).performClick();
            TestSupport.waitFor(() -> toast().equals("Error Sending Magic Packet, check your settings..."));
        }
    }

    @Test
    public void confirmationRunsOnYesAndNothingOnNo() throws Exception {
        wolButton(1);
        prefs.edit().putBoolean("ASKFORCONFIRMATION1", true).commit();
        try (DatagramSocket socket = new DatagramSocket(9, InetAddress.getByName("127.0.0.1"))) {
            MainActivity2 activity = TestSupport.startMain();

            activity.findViewById(1001).performClick();
            // Answering No must send nothing. A one-second wait with no packet counts as proof.
            TestSupport.press(DialogInterface.BUTTON_NEGATIVE);
            socket.setSoTimeout(1000);
            boolean sent = true;
            try {
                receiveWakeOnLan(socket);
            } catch (SocketTimeoutException e) {
                sent = false;
            }
            assertFalse(sent);

            activity.findViewById(1001).performClick();
            TestSupport.press(DialogInterface.BUTTON_POSITIVE);
            // Answering Yes sends one full 102-byte packet.
            socket.setSoTimeout(10000);
            assertEquals(102, receiveWakeOnLan(socket).length);
        }
    }

    @Test
    public void statusBarTurnsGreenWhenItsHostAnswers() throws Exception {
        prefs.edit().putString("ADDASTATUSBAR1", "Add a Status Bar").putString("STATUSBARLABEL1", "Server")
                .putString("PINGIP1", "127.0.0.1").commit();
        MainActivity2 activity = TestSupport.startMain();
        // 600005 and 500005 are the view ids of button 1's status image and label.
        ImageView status = activity.findViewById(600005);
        assertEquals(R.drawable.orangestatus, shadowOf(status.getDrawable()).getCreatedFromResId());
        // The label is shown with a space in front of the stored text.
        assertEquals(" Server", ((TextView) activity.findViewById(500005)).getText().toString());

        TestSupport.waitFor(() -> shadowOf(status.getDrawable()).getCreatedFromResId() == R.drawable.greenstatus);
    }
}
