/*
 * Logs in to a telnet host and runs one command, returning the text the host sent back.
 * connectAndLogin reads the reply one character at a time and, after each character, checks
 * whether the text so far ends with a username, password or command prompt, answering each prompt
 * once. Two timers end the session from a background thread by closing the streams, which makes
 * the blocking read fail and so ends the loop. The returned message gets a hint naming the first
 * prompt that was never answered. The static transcript is shared by all instances.
 */
package app.settings;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.net.telnet.TelnetClient;

public class TelnetLoginClient {        	
	
	
	/**
	 * Static, so it holds the text of the most recent session from any instance and is read after
	 * connectAndLogin returns.
	 */
	public static String transcript;
	private InputStream input;
	private PrintStream writer;
	
	/**
	 * The "dumb" terminal type is offered to the host during telnet negotiation.
	 */
	private TelnetClient connection = new TelnetClient("dumb");
	
	/**
	 * Grows by one character per read; the prompt checks test only its end, so a prompt matches
	 * only while it is the newest text received.
	 */
	StringBuffer received;
	
	int lastChar;
	String command;
	String username;
	String password;
	String message;
	Timer promptTimer;
	Timer connectTimer;
	TimerTask promptTask;
	TimerTask connectTask;

	/**
	 * These flags are only ever set to true and are never reset, so one instance answers each
	 * prompt at most once over its lifetime.
	 */
	Boolean usernameSent = false;
	Boolean passwordSent = false;
	Boolean commandSent = false;
	Boolean timedOut = false;

	String usernamePrompt = "USERNAME:";
	String passwordPrompt = "PASSWORD:";
	String commandPrompt = "COMMAND";

	

	/**
	 * Runs on a timer thread: it keeps a copy of the text received so far, then closes the streams
	 * so the read in connectAndLogin fails and its loop ends.
	 */
	private void finish() {	
		
		message = received.toString();		
		disconnect();
		closeStreams();
	}

	/**
	 * Sends the command when the text ends with ">" or the command prompt, for example
	 * "...router>". It then starts the prompt timer, which closes the session about one second
	 * later so the command's output can arrive first.
	 */
	private void handleCommandPrompt() {
		if (!commandSent) {
			if (received.toString().endsWith(">")) {
				// A carriage return is added, and println then adds the platform line separator
				// after it.
				writer.println(command + (char) 0x0D);
				writer.flush();
				commandSent = true;
				startPromptTimer();
			} else {
				if (received.toString().endsWith(commandPrompt)) {
						writer.println(command + (char) 0x0D);
						writer.flush();
						commandSent = true;
						startPromptTimer();
				} 
			}
		}
	}

	/**
	 * Tries common login prompts in upper and lower case, each with and without a trailing space,
	 * and then the configurable prompt. For example "Login: " matches only the trailing-space
	 * variant, because "Login:" is not at the end.
	 */
	private void handleUsernamePrompt() {
		if (!usernameSent) {
			if (received.toString().endsWith("login:")) {
				writer.println(username.toString() + (char) 0x0D);
				writer.flush();
				usernameSent = true;
			} else {
				if (received.toString().endsWith("Login:")) {
					writer.println(username.toString() + (char) 0x0D);
					writer.flush();
					usernameSent = true;
				} else {
					if (received.toString().endsWith("Username:")) {
						writer.println(username.toString() + (char) 0x0D);
						writer.flush();
						usernameSent = true;
					} else {
						if (received.toString().endsWith("username:")) {
							writer.println(username.toString() + (char) 0x0D);
							writer.flush();
							usernameSent = true;
						} else {
							if (received.toString().endsWith("login: ")) {
								writer.println(username.toString() + (char) 0x0D);
								writer.flush();
								usernameSent = true;
							} else {
								if (received.toString().endsWith("Login: ")) {
									writer.println(username.toString() + (char) 0x0D);
									writer.flush();
									usernameSent = true;
								} else {
									if (received.toString().endsWith("Username: ")) {
										writer.println(username.toString() + (char) 0x0D);
										writer.flush();
										usernameSent = true;
									} else {
										if (received.toString().endsWith("username: ")) {
											writer.println(username.toString() + (char) 0x0D);
											writer.flush();
											usernameSent = true;
										} else {
											if (received.toString().endsWith(usernamePrompt)) {
												writer.println(username.toString() + (char) 0x0D);
												writer.flush();
												usernameSent = true;
											}
										}
									}
								}
							}
						}
					}

				}
			}
		}

	}

