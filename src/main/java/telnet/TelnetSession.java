package telnet;

import org.apache.commons.net.telnet.TelnetClient;

/**
 * commons-net's TelnetClient with the connect timeout setter that TelnetLoginClient calls.
 */
public class TelnetSession extends TelnetClient {

    public TelnetSession(String termType) {
        super(termType);
    }

    /**
     * Milliseconds to wait for the connection to open.
     */
    public void setTimeout(int timeout) {
        setConnectTimeout(timeout);
    }
}
