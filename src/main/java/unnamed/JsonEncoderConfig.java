/*
 * How JsonEncoderContext writes objects: encoders by class that turn an object into a JSON string
 * (value encoders) or into any value it can write (object encoders), the fallback for other
 * classes, and whether null fields are left out.
 */
package unnamed;

import java.util.Map;
import java.util.function.Function;

public final class JsonEncoderConfig {
    public final Map<Class<?>, Function<Object, Object>> objectEncoders;
    public final Map<Class<?>, Function<Object, String>> valueEncoders;
    public final Function<Object, Object> fallbackEncoder;
    public final boolean ignoreNullValues;

    public JsonEncoderConfig(Map<Class<?>, Function<Object, Object>> objectEncoders,
                             Map<Class<?>, Function<Object, String>> valueEncoders,
                             Function<Object, Object> fallbackEncoder, boolean ignoreNullValues) {
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.ignoreNullValues = ignoreNullValues;
    }
}
