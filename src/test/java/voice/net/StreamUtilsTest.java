/*
 * Unit tests for three StreamUtils helpers: hex detection on byte arrays, byte-for-byte copying
 * between streams, and closing several Closeables at once.
 */
package voice.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StreamUtilsTest {
    @Test
    public void isHexAcceptsOnlyEvenRunsOfHexDigits() {
        assertTrue(StreamUtils.isHex("09afAF".getBytes()));
        // Every character is a hex digit, but three is an odd count, so it is rejected.
        assertFalse(StreamUtils.isHex("abc".getBytes()));
        assertFalse(StreamUtils.isHex("0g".getBytes()));
    }

    @Test
    public void copyMovesEveryByte() throws IOException {
        byte[] data = new byte[10000];
        for (int i = 0; i < data.length; i++) {
            // Because 7 is odd, i * 7 + 1 cycles through all 256 byte values, including negative
            // ones.
            data[i] = (byte) (i * 7 + 1);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamUtils.copy(new ByteArrayInputStream(data), out);
        assertEquals(new String(data), out.toString());
    }

    @Test
    public void closeQuietlyClosesOnlyTheFirstNonNullStream() {
        List<String> closed = new ArrayList<>();
        Closeable first = () -> closed.add("first");
        Closeable second = () -> closed.add("second");
        // The null is skipped, and only first is expected, so closing stops after one stream.
        StreamUtils.closeQuietly(null, first, second);
        assertEquals(List.of("first"), closed);
    }
}
