/*
 * Reads the log server's JSON answer: nextRequestMillis is its nextRequestWaitMillis, 0 when absent.
 */
package unnamed;

import android.util.JsonReader;

import java.io.BufferedReader;
import java.io.IOException;

public final class LogResponseParser {
    public final long nextRequestMillis;

    private LogResponseParser(long nextRequestMillis) {
        this.nextRequestMillis = nextRequestMillis;
    }

    /**
     * The top-level value must be an object; every other field is skipped whatever its type, and a
     * later nextRequestWaitMillis overrides an earlier one. For
     * {"a":[1],"nextRequestWaitMillis":3000} the result is 3000. The reader is not closed here.
     */
    public static LogResponseParser parse(BufferedReader reader) throws IOException {
        JsonReader json = new JsonReader(reader);
        long nextRequestMillis = 0;
        json.beginObject();
        while (json.hasNext()) {
            if (json.nextName().equals("nextRequestWaitMillis")) {
                nextRequestMillis = json.nextLong();
            } else {
                json.skipValue();
            }
        }
        json.endObject();
        return new LogResponseParser(nextRequestMillis);
    }
}
