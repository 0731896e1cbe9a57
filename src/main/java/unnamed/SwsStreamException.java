package unnamed;

import java.io.IOException;

/**
 * The streaming handshake with the quote server failed (late connector, no session id, an
 * unsupported protocol); the client falls back to polling.
 */
public class SwsStreamException extends IOException {

    private static final long serialVersionUID = 1L;

    public SwsStreamException(String message) {
        super(message);
    }
}
