/*
 * Static helpers for stream work: closing with logged errors, copying one stream into another, and
 * checking that bytes are all hex digits, as getApplicationUUID does for its stored identifier.
 */
package voice.net;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Misc stream related utilities.
 */
public final class StreamUtils {
  // Close the first non-null stream without throwing an exception.
  public static void closeQuietly(Closeable... streams) {
    for (Closeable s : streams) {
      if (s == null)
        continue;
      try {
        s.close();
      } catch (IOException ex) {
        Logger.logException(ex);
      }
      break;
    }
  }
  
  // Generic stream to stream copy implementation.
  public static void copy(InputStream input, OutputStream output) throws IOException {
    byte[] buffer = new byte[4096];
    int numBytesRead;
    // Copies until read returns -1 or 0; e.g. 10000 bytes go out as 4096, 4096 and 1808.
    while ((numBytesRead = input.read(buffer)) > 0) {
      output.write(buffer, 0, numBytesRead);
    }
    output.flush();
  }
  
  public static boolean isHex(byte[] bytes) {
    // An odd length fails first, so 3 hex characters return false; an empty array returns true.
    if (bytes.length % 2 != 0)
      return false;
    
    for (byte b : bytes) {
      if (!(('0' <= b && b <= '9') || ('a' <= b && b <= 'f') || ('A' <= b && b <= 'F')))
        return false;
    }
    return true;
  }
}
