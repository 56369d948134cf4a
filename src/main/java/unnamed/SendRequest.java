/*
 * One upload of a log batch: where it goes, the API key (or null) and the batch.
 */
package unnamed;

import java.net.URL;

public final class SendRequest {
    public final URL url;
    public final String apiKey;
    public final LogBatch batch;

    public SendRequest(URL url, String apiKey, LogBatch batch) {
        this.url = url;
        this.apiKey = apiKey;
        this.batch = batch;
    }
}
