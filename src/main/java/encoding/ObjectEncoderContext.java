package encoding;

import java.io.IOException;

/** Interface that represents a "connection" between an object and its encoding. */
public interface ObjectEncoderContext {

  /** Adds a nested object. */
  ObjectEncoderContext addObject(FieldDescriptor name, Object value) throws IOException;

  /** Adds a 64 bit integer. */
  ObjectEncoderContext addLong(FieldDescriptor name, long value) throws IOException;

  /** Adds a 32 bit integer. */
  ObjectEncoderContext addInt(FieldDescriptor name, int value) throws IOException;

  /** Adds a 64 bit double. */
  ObjectEncoderContext addDouble(FieldDescriptor name, double value) throws IOException;

  /** Adds a boolean. */
  ObjectEncoderContext addBoolean(FieldDescriptor name, boolean value) throws IOException;
}
