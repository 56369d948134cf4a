/*
 * The log transport's settings: the encoder of its batches (a DelegatingBuilder over a
 * JsonEncoderConfig) and the read timeout of its uploads.
 */
package unnamed;

public final class TransportBackend {
    public final DelegatingBuilder encoder;
    public final int readTimeoutMillis;

    public TransportBackend(DelegatingBuilder encoder, int readTimeoutMillis) {
        this.encoder = encoder;
        this.readTimeoutMillis = readTimeoutMillis;
    }
}
