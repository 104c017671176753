package encoding;

import java.io.IOException;

/** Interface that represents a "connection" between a value and its encoding. */
public interface ValueEncoderContext {

  /** Adds a string value. */
  ValueEncoderContext addString(String value) throws IOException;

  /** Adds a boolean value. */
  ValueEncoderContext addBoolean(boolean value) throws IOException;
}
