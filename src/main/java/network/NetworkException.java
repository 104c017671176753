/*
 * Defines a throwable that carries an integer code alongside its message and cause, plus a shared
 * Factory that builds instances with fixed codes: -999 for general errors and -1000 for being
 * offline.
 */
package network;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class NetworkException extends Throwable
{
  private final int code;

  public final int getCode()
  {
    return code;
  }

  public NetworkException(int code, String errorMessage, Throwable cause)
  {
    super(errorMessage, cause);
    this.code = code;
    this.message = errorMessage;
  }

  private final String message;

  /**
   * Factory class for NetworkException that provides a fast way
   * to create some exceptions for predefined cases
   */

  public static final Factory factory = new Factory(null);

  public static final class Factory
  {
    /* synthetic */
    Factory(DefaultConstructorMarker marker)
    {
      this();
    }

    /* synthetic */
    public static NetworkException createDefault(Factory factory, String message, Throwable cause, int mask, Object marker)
    {
      // When bit 2 of mask is set, the cause argument counts as omitted and null is used; for
      // example, mask 2 yields create(message, null).
      if ((mask & 2) != 0)
      {
        cause = null;
      }
      return factory.create(message, cause);
    }

    public final NetworkException create(String message, Throwable cause)
    {
      return new NetworkException(-999, message, cause);
    }

    public final NetworkException createOffline()
    {
      return new NetworkException(-1000, "You are offline!", null);
    }

    private Factory()
    {
    }
  }
}