	/**
	 * Returns right after sending the password. Otherwise the failure checks below run: on each
	 * character once the password has been sent, and also on any earlier character that did not
	 * match a password prompt.
	 */
	private void handlePasswordPrompt() {
		if (!passwordSent) {
			if (received.toString().endsWith("Password:")) {
				// Sends carriage return and line feed, and println then adds its own line
				// separator.
				writer.println(password.toString() + (char) 0x0D + (char) 0x0A);
				writer.flush();
				passwordSent = true;
				return;
			} else {
				if (received.toString().endsWith("password:")) {
					writer.println(password.toString() + (char) 0x0D + (char) 0x0A);
					writer.flush();
					passwordSent = true;
					return;
				} else {
					if (received.toString().endsWith("Password: ")) {
						writer.println(password.toString() + (char) 0x0D + (char) 0x0A);
						writer.flush();
						passwordSent = true;
						return;
					} else {
						if (received.toString().endsWith("password: ")) {
							writer.println(password.toString() + (char) 0x0D + (char) 0x0A);
							writer.flush();
							passwordSent = true;
							return;
						} else {
							if (received.toString().endsWith(passwordPrompt)) {
								writer.println(password.toString() + (char) 0x0D + (char) 0x0A);
								writer.flush();
								passwordSent = true;
								return;
							}
						}
					}
				}
			}
		} 
		
		// contains searches the whole buffer, not just its end. Disconnecting makes the read
		// throw, and the IOException handler keeps this message, so the caller gets the error text
		// plus the command-prompt hint.
		if (received.toString().contains("Login Failed")) {
			disconnect();
			message = "Username or Password error...";
		} else {
			if (received.toString().contains("login failed")) {
				disconnect();
				message = "Username or Password error...";
			} else {
				if (received.toString().contains("Invalid Login")) {
					disconnect();
					message = "Username or Password error...";
				} else {
					if (received.toString().contains("invalid login")) {
						disconnect();
						message = "Username or Password error...";
					}
				}
			}

		}
	}

