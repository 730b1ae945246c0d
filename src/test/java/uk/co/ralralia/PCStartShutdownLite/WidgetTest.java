/*
 * Robolectric tests for the home-screen widget. A widget is created through ShadowAppWidgetManager
 * and configured by clicking a button row in WidgetConfiguration. Its rendered button is then
 * clicked to check what a tap does: send a Wake-on-LAN UDP packet, or show a toast for each case
 * where the tap is refused. Each test seeds the user with TestSupport.setUpUser, then writes
 * per-button settings keyed by button number, which the widget uses when tapped. Removal is
 * checked by broadcasting ACTION_APPWIDGET_DELETED and confirming that the widget's preference
 * keys are gone.
 */
package uk.co.ralralia.PCStartShutdownLite;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.nat.PCStartShutdownandMoreLite.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home-screen widget: placing it, tapping it and removing it.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private Context context;
    private ShadowAppWidgetManager widgets;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        prefs = TestSupport.setUpUser();
        context = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(context));
    }

    /**
     * Places a widget and chooses the given button on the configuration screen.
     */
    private int place(int button) {
        // Creates a widget of this provider shown with the given layout; the returned id keys
        // every later preference and lookup.
        int widgetId = widgets.createWidget(SshWidgetProvider.class, R.layout.rasp_sshwidget);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The configure intent carries the widget id, as a launcher passes it.
        WidgetConfiguration screen = Robolectric.buildActivity(WidgetConfiguration.class, configure).setup().get();
        // The scroll view holds one LinearLayout whose children are the button rows in order, so
        // button N is child N - 1; place(2) clicks child 1.
        LinearLayout list = (LinearLayout) ((ScrollView) screen.findViewById(R.id.scrollView)).getChildAt(0);
        list.getChildAt(button - 1).performClick();
        // A configuration screen must finish with RESULT_OK and hand back the same widget id, or a
        // launcher drops the widget.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(widgetId, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        return widgetId;
    }

    private Button widgetButton(int widgetId) {
        // getViewFor returns the widget's view as last set by the provider, so text and background
        // show what the provider applied.
        return widgets.getViewFor(widgetId).findViewById(R.id.widgetbutton);
    }

    private void tap(int widgetId) {
        widgetButton(widgetId).performClick();
        // Idling delivers what the click queued on the main looper, so the widget has reacted
        // before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void placedWidgetShowsItsButtonAndItsTapSendsTheWakeOnLanPacket() throws Exception {
        prefs.edit().putInt("NumberOfButtons", 2).putString("BTNTEXT2", "Wake PC").putString("BTNCOLOR2", "Teal")
                .putInt("THEBUTTONTYPE2", 2).putString("PINGIP2", "127.0.0.1").putString("COMMANDONE2", "00:1a:2b:3c:4d:5e").commit();
        int widgetId = place(2);

        // Configuring stores the chosen button number under Widget<id>Link.
        assertEquals(2, prefs.getInt("Widget" + widgetId + "Link", 0));
        assertEquals("Wake PC", widgetButton(widgetId).getText().toString());
        // The colour name Teal is expected to select the btn_tealbutton drawable.
        assertEquals(R.drawable.btn_tealbutton, shadowOf(widgetButton(widgetId).getBackground()).getCreatedFromResId());
        // The socket is bound on loopback port 9 before the tap, so the packet has a receiver when
        // it is sent; receive then waits at most 10 s.
        try (DatagramSocket socket = new DatagramSocket(9, InetAddress.getByName("127.0.0.1"))) {
            socket.setSoTimeout(10000);
            tap(widgetId);
            DatagramPacket packet = new DatagramPacket(new byte[200], 200);
            socket.receive(packet);
            // A magic packet is 6 bytes of 0xFF followed by the MAC 16 times: 6 + 16 × 6 = 102
            // bytes. Index 7 is the second byte of the first MAC copy, 0x1a from
            // 00:1a:2b:3c:4d:5e.
            assertEquals(102, packet.getLength());
            assertEquals(0x1a, packet.getData()[7]);
        }
        // The confirmation toast reaches the main thread after the send, so it is polled for
        // rather than read at once.
        TestSupport.waitFor(() -> "WOL Packet Sent".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tapMessagesForRunningMissingInvisibleAndNoHostButtons() throws Exception {
        // One case per widget: button 1 has a host, button 2 is Invisible and button 3 has an
        // empty host.
        prefs.edit().putInt("NumberOfButtons", 3).putString("PINGIP1", "127.0.0.1").putString("BTNCOLOR2", "Invisible")
                .putString("PINGIP3", "").commit();
        int first = place(1);
        int second = place(2);
        int third = place(3);

        // Marking the first widget as running makes its tap refuse with the already-running
        // message.
        prefs.edit().putBoolean("IsWidgetAlreadyRunning" + first, true).commit();
        tap(first);
        assertEquals("The command is already running and cannot be launched again until it has completed...", ShadowToast.getTextOfLatestToast());
        tap(second);
        assertEquals("Error: Widget is linked to an invisible button!", ShadowToast.getTextOfLatestToast());
        tap(third);
        assertEquals("No Host Address - please check your settings!", ShadowToast.getTextOfLatestToast());
        // The default here is true, so false proves the key was written as false after the refused
        // tap.
        assertFalse(prefs.getBoolean("IsWidgetAlreadyRunning" + third, true));
        // Lowering the count to 2 means button 3, which the third widget links to, no longer
        // exists on the next tap.
        prefs.edit().putInt("NumberOfButtons", 2).commit();
        tap(third);
        assertEquals("Please check your configuration - the button the widget was linked to no longer seems to exist.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removingTheWidgetForgetsIt() throws Exception {
        int widgetId = place(1);
        // The flag is stored so the delete has a second key to remove.
        prefs.edit().putBoolean("IsWidgetAlreadyRunning" + widgetId, false).commit();

        // setClass sends the broadcast straight to SshWidgetProvider; the idle below delivers it.
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(context, SshWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.contains("Widget" + widgetId + "Link"));
        assertFalse(prefs.contains("IsWidgetAlreadyRunning" + widgetId));
    }
}
