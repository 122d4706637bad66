package voice.net;

import android.util.Log;

/**
 * Logs the network layer's messages and exceptions through android.util.Log.
 */
public final class Logger {
  private static final String LOGTAG = "Lanrodex Network";

  public static void logException(Exception e) {
    Log.e(LOGTAG, e.toString(), e);
  }

  public static void logMessage(String message) {
    Log.i(LOGTAG, message);
  }
}
