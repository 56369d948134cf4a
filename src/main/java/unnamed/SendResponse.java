/*
 * The outcome of an upload: the HTTP status, the redirect target (or null) and how long the
 * server asks to wait before the next request.
 */
package unnamed;

import java.net.URL;

public final class SendResponse {
    public final int code;
    public final URL redirectUrl;
    public final long nextRequestMillis;

    public SendResponse(int code, URL redirectUrl, long nextRequestMillis) {
        this.code = code;
        this.redirectUrl = redirectUrl;
        this.nextRequestMillis = nextRequestMillis;
    }
}