	/**
	 * Blocks until the session ends. The custom prompts must not be null; an empty string selects
	 * the built-in default.
	 */
	public String connectAndLogin(String ip, String command, String username,
			String password, Integer port, String customUsernamePrompt,
			String customPasswordPrompt, String customCommandPrompt) {

		this.command = command;		
		this.username = username;
		this.password = password;

		if (customUsernamePrompt.length() > 0) {
			usernamePrompt = customUsernamePrompt;
		} else {
			usernamePrompt = "USERNAME:";
		}

		if (customPasswordPrompt.length() > 0) {
			passwordPrompt = customPasswordPrompt;
		} else {
			passwordPrompt = "PASSWORD:";
		}

		if (customCommandPrompt.length() > 0) {
			commandPrompt = customCommandPrompt;
		} else {
			commandPrompt = "COMMAND";
		}

		try {
			
			// The connect timer first fires five seconds after this call whatever the progress,
			// which limits the whole session to about that long. The three-second connect timeout
			// makes an unreachable host fail first, in the outer catch.
			startConnectTimer();
			connection.setConnectTimeout(3000);
			connection.connect(ip, port);
			
			input = connection.getInputStream();
			writer = new PrintStream(connection.getOutputStream());

			connection.setKeepAlive(true);
			try {
				received = new StringBuffer();				
									
					// Ends when a timer closes the connection and the read fails, or when the
					// host hangs up and the read reaches the end of the stream.
					while ((lastChar = input.read()) != -1) {
						received.append(Character.toString((char) lastChar));
						handleUsernamePrompt();
						handlePasswordPrompt();
						handleCommandPrompt();
					}
					// Reached only when the host closes the connection (end of stream); the timer
					// and failure paths go through the IOException handler instead.
					message = received.toString();
					transcript = message;
					
					
					
				
			} catch (IOException e) {
				e.printStackTrace();
				// The usual way out, because a timer or the failure check closed the stream.
				// message keeps whatever finish or the failure check set.
				transcript = received.toString();
			}
			
			

		} catch (Exception e) {
			// Catches connect failures and any other error from setup, and replaces both outputs
			// with fixed texts.
			e.printStackTrace();
			message = "Could not connect...";
			transcript = "Could not connect - please check device is powered on and check user name and password.";
		}
		
		

		// Each close has its own try, so a stream that is already closed does not stop the
		// connection from being disconnected.
		closeStreams();
		
		// Deletes each run of three spaces, so four spaces between words become one space.
		transcript = transcript.replace("   ", "");
		
		// Checks the steps in login order and reports only the first one that did not happen.
		if(!usernameSent) {			
			message = message + "\n\nUnable to detect username prompt and send username... You can add a custom prompt on the app settings page.";
		} else {
			if(!passwordSent) {				
				message = message + "\n\nUnable to detect password prompt and send password... You can add a custom prompt on the app settings page.";
			} else {
				if(!commandSent) {				
					message = message + "\n\nUnable to detect command prompt and send command... You can add a custom prompt on the app settings page.";
				}
			}
		}
				

		return message;

	}

	/**
	 * The old timer is cancelled before it is replaced, so only one connect timer is active. The
	 * task repeats every five seconds until it cancels its own timer.
	 */
	public void startConnectTimer() {
		if(connectTimer != null) {
			connectTimer.cancel();
		}
		connectTimer = new Timer();
		connectTask = new ConnectTimeoutTask();
		connectTimer.schedule(connectTask, 5000, 5000);

	}

	/**
	 * First runs after one second. The 500 ms repeat is stopped because the task cancels its own
	 * timer after its first run.
	 */
	public void startPromptTimer() {
		if(promptTimer != null) {
			promptTimer.cancel();
		}
		promptTimer = new Timer();
		promptTask = new PromptTimeoutTask();
		promptTimer.schedule(promptTask, 1000, 500);
	}

	public void cancelConnectTimer() {
		if (connectTimer != null) {
			connectTimer.cancel();
		}
	}

	public void cancelPromptTimer() {
		if (promptTimer != null) {
			promptTimer.cancel();
		}
	}

	public void closeStreams() {
		try {
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
       
	/**
	 * Unlike closeStreams, this uses a single try, so a failed input close skips the rest and
	 * overwrites message with "Disconnect error...".
	 */
	public void disconnect() {
		try {
			input.close();
			writer.close();
			connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			message = "Disconnect error...";
		}
		
	}        

	/**
	 * Ends the session once the command has been sent, then cancels its own timer so it runs only
	 * once.
	 */
	class PromptTimeoutTask extends TimerTask {

		@Override
		public void run() {
			timedOut = true;		
			try {
				finish();
			} catch (Exception e) {
				e.printStackTrace();			
			}
			cancelPromptTimer();
		}

	}

	/**
	 * Not cancelled by the prompt task, so it also runs after a session that has already finished,
	 * repeating finish and closeStreams.
	 */
	class ConnectTimeoutTask extends TimerTask {

		@Override
		public void run() {		
			try {
				finish();
			} catch (Exception e) {
				e.printStackTrace();			
			}
			cancelConnectTimer();		
			closeStreams();
		}

	}

}
