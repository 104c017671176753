package encoding;

import java.io.IOException;
import java.io.Writer;

/** Encodes an object either into a {@link Writer} or into a string. */
public interface ObjectEncoder {

  /**
   * Writes obj's encoding into writer; write failures surface as IOException.
   */
  void encode(Object obj, Writer writer) throws IOException;

  String encodeToString(Object obj);
}
