/*
 * Tests the network singleton under Robolectric. Bytes the network layer hands to the native side
 * collect in androidsdkJNI.received, a map keyed by socket id, which setUp clears. One test runs a
 * loopback server that echoes plain text, upgrades the same connection to TLS and echoes again,
 * then refuses a name mismatch. Another checks error codes on a port nothing listens on. The last
 * reads the application id, cache folder, carrier, country, network type and IP addresses from the
 * Robolectric context.
 */
package voice.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.lanrodex.sdk.jni.androidsdkJNI;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Collections;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AndroidNetworkTest {
    private final AndroidNetwork network = AndroidNetwork.getInstance();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        network.setContext(app);
        // Clearing it keeps an earlier test's bytes out of awaitReceived.
        androidsdkJNI.received.clear();
    }

    /** A TLS context whose keystore, made by keytool, both serves and trusts the loopback server. */
    private static SSLContext loopbackTls() throws Exception {
        File store = new File(Files.createTempDirectory("tls").toFile(), "server.p12");
        char[] password = "changeit".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
        // A nonzero exit means no keystore was written.
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store serves as trust material, so the self-signed certificate is trusted by
        // both ends.
        tmf.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return tls;
    }

    /**
     * Polls up to 100 times, 100 ms apart, for about 10 s in all, until the text matches exactly;
     * the last assertEquals reports what did arrive, "null" if nothing did.
     */
    private static void awaitReceived(int socket, String expected) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ByteArrayOutputStream bytes = androidsdkJNI.received.get(socket);
            if (bytes != null && bytes.toString().equals(expected)) {
                return;
            }
            Thread.sleep(100);
        }
        assertEquals(expected, String.valueOf(androidsdkJNI.received.get(socket)));
    }

    @Test
    public void tlsSocketEchoesPlainThenOverTls() throws Exception {
        SSLContext tls = loopbackTls();
        // Made the JVM default, so TLS sockets created without an explicit context trust the
        // loopback certificate.
        SSLContext.setDefault(tls);
        // Port 0 picks a free port; backlog 1, bound to loopback only.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Serves two connections in order: the first echoes 5 plain bytes, then switches the same
        // socket to server-side TLS and echoes 6 bytes; the second only attempts a handshake, for
        // the name-mismatch case.
        Thread echo = new Thread(() -> {
            try (Socket plain = server.accept()) {
                byte[] hello = new byte[5];
                new DataInputStream(plain.getInputStream()).readFully(hello);
                plain.getOutputStream().write(hello);
                // Wraps the connected plain socket so TLS runs over the same connection; false
                // keeps the plain socket open when the TLS socket closes.
                SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(plain, null, plain.getPort(), false);
                secure.setUseClientMode(false);
                byte[] secret = new byte[6];
                new DataInputStream(secure.getInputStream()).readFully(secret);
                secure.getOutputStream().write(secret);
                secure.getOutputStream().flush();
                // Blocks until the client closes, so the server does not close the connection
                // first.
                secure.getInputStream().read();
            } catch (IOException ignored) {
            }
            try (Socket other = server.accept()) {
                SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(other, null, other.getPort(), false);
                secure.setUseClientMode(false);
                secure.startHandshake();
            } catch (IOException ignored) {
            }
        });
        echo.start();

        // 0 means connected; the error test shows -1 on failure.
        assertEquals(0, network.createTlsSocket(7, "127.0.0.1", server.getLocalPort(), true));
        // Returns the number of bytes written, 5 for "hello".
        assertEquals(5, network.writeData(7, "hello".getBytes()));
        awaitReceived(7, "hello");
        // 1 means the upgrade succeeded; the mismatch and error cases return 0.
        assertEquals(1, network.upgradeToSsl(7, "localhost"));
        assertEquals(6, network.writeData(7, "secret".getBytes()));
        // Bytes collect per socket, so after the upgrade the expected text is "hello" followed by
        // "secret".
        awaitReceived(7, "hellosecret");
        network.flush(7);
        network.destroyTlsSocket(7);
        // Destroying the socket removes its entry from the static connections map.
        assertNull(AndroidNetwork.connections.get(7));
        assertEquals(0, network.createTlsSocket(9, "127.0.0.1", server.getLocalPort(), true));
        assertEquals("a certificate for another name is refused", 0, network.upgradeToSsl(9, "other.example"));
        network.destroyTlsSocket(9);
        // Waits at most 5 s for the server thread before closing the listening socket.
        echo.join(5000);
        server.close();
    }

    @Test
    public void tlsSocketErrorPaths() throws IOException {
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int port = closed.getLocalPort();
        // Binding and then closing a socket yields a port that nothing listens on.
        closed.close();
        assertEquals(-1, network.createTlsSocket(8, "127.0.0.1", port, true));
        // Socket 8 never connected, so writing fails with -1 and the upgrade with 0.
        assertEquals(-1, network.writeData(8, "x".getBytes()));
        assertEquals(0, network.upgradeToSsl(8, "localhost"));
    }

    @Test
    public void networkFactsComeFromTheContext() throws Exception {
        byte[] uuid = network.getApplicationUUID();
        // 32 hex characters, and the second call returns the same bytes, so the id is kept between
        // calls.
        assertEquals(32, uuid.length);
        assertTrue(StreamUtils.isHex(uuid));
        assertArrayEquals(uuid, network.getApplicationUUID());
        try (FileOutputStream out = app.openFileOutput("lanrodex_uuid.txt", Context.MODE_PRIVATE)) {
            out.write("not-hex-not-hex-not-hex-not-hex-".getBytes());
        }
        // 32 non-hex characters in the stored file make this read return empty, and the next read
        // writes a new id.
        assertEquals(0, network.getApplicationUUID().length);
        assertEquals("the bad file is replaced", 32, network.getApplicationUUID().length);

        assertEquals(app.getCacheDir().getAbsolutePath(), new String(network.getCacheFolder()));
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperatorName("Lanrodex Mobile");
        shadowOf(telephony).setNetworkCountryIso("de");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        assertEquals("Lanrodex Mobile", new String(network.getCarrier()));
        assertEquals("de", new String(network.getCountry()));
        // The WIFI type name comes back in lower case.
        assertEquals("wifi", new String(network.getNetworkType()));

        network.setContext(null);
        // Summing the three lengths checks in one assertion that all of them are empty once the
        // context is null.
        assertEquals(0, network.getCarrier().length + network.getCountry().length + network.getNetworkType().length);

        int addresses = 0;
        // Counts every address on every interface, which the refreshed list must match.
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            addresses += Collections.list(networkInterface.getInetAddresses()).size();
        }
        network.refreshIpAddresses();
        assertEquals(addresses, network.getNumIpAddresses());
        assertTrue(network.getIpAddress(0).length == 4 || network.getIpAddress(0).length == 16);
        // An index equal to the count is out of range and gives an empty array.
        assertEquals(0, network.getIpAddress(addresses).length);
    }
}
