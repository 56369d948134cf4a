/*
 * Writes objects as JSON with jsonWriter: null, numbers, booleans, strings, collections and maps as
 * themselves, any other object through its class's value or object encoder, else the fallback
 * encoder. close flushes the writer and leaves it open.
 */
package unnamed;

import android.util.JsonWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Map;
import java.util.function.Function;

public final class JsonEncoderContext {
    public final JsonWriter jsonWriter;
    public final Map<Class<?>, Function<Object, Object>> objectEncoders;
    public final Map<Class<?>, Function<Object, String>> valueEncoders;
    public final Function<Object, Object> fallbackEncoder;
    /**
     * When true, a map entry whose value is null is skipped whole, name included; null list items
     * and null top-level values are still written.
     */
    public final boolean ignoreNullValues;

    public JsonEncoderContext(Writer writer, Map<Class<?>, Function<Object, Object>> objectEncoders,
                              Map<Class<?>, Function<Object, String>> valueEncoders,
                              Function<Object, Object> fallbackEncoder, boolean ignoreNullValues) {
        this.jsonWriter = new JsonWriter(writer);
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.ignoreNullValues = ignoreNullValues;
    }

    /**
     * Returns this so calls can be chained; each call writes exactly one JSON value, recursing
     * into collection items and map values. Maps and collections are tested before any encoder
     * lookup, so an encoder registered for a map or collection class is never reached.
     */
    public JsonEncoderContext add(Object value) throws IOException {
        if (value == null) {
            jsonWriter.nullValue();
        } else if (value instanceof Number) {
            jsonWriter.value((Number) value);
        } else if (value instanceof Boolean) {
            jsonWriter.value((Boolean) value);
        } else if (value instanceof String) {
            jsonWriter.value((String) value);
        } else if (value instanceof Collection) {
            jsonWriter.beginArray();
            for (Object item : (Collection<?>) value) add(item);
            jsonWriter.endArray();
        } else if (value instanceof Map) {
            jsonWriter.beginObject();
            for (Map.Entry<?, ?> field : ((Map<?, ?>) value).entrySet()) {
                if (field.getValue() == null && ignoreNullValues) continue;
                // Keys become names through String.valueOf, so an Integer key 1 is written as "1"
                // and a null key as "null".
                jsonWriter.name(String.valueOf(field.getKey()));
                add(field.getValue());
            }
            jsonWriter.endObject();
        } else if (valueEncoders.containsKey(value.getClass())) {
            // The encoder's string is written as a quoted JSON string, not as raw JSON.
            jsonWriter.value(valueEncoders.get(value.getClass()).apply(value));
        } else {
            // Whatever the object encoder returns is passed through add again, so it may return a
            // map, list or primitive and is written by the rules above.
            add(objectEncoders.getOrDefault(value.getClass(), fallbackEncoder).apply(value));
        }
        return this;
    }

    public void close() throws IOException {
        jsonWriter.flush();
    }
}
