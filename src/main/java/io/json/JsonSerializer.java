/*
 * Serializes objects to JSON text using per-class encoders kept in two maps, one for object
 * encoders and one for value encoders. The constructor registers value encoders for String,
 * Boolean and Date, and each registration removes the class from the other map. createWriter
 * returns an encoder that builds a JsonEncoderContext on every call from the current maps,
 * fallback and null setting, so changes made after createWriter affect later encodes.
 */
package io.json;

import encoders.EncodingException;
import encoders.ObjectEncoder;
import encoders.SignalMonitor;
import encoders.SignalUtils;
import encoders.TextEncoder;
import encoders.ValueEncoder;
import config.Configurator;
import config.EncoderConfig;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class JsonSerializer implements EncoderConfig
{
    private final Map<Class, ObjectEncoder> objectEncoders;
    private final Map<Class, ValueEncoder> valueEncoders;

    /**
     * Used for a class found in neither map; the default throws EncodingException naming the
     * class.
     */
    private ObjectEncoder fallbackEncoder = unsupportedTypeEncoder;
    /**
     * Passed to each encoding context; false by default.
     */
    private boolean ignoreNullValues = false;

    private static void throwMissingEncoder(Object value, SignalMonitor signalMonitor) {
        throw new EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
    }

    private static void writeString(String value, SignalUtils signalUtils) throws IOException {
        signalUtils.writeString(value);
    }

    private static void writeBoolean(Boolean value, SignalUtils signalUtils) throws IOException {
        signalUtils.writeBoolean(value);
    }

    /**
     * Writes a Date as a UTC ISO-8601 string with milliseconds, e.g. the epoch becomes
     * "1970-01-01T00:00:00.000Z".
     */
    private static final class DateEncoder implements ValueEncoder
    {
        /**
         * SimpleDateFormat is not thread-safe and this instance is static and shared, so writeDate
         * formats under its lock.
         */
        private static final DateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        static {
            // UTC makes the literal 'Z' suffix in the pattern match the formatted time.
            isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public void encode(Object value, Object context) throws IOException {
            writeDate((Date) value, (SignalUtils) context);
        }

        public void writeDate(Date date, SignalUtils signalUtils) throws IOException {
            synchronized (isoFormat) {
                signalUtils.writeString(isoFormat.format(date));
            }
        }
    }

    /**
     * Each shared lambda casts the context to the type its helper method takes.
     */
    private final static ObjectEncoder unsupportedTypeEncoder = (value, context) -> throwMissingEncoder(value, (SignalMonitor) context);

    private final static ValueEncoder stringEncoder = (value, context) -> writeString((String) value, (SignalUtils) context);

    private final static ValueEncoder booleanEncoder = (value, context) -> writeBoolean((Boolean) value, (SignalUtils) context);

    private final static DateEncoder dateEncoder = new DateEncoder();

    public JsonSerializer() {
        objectEncoders = new HashMap<>();
        valueEncoders = new HashMap<>();

        registerValueEncoder(String.class, stringEncoder);
        registerValueEncoder(Boolean.class, booleanEncoder);
        registerValueEncoder(Date.class, dateEncoder);
    }

    public TextEncoder createWriter() {
        return new TextEncoder() {
            @Override
            public void encodeTo(Object object, Writer writer) throws IOException {
                JsonEncoderContext context = new JsonEncoderContext(
                    writer,
                    objectEncoders,
                    valueEncoders,
                    fallbackEncoder,
                    ignoreNullValues
                );
                // One context serves one top-level value, and finish is called after that value is
                // written.
                context.writeValue(object, false);
                context.finish();
            }

            @Override
            public String encode(Object object) {
                StringWriter stringWriter = new StringWriter();
                try {
                    encodeTo(object, stringWriter);
                } catch (IOException ignored) {}
                return stringWriter.toString();
            }
        };
    }

    /**
     * Hands this serializer to the configurator, typically to register encoders, and returns it
     * for chaining.
     */
    public JsonSerializer configure(Configurator config) {
        config.configure(this);
        return this;
    }

    public JsonSerializer setIgnoreNullValues(boolean ignoreNullValues) {
        this.ignoreNullValues = ignoreNullValues;
        return this;
    }

    @Override
    public JsonSerializer registerObjectEncoder(Class clazz, ObjectEncoder objectEncoder) {
        objectEncoders.put(clazz, objectEncoder);
        valueEncoders.remove(clazz);
        return this;
    }

    /**
     * Also used by the constructor for the built-in types; removing the class from the object map
     * leaves only this value encoder.
     */
    public JsonSerializer registerValueEncoder(Class clazz, ValueEncoder valueEncoder) {
        valueEncoders.put(clazz, valueEncoder);
        objectEncoders.remove(clazz);
        return this;
    }
}
