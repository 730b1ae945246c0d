/*
 * Handles a home-screen widget that, when tapped, runs the SSH command or sends the wake-on-LAN
 * packet set up for the app button it is linked to. Taps arrive as action-less broadcasts built by
 * updateWidget. onReceive reads that button's settings from the "natsappsettings" preferences and
 * hands the work to a background thread that calls runCommand or sendMagicPacket. A per-widget
 * "IsWidgetAlreadyRunning" flag in the same preferences blocks a second launch until runCommand,
 * an early exit, onUpdate or onDeleted resets or removes it. Results and errors come back as
 * centred toasts posted through UiThread, using the context stored by onReceive.
 */
package uk.co.ralralia.PCStartShutdownLite;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.nat.PCStartShutdownandMoreLite.app.R;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Properties;

import app.settings.AesCipher;
import app.settings.KeyDeriver;
import app.settings.UiThread;

public class SshWidgetProvider extends AppWidgetProvider {

	/**
	 * Set on every onReceive and read by the worker threads to build toasts and reach the
	 * preferences, so runCommand and sendMagicPacket rely on onReceive having run first on this
	 * instance.
	 */
	Context context;
	/**
	 * Overwritten from "stricthostchecking" when that key exists. It decides both whether
	 * runCommand loads the known-hosts file and the StrictHostKeyChecking value passed to JSch.
	 */
	Boolean strictHostChecking = true;
	/**
	 * Stays null unless external storage is mounted when onReceive runs; then it points to a
	 * known_hosts file inside the app's external files directory.
	 */
	String knownHostsPath = null;
	Boolean running = false;
	/**
	 * Copy of the tapped widget's id, kept so runCommand can clear that widget's running flag when
	 * it ends.
	 */
	Integer widgetId = null;
	/**
	 * When true, host, port, user, password, key flag and key path are read from button 1's keys
	 * instead of the linked button's; the command and output setting still come from the linked
	 * button.
	 */
	Boolean overrideMode = false;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Each redraw also resets the running flag, so a widget left marked as running is released
		// on the next update.
		for (int widgetId : appWidgetIds)
		{
			updateWidget(context, appWidgetManager, widgetId);
			SharedPreferences prefs = context.getSharedPreferences("natsappsettings",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("IsWidgetAlreadyRunning" + Integer.toString(widgetId), false);
			editor.apply();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		// Reset on each broadcast; the value used later is read from preferences, not carried over
		// from an earlier tap.
		running = false;
		// Clicks carry no action because updateWidget builds an explicit intent with only the
		// widget id extra. Any broadcast with an action, such as an update or delete, goes to the
		// base class, which dispatches it to onUpdate, onDeleted and the other callbacks.
		if (intent.getAction() == null)
		{
			Bundle extras = intent.getExtras();

			if (extras != null)
			{
				int widgetId = 0;
				// any failure while reading the settings falls through to clearing the running flag
				readSettings:
				try
				{
					widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

					this.widgetId = widgetId;
					int buttonForWidget = 0;

					SharedPreferences prefs = context.getSharedPreferences("natsappsettings",
							Context.MODE_PRIVATE);

					if (prefs.contains("Widget" + Integer.toString(widgetId) + "Link"))
					{
						// contains is checked first, so the default 1 is never used; an unlinked
						// widget keeps button 0.
						buttonForWidget = prefs.getInt("Widget" + Integer.toString(widgetId) + "Link", 1);
					}

					String buttonColor = "Raspberry";

					if (prefs.contains("BTNCOLOR" + Integer.toString(buttonForWidget)))
					{
						buttonColor = prefs.getString("BTNCOLOR" + buttonForWidget, "Raspberry");
					}

					// An invisible button ends the tap before the running flag is set, so nothing
					// needs clearing.
					if (buttonColor.equals("Invisible"))
					{
						Toast toast;
						try {
							toast = Toast.makeText(context,
									"Error: Widget is linked to an invisible button!", Toast.LENGTH_SHORT);

							toast.setGravity(Gravity.CENTER, 0, 0);
						} catch(Exception exx)
						{
							break readSettings;
						}
						toast.show();

						return;
					}

					int buttonType = 1;
					String pingip = "NoIPtherereallyreallyreallyisnoipphyeajrightthen";
					String command = "Your Command Here";
					if (prefs.contains("THEBUTTONTYPE" + buttonForWidget))
					{
						buttonType = prefs.getInt("THEBUTTONTYPE" + buttonForWidget, 1);
					}

					// Type 2 is wake-on-LAN: the button's stored ping address is the packet's
					// destination and its first command holds the MAC address. This path returns
					// without checking or setting the running flag.
					if (buttonType == 2)
					{
						// wake on lan button
						if (prefs.contains("PINGIP" + buttonForWidget))
						{
							pingip = prefs.getString("PINGIP" + buttonForWidget, "NoIPtherereallyreallyreallyisnoipphyeajrightthen");
						}
						if (prefs.contains("COMMANDONE" + buttonForWidget))
						{
							command  = prefs.getString("COMMANDONE" + buttonForWidget, "");
						}
						final String host = pingip;
						final String cmd = command;
						Thread thread = new Thread(new Runnable()
						{
							public void run()
							{
								sendMagicPacket(host, cmd);
							}
						});
						thread.start();

						return;
					}

					// A missing key counts as not running; a read failure jumps out of the
					// labelled block and clears the flag.
					if (prefs.contains("IsWidgetAlreadyRunning" + Integer.toString(widgetId)))
					{
						try {
							running = prefs.getBoolean("IsWidgetAlreadyRunning" +
									Integer.toString(widgetId), false);
						}
						catch(Exception ex)
						{
							break readSettings;
						}
					}
					else {
						running = false;
					}

					if (running == true)
					{
						Toast toast;
						try {
							toast = Toast.makeText(context,
									"The command is already running and cannot be launched again until it has completed...", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
						} catch(Exception exx)
						{
							break readSettings;
						}
						toast.show();
						return;
					}

					// Set before any further checks, so every later early return must clear it
					// again, as the bad-button and no-host branches do.
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("IsWidgetAlreadyRunning" + Integer.toString(widgetId), true);
					editor.apply();

					String masterPassword = null;
					if (prefs.contains("MasterPassword"))
					{
						masterPassword = prefs.getString("MasterPassword", null);
					}

					try {
						if (prefs.contains("overridemode"))
						{
							overrideMode = prefs.getBoolean("overridemode", false);
						}
						else {
							overrideMode = false;
						}
					}
					catch (Exception exception)
					{
						break readSettings;
					}

					int numberOfButtons = 1;
					if (prefs.contains("NumberOfButtons"))
					{
						numberOfButtons = prefs.getInt("NumberOfButtons", 1);
					}

					// Example: with NumberOfButtons at 3 and the widget linked to button 5, this
					// branch runs and the tap ends.
					if (buttonForWidget > numberOfButtons)
					{
						Toast toast;
						try {
							toast = Toast.makeText(context,
									"Please check your configuration - the button the widget was linked to no longer seems to exist.", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
						} catch(Exception exx)
						{
							break readSettings;
						}
						toast.show();
						editor.putBoolean("IsWidgetAlreadyRunning" + Integer.toString(widgetId), false);
						editor.apply();
						return;
					}
					int port;

					String hostnameString = "NoIPtherereallyreallyreallyisnoipphyeajrightthen";

					if (overrideMode)
					{
						if (prefs.contains("PINGIP1"))
						{
							hostnameString = prefs.getString("PINGIP1", "NoIPtherereallyreallyreallyisnoipphyeajrightthen");
						}
					}
					else
					{
						if (prefs.contains("PINGIP" + buttonForWidget))
						{
							hostnameString = prefs.getString("PINGIP" + buttonForWidget, "NoIPtherereallyreallyreallyisnoipphyeajrightthen");
						}
					}
					// A stored empty string is treated the same as an address that was never
					// saved.
					if ("NoIPtherereallyreallyreallyisnoipphyeajrightthen".equals(hostnameString) || "".equals(hostnameString))
					{
						Toast toast;
						try {
							toast = Toast.makeText(context, "No Host Address - please check your settings!", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
						} catch(Exception exx)
						{
							break readSettings;
						}
						toast.show();
						editor.putBoolean("IsWidgetAlreadyRunning" + Integer.toString(widgetId), false);
						editor.commit();

						return;
					}

					String usernameString = "AUserName";

					String portString = "22";

					if (overrideMode)
					{
						if (prefs.contains("PORT1"))
						{
							portString = prefs.getString("PORT1", "22");
						}
					}
					else
					{
						if (prefs.contains("PORT" + buttonForWidget))
						{
							portString = prefs.getString("PORT" + buttonForWidget, "22");
						}
					}

					if (overrideMode)
					{
						if (prefs.contains("USERNAME1"))
						{
							usernameString = prefs.getString("USERNAME1", "");
						}
					}
					else
					{
						if (prefs.contains("USERNAME" + buttonForWidget))
						{
							usernameString = prefs.getString("USERNAME" + buttonForWidget, "");
						}
					}
					String passwordString = "Password";

					if (overrideMode)
					{
						if (prefs.contains("PASSWORD1"))
						{
							passwordString = prefs.getString("PASSWORD1", "");
						}
					}
					else
					{
						if (prefs.contains("PASSWORD" + buttonForWidget))
						{
							passwordString = prefs.getString("PASSWORD" + buttonForWidget, "");
						}
					}

					Boolean useRSAFinal = false;

					if (overrideMode)
					{
						if (prefs.contains("USERSAKEY1"))
						{
							useRSAFinal = prefs.getBoolean("USERSAKEY1", false);
						}
					}
					else
					{
						if (prefs.contains("USERSAKEY" + buttonForWidget))
						{
							useRSAFinal = prefs.getBoolean("USERSAKEY" + buttonForWidget, false);
						}
					}
					// The default is the four-letter string "null", not a null reference.
					String keyPath = "null";

					if (overrideMode)
					{
						if (prefs.contains("RSAKEYPATH1"))
						{
							keyPath = prefs.getString("RSAKEYPATH1", "null");
						}
					}
					else
					{
						if (prefs.contains("RSAKEYPATH" + buttonForWidget))
						{
							keyPath = prefs.getString("RSAKEYPATH" + buttonForWidget, "null");
						}
					}

					// The command always comes from the linked button, even in override mode.
					if (prefs.contains("COMMANDONE" + buttonForWidget))
					{
						command  = prefs.getString("COMMANDONE" + buttonForWidget, "");
					}

					Boolean showOutput = false;

					if (prefs.contains("SHOWOUTPUT" + buttonForWidget))
					{
						showOutput = prefs.getBoolean("SHOWOUTPUT" + buttonForWidget, false);
					}

					if (prefs.contains("stricthostchecking"))
					{
						strictHostChecking= prefs.getBoolean("stricthostchecking", true);
					}

					// Failures while locating external storage are ignored and leave the path as
					// it was.
					try {
						String state = Environment.getExternalStorageState();
						if(state.equals(Environment.MEDIA_MOUNTED))  {
							knownHostsPath = context.getExternalFilesDir(null).getPath();
							knownHostsPath = knownHostsPath + "/known_hosts";
						}
					}
					catch (Exception exception)
					{
					}

					// "22" parses to 22. A non-numeric port such as "ssh" throws here, and the
					// outer catch then clears the running flag without showing a toast.
					port = Integer.parseInt(portString);
					final String passwordString1 = passwordString;
					final String hostnameString1 = hostnameString;
					final Integer port1 = port;
					final String username = usernameString;
					final Boolean useRSAFinal1 = useRSAFinal;
					final String keyPath1 = keyPath;
					final String command1 = command;
					final Boolean showOutput1 = showOutput;
					final String masterPassword1 = masterPassword;
					// Settings are copied into final locals so the anonymous Runnable can capture
					// them. The SSH work runs off the main thread, and the running flag stays set
					// until runCommand clears it.
					Runnable task = new Runnable()
					{
						public void run()
						{
							runCommand(hostnameString1, port1, username, passwordString1, useRSAFinal1, keyPath1, command1, showOutput1, masterPassword1);
						}
					};

					Thread thread = new Thread(task);
					thread.start();
					return;
				}
				catch (Exception ex)
				{
				}

				// Reached only when the labelled block was left by a break or an exception; every
				// path that succeeds returns earlier.
				SharedPreferences prefs1 = context.getSharedPreferences("natsappsettings",
						Context.MODE_PRIVATE);

				SharedPreferences.Editor editor1 = prefs1.edit();
				editor1.putBoolean("IsWidgetAlreadyRunning" + Integer.toString(widgetId), false);
				editor1.commit();
			}
		}
		else
		{
			super.onReceive(context, intent);
		}
	}

	/**
	 * Builds the widget's RemoteViews from the linked button's text and colour, then attaches the
	 * click broadcast that onReceive handles.
	 */
	static void updateWidget(Context context, AppWidgetManager appWidgetManager,
			int widgetId ) {

		String packageName = context.getPackageName();
		RemoteViews views = new RemoteViews(packageName,
				R.layout.rasp_sshwidget);

		// Any failure here, such as a malformed custom colour, is swallowed, and the views built
		// so far are still published with the click handler.
		try {
			String widgetText = null;
			int buttonForWidget = 0;

			SharedPreferences prefs = context.getSharedPreferences("natsappsettings",
					Context.MODE_PRIVATE);

			if (prefs.contains("Widget" + Integer.toString(widgetId) + "Link"))
			{
				buttonForWidget = prefs.getInt("Widget" + Integer.toString(widgetId) + "Link", 0);

				// An unlinked widget keeps null text.
				widgetText = "Error";

				if (prefs.contains("BTNTEXT" + Integer.toString(buttonForWidget)))
				{
					widgetText = prefs.getString("BTNTEXT" + buttonForWidget, "Error");
				}
				String buttonColor = "Raspberry";
				String buttonBackground = "";
				if (prefs.contains("BTNCOLOR" + Integer.toString(buttonForWidget)))
				{
					buttonColor = prefs.getString("BTNCOLOR" + buttonForWidget, "Raspberry");
				}

				// custom colours are stored as "Custom:<colour>"
				if (buttonColor.contains("Custom"))
				{
					// Example: "Custom:#3366FF" yields the background "#3366FF", which
					// Color.parseColor accepts. A value with no colon throws, which skips the text
					// update.
					buttonBackground = buttonColor.split(":")[1];
					buttonColor = "Custom";
				}

				// Unknown names fall to the default raspberry layout. Each case replaces the views
				// object, so the text must be set after the switch.
				switch (buttonColor)
				{
				case "Orange":
					views = new RemoteViews(context.getPackageName(),
							R.layout.rasp_sshwidgetorange);
					break;
				case "Raspberry":
					views = new RemoteViews(context.getPackageName(),
							R.layout.rasp_sshwidget);
					break;
				case "Grey":
					views = new RemoteViews(context.getPackageName(),
							R.layout.rasp_sshwidgetgrey);
					break;
				case "Blue":
					views = new RemoteViews(context.getPackageName(),
							R.layout.rasp_sshwidgetblue);
					break;
				case "Green":
					views = new RemoteViews(context.getPackageName(),
							R.layout.rasp_sshwidgetgreen);
					break;
				case "Purple":
					views = new RemoteViews(context.getPackageName(),
							R.layout.rasp_sshwidgetpurple);
					break;
				case "Red":
					views = new RemoteViews(context.getPackageName(),
							R.layout.rasp_sshwidgetred);
					break;
				case "Teal":
					views = new RemoteViews(context.getPackageName(),
							R.layout.rasp_sshwidgetteal);
					break;
				case "Off White":
					views = new RemoteViews(context.getPackageName(),
							R.layout.rasp_sshwidgetoffwhite);
					break;
				case "Clear":
					views = new RemoteViews(context.getPackageName(),
							R.layout.rasp_sshwidgetclear);
					break;
				case "Translucent Blue":
					views = new RemoteViews(context.getPackageName(),
							R.layout.rasp_sshwidgetcustomblue);
					break;
				case "Translucent White":
					views = new RemoteViews(context.getPackageName(),
							R.layout.rasp_sshwidgetcustomwhite);
					break;
				case "Square White Outline":
					views = new RemoteViews(context.getPackageName(),
							R.layout.rasp_sshwidgetsquarewhite);
					break;
				case "Square Black Outline":
					views = new RemoteViews(context.getPackageName(),
							R.layout.rasp_sshwidgetsquareblack);
					break;

				case "Custom":
					views = new RemoteViews(context.getPackageName(),
							R.layout.rasp_sshwidgetcustom);
					views.setInt(R.id.widgettv, "setBackgroundColor", Color.parseColor(buttonBackground));
					break;

				default: views = new RemoteViews(context.getPackageName(),
						R.layout.rasp_sshwidget);
				}
			}

			views.setTextViewText(R.id.widgetbutton, widgetText);
		} catch (Exception e) {
		}
		Intent intent = new Intent(context, SshWidgetProvider.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

		// Using the widget id as the request code keeps one PendingIntent per widget. Intents that
		// differ only in their extras would otherwise share one PendingIntent and carry the same
		// id.
		views.setOnClickPendingIntent(R.id.widgetbutton, PendingIntent.getBroadcast(context,widgetId, intent,0));

		appWidgetManager.updateAppWidget(widgetId, views);
	}

	/**
	 * Connects over SSH with JSch, runs one command, optionally collects its output for a toast,
	 * and clears this instance's widget running flag before returning on every path.
	 */
	public void runCommand(String host, Integer port, String username, String password, Boolean useKey, String keyPath, String command, Boolean showOutput, String masterPass)
	{
		JSch jsch = new JSch();
		String decryptedpassword = "DecryptFail";
		try {
			// On any failure in this block the literal "DecryptFail" remains, and it is then used
			// below as the password or key passphrase.
			String derivedMasterPassword = KeyDeriver.derive(masterPass);

			// SHA-1 gives a 20-byte digest of the derived master password's UTF-8 bytes, which is
			// then cut to an AES-128 key for AesCipher.
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] key = derivedMasterPassword.getBytes("UTF-8");

			key = md.digest(key);
			key = Arrays.copyOf(key, 16); // use only first 128 bit

			decryptedpassword = AesCipher.decrypt(password, key);
		} catch (Exception e) {
			decryptedpassword = "DecryptFail";
		}
		try {

			if (strictHostChecking == true)
			{
				jsch.setKnownHosts(new FileInputStream(knownHostsPath));
			}

			if (useKey)
			{
				// An empty decrypted value means the key file is loaded without a passphrase.
				if (decryptedpassword.length() == 0)
				{
					jsch.addIdentity(keyPath);
				}
				else
				{
					jsch.addIdentity(keyPath, decryptedpassword);
				}
			}
			Session session = jsch.getSession(username, host, port);
			// With key authentication the decrypted value serves only as the key passphrase, never
			// as a login password.
			if (!useKey)
			{
				session.setPassword(decryptedpassword);
			}

			Properties sshConfig = new java.util.Properties();
			if (strictHostChecking == true) {
				sshConfig.put("StrictHostKeyChecking", "yes");
			}
			else {
				sshConfig.put("StrictHostKeyChecking", "no");
			}

			session.setConfig(sshConfig);
			// Gives up after a 10000 ms connection timeout, which lands in the catch below.
			session.connect(10000);
			final ChannelExec channel = (ChannelExec) session.openChannel("exec");

			channel.setCommand(command);

			if (showOutput)
			{
				InputStream in = channel.getInputStream();
				InputStream errStream = channel.getErrStream();
				final InputStream extStream = channel.getExtInputStream();
				// connected after the streams are taken, so no early output is lost
				channel.connect();

				// One 1024-byte buffer is reused for all three streams.
				byte[] tmp=new byte[1024];
				String extraString = "";
				String toastString = "";
				String errorString = "";

				// Polls once per second, draining whatever each stream has buffered, until the
				// channel reports that it is closed.
				while(true)
				{
					while(in.available()>0)
					{
						int i=in.read(tmp, 0, 1024);
						if(i<0)break;
						toastString += new String(tmp, 0, i);
					}

					while (errStream.available() > 0)
					{
						int i=errStream.read(tmp, 0, 1024);
						if(i<0)break;
						errorString += new String(tmp, 0, i);
					}

					while (extStream.available() > 0)
					{
						int i=extStream.read(tmp, 0, 1024);
						if(i<0)break;
						extraString += new String(tmp, 0, i);
					}
					if(channel.isClosed())
					{
						// Output can still be buffered after close, so the loop drains again
						// before finishing.
						if (in.available() > 0)
						{
							continue;
						}
						in.close();
						errStream.close();
						extStream.close();
						// Reference comparison: this holds only while each string is still the
						// initial literal, that is, nothing was appended to it.
						if (toastString == "" && errorString == "" && extraString == "")
						{
							toastString = "No Info Available";
						}

						final String outputText = toastString;

						final String extraText = extraString;
						final String errorText = errorString;
						UiThread.post(new Runnable()
						{
							@Override
							public void run() {
								Toast toast = Toast.makeText(context, "Command Complete \n\n" + command + "\n\n" + outputText + errorText + extraText, Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						});

						break;
					}
					try{Thread.sleep(1000);}catch(Exception ee){}
				}
			}
			else
			{
				// Without output collection the channel is disconnected after a one-second pause
				// rather than when the command finishes.
				channel.connect();
				Thread.sleep(1000);
			}

			channel.disconnect();
			session.disconnect();
		}
		catch (Exception ex)
		{
			UiThread.post(new Runnable()
			{
				@Override
				public void run()
				{
					Toast toast = Toast.makeText(context, "An error has occurred. Please try running your command by pressing the associated button in the main application for a more detailed error message.", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			});
			// The flag is cleared here because this path returns before the shared clearing at the
			// end.
			SharedPreferences prefs1 = context.getSharedPreferences("natsappsettings",
					Context.MODE_PRIVATE);

			SharedPreferences.Editor editor1 = prefs1.edit();
			editor1.putBoolean("IsWidgetAlreadyRunning" + Integer.toString(widgetId), false);
			editor1.commit();
			return;
		}

		SharedPreferences prefs1 = context.getSharedPreferences("natsappsettings",
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor1 = prefs1.edit();
		editor1.putBoolean("IsWidgetAlreadyRunning" + Integer.toString(widgetId), false);
		editor1.commit();
	}

	/**
	 * Sends a wake-on-LAN packet over UDP port 9 and reports the outcome with a toast. A null MAC
	 * returns silently, and the running flag is never touched.
	 */
	public void sendMagicPacket(String hostname, String macAddress) {

		if (macAddress == null) {
			return;
		}

		try {
			byte[] macBytes = getMacBytes(macAddress);
			// Six 0xFF bytes followed by the MAC repeated 16 times: 6 + 16 * 6 = 102 bytes.
			byte[] bytes = new byte[6 + 16 * macBytes.length];
			for (int i = 0; i < 6; i++) {
				bytes[i] = (byte) 0xff;
			}
			// Steps by the MAC length, writing the 16 copies at offsets 6, 12, ..., 96.
			for (int i = 6; i < bytes.length; i += macBytes.length) {
				System.arraycopy(macBytes, 0, bytes, i, macBytes.length);
			}

			// Lookup or send failures, like a malformed MAC earlier, end in the error toast.
			InetAddress address = InetAddress.getByName(hostname);
			DatagramPacket packet = new DatagramPacket(bytes, bytes.length, address, 9);
			try (DatagramSocket socket = new DatagramSocket()) {
				socket.send(packet);
			}

			UiThread.post(new Runnable()
			{
				@Override
				public void run() {
					Toast toast = Toast.makeText(context, "WOL Packet Sent", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			});
		} catch (Exception e) {

			UiThread.post(new Runnable()
			{
				@Override
				public void run() {
					Toast toast = Toast.makeText(context, "Error Sending Magic Packet, check your settings...", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			});
		}
	}

	/**
	 * Parses exactly six hex pairs after removing colons and hyphens. Example: "01-23-45-67-89-AB"
	 * becomes "0123456789AB", giving the bytes 0x01, 0x23, 0x45, 0x67, 0x89, 0xAB. Fewer than
	 * twelve hex digits throw, and extra characters are ignored.
	 */
	private static byte[] getMacBytes(String macStr){
		Log.d("GetMacBytes", "method started");
		byte[] bytes = new byte[6];
		macStr = macStr.replaceAll("[:-]", "");
		for (int i = 0; i < 6; i++) {
			// Casting to byte keeps values above 127 as the right bit pattern; for example, 0xAB =
			// 171 is stored as -85.
			bytes[i] = (byte) Integer.parseInt(macStr.substring((i * 2), (i * 2) + 2), 16);
		}
		return bytes;
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		for (int widgetId : appWidgetIds)
		{
			// The preference edits below remove the widget's link and running flag, so a reused id
			// starts unlinked.
			WidgetStateStore.deleteWidget(context, widgetId);
			try
			{
				SharedPreferences prefs = context.getSharedPreferences("natsappsettings",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				String par = "Widget" + Integer.toString(widgetId) + "Link";
				editor.remove(par);
				par = "IsWidgetAlreadyRunning" + Integer.toString(widgetId);
				editor.remove(par);
				editor.apply();
			}
			catch(Exception exnf)
			{
				Toast toast = Toast.makeText(this.context, "Error 231412312322", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	/**
	 * Nothing is set up or torn down when the first widget is added or the last one is removed.
	 */
	@Override
	public void onEnabled(Context context) {
	}

	@Override
	public void onDisabled(Context context) {
	}

}
