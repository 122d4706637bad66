/*
 * Implements the native SDK's network interface on Android: it opens TCP connections, moves their
 * data through reader and writer threads for each connection, can layer TLS over a live
 * connection, and reports device facts such as a stored app identifier, cache path, carrier,
 * country, network type and local IP addresses. Socket calls look up a TlsConnection in the shared
 * static map by the caller's socket id, so createTlsSocket must run before write, flush,
 * upgradeToSsl or destroy for that id. Received data flows back through onPacketReceived on the
 * singleton. Device queries need setContext first, or they return empty or default values.
 */
package voice.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

import com.lanrodex.sdk.jni.INetwork;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Queue;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Network connection / TLS support for use with the Lanrodex SDK (Android).
 * Also gives access to state about the current network.
 */
public final class AndroidNetwork extends INetwork {
  /**
   * Null until setContext is called; each device query checks it and falls back to empty output or
   * a default when it is null.
   */
  public Context context;
  /**
   * Filled only by refreshIpAddresses; getNumIpAddresses and getIpAddress read this snapshot, so
   * callers refresh first to see current interfaces.
   */
  public final ArrayList<InetAddress> ipAddresses = new ArrayList<>();
  /**
   * Keyed by the socket id given to createTlsSocket, which callers pass back as socket. It is
   * static, so all instances share it.
   */
  public static SparseArray<TlsConnection> connections = new SparseArray<>();
  
  /**
   * Holder idiom: the JVM creates the instance when this class is first initialized, which
   * getInstance triggers, so creation needs no locking.
   */
  public static final class SingletonHolder {
    public static AndroidNetwork instance = new AndroidNetwork();
    
    public static AndroidNetwork getInstance() {
      return instance;
    }
  }
  
  /**
   * Retrieve the singleton instance of this class.
   *
   * @return One and only instance.
   */
  public static AndroidNetwork getInstance() { return SingletonHolder.getInstance(); }
  
  /**
   * Provides a context object for use with accessing the network state.
   *
   * @param context application context.
   */
  public void setContext(Context context) {
    this.context = context;
  }
  
  
  // TLS connection handling
  
  @Override
  public int createTlsSocket(int socketId, String hostname, long port, boolean reliable) {
    TlsConnection connection;
    try {
      // The port arrives as a long and is narrowed to int; the constructor connects at once, so
      // this call blocks until the TCP connect succeeds or fails.
      connection = new TlsConnection(socketId, hostname, (int) port, reliable);
    } catch (IOException e) {
      Logger.logException(e);
      // -1 reports the failed connect; nothing is stored, so any earlier entry for this id is left
      // in place.
      return -1;
    }
    
    // The connect runs outside the lock so a slow host does not block other socket calls. Put
    // replaces any earlier entry with the same id.
    synchronized (this) {
      connections.put(socketId, connection);
    }
    return 0;
  }
  
  @Override
  public synchronized void destroyTlsSocket(int socket) {
    // close joins both worker threads before the entry is removed, so the lock on this instance is
    // held until those threads have ended.
    TlsConnection connection = connections.get(socket);
    if (connection != null) {
      connection.close();
      connections.remove(socket);
    }
  }
  
  @Override
  public synchronized void flush(int socket) {
    TlsConnection connection = connections.get(socket);
    if (connection != null) {
      // Flushes the TLS stream if present, else the plain one, directly on the caller's thread
      // rather than through the writer queue.
      connection.flush();
    }
  }
  
  @Override
  public byte[] getApplicationUUID() {
    if (context != null) {
      // Read the persisted identifier, or generate and store one if the file does not exist yet.
      FileInputStream fis = null;
      BufferedInputStream bis = null;
      try {
        fis = context.openFileInput("lanrodex_uuid.txt");
        bis = new BufferedInputStream(fis);
        // A stored identifier is exactly 32 hex characters: a random UUID's 36 characters minus
        // its 4 hyphens.
        byte[] bytes = new byte[32];
        // Only a full 32-byte read that is all hex is returned; anything else falls through to the
        // deletion below.
        if (bis.read(bytes) == 32 && StreamUtils.isHex(bytes)) {
          return bytes;
        }
      } catch (FileNotFoundException e) {
        FileOutputStream fos = null;
        try {
          // Each hex digit encodes to one byte, so the array is 32 bytes, matching what the read
          // above expects.
          byte[] bytes = UUID.randomUUID().toString().replaceAll("-", "").getBytes();
          fos = context.openFileOutput("lanrodex_uuid.txt", Context.MODE_PRIVATE);
          fos.write(bytes);
          return bytes;
        } catch (Exception e1) {
          Logger.logException(e1);
        } finally {
          StreamUtils.closeQuietly(fos);
        }
      } catch (Exception e) {
        Logger.logException(e);
      } finally {
        // closeQuietly stops after the first non-null stream, so here bis is closed, and closing a
        // BufferedInputStream also closes fis.
        StreamUtils.closeQuietly(bis, fis);
      }
    }
    // A short or non-hex file is deleted from the app files directory, so the next call makes a new
    // one. Without a context the path is relative to the process working directory.
    File file = new File(context != null ? context.getFilesDir() : null, "lanrodex_uuid.txt");
    if (file.exists()) {
      if (!file.delete())
        Logger.logMessage("failed to delete UUID file");
    }
    // An empty array means no identifier is available this time.
    return new byte[0];
  }
  
  // Identify the cache data root folder.
  @Override
  public byte[] getCacheFolder() {
    // Without a context the relative path "." is returned.
    return (context != null ? context.getCacheDir().getAbsolutePath() : ".").getBytes();
  }
  
  // Identify the Carrier/Country
  @Override
  public byte[] getCarrier() {
    String carrier;
    if (context != null) {
      TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      // getSystemService may return null, and then an empty carrier name is returned.
      carrier = telephonyManager != null ? telephonyManager.getNetworkOperatorName() : "";
    } else {
      carrier = "";
    }
    return carrier.getBytes();
  }
  
  @Override
  public byte[] getCountry() {
    String country;
    if (context != null) {
      TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      // The ISO country code of the current network operator; empty when there is no context or no
      // manager.
      country = telephonyManager != null ? telephonyManager.getNetworkCountryIso() : "";
    } else {
      country = "";
    }
    return country.getBytes();
  }
  
  @Override
  public byte[] getIpAddress(int i) {
    // Returns the raw address bytes, 4 for IPv4 and 16 for IPv6; an index at or past the end
    // yields an empty array.
    return i < ipAddresses.size() ? ipAddresses.get(i).getAddress() : "".getBytes();
  }
  
  @Override
  public byte[] getNetworkType() {
    String typeString;
    if (context != null) {
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
      // The active network's type name is lower-cased, e.g. WIFI becomes wifi; no active network
      // gives an empty string.
      typeString = activeNetwork != null ? activeNetwork.getTypeName().toLowerCase() : "";
    } else {
      typeString = "";
    }
    return typeString.getBytes();
  }
  
  @Override
  public int getNumIpAddresses() {
    return ipAddresses.size();
  }
  
  @Override
  public void refreshIpAddresses() {
    // Because the list is cleared first, a SocketException part way through leaves only the
    // addresses gathered so far.
    ipAddresses.clear();
    try {
      // Every address each interface reports is added, with no filtering by address type or
      // interface state.
      Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
      while (en.hasMoreElements()) {
        NetworkInterface intf = en.nextElement();
        Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
        while (enumIpAddr.hasMoreElements()) {
          InetAddress inetAddress = enumIpAddr.nextElement();
          ipAddresses.add(inetAddress);
        }
      }
    } catch (SocketException ex) {
      ex.printStackTrace();
    }
  }
  
  @Override
  public synchronized int upgradeToSsl(int socket, String hostname) {
    TlsConnection connection = connections.get(socket);
    if (connection == null) {
      // 0 is the failure value here, unlike the -1 of writeData.
      return 0;
    }
    return connection.upgradeToSsl(hostname) ? 1 : 0;
  }
  
  @Override
  public synchronized int writeData(int socket, byte[] data) {
    TlsConnection connection = connections.get(socket);
    // Success reports the full length because the bytes are only queued for the writer thread; the
    // send happens later and its errors are only logged.
    return connection == null ? -1 : connection.write(data) ? data.length : -1;
  }
  
  
  /**
   * One TCP connection served by a reader thread and a writer thread. The threads start on the
   * first write and are restarted on the TLS streams by upgradeToSsl.
   */
  public static final class TlsConnection {
    /**
     * Passed back to onPacketReceived so the native side can tell connections apart.
     */
    public final int socketId;
    /**
     * Guarded by its own monitor: write adds and notifies, the writer thread waits on it, and
     * close and upgradeToSsl notify it to wake an idle writer.
     */
    public final Queue<byte[]> pendingWrites = new ArrayDeque<>();
    
    public Socket socket;
    public InputStream socketInput;
    public OutputStream socketOutput;
    public SSLSocket sslSocket;
    public OutputStream sslOutput;
    public InputStream sslInput;
    
    public Thread readThread;
    public Thread writeThread;
    /**
     * volatile so both worker threads see a stop request set on another thread without taking a
     * lock.
     */
    public volatile boolean closed;
    /**
     * Milliseconds; used as the socket read timeout and as the reader's sleep after end of stream.
     */
    public final int timeout = 2000;
    
    // Open a plain socket connection; TLS is layered on top later by upgradeToSsl.
    public TlsConnection(int socketId, String hostname, int port, boolean reliable) throws IOException {
      this.socketId = socketId;
      this.socket = new Socket(hostname, port);
      this.socket.setKeepAlive(reliable);
      // With the read timeout a blocked read wakes every 2000 ms, so the reader can notice closed
      // or an interrupt.
      this.socket.setSoTimeout(timeout);
      this.closed = false;
    }
    
    public void close() {
      try {
        closed = true;
        synchronized (pendingWrites) {
          // Wakes a writer blocked in wait so it sees closed and returns; without this the join
          // below could wait forever on an idle writer.
          pendingWrites.notify();
        }
        
        if (readThread != null) {
          // The interrupt ends the reader's sleep after end of stream; a read still blocked
          // returns within the 2000 ms timeout.
          readThread.interrupt();
          readThread.join();
          readThread = null;
        }
        
        if (writeThread != null) {
          writeThread.join();
          writeThread = null;
        }
        
        // Streams close from the TLS layer down to the plain socket, after both threads have
        // stopped using them.
        if (sslOutput != null) {
          sslOutput.close();
          sslOutput = null;
        }
        
        if (sslInput != null) {
          sslInput.close();
          sslInput = null;
        }
        
        if (sslSocket != null) {
          sslSocket.close();
          sslSocket = null;
        }
        
        if (socketOutput != null) {
          socketOutput.close();
          socketOutput = null;
        }
        
        if (socketInput != null) {
          socketInput.close();
          socketInput = null;
        }
        
        if (socket != null) {
          socket.close();
          socket = null;
        }
      } catch (IOException | InterruptedException e) {
        // An exception here skips the closes that follow it.
        Logger.logException(e);
      }
    }
    
    public final Thread createReader(final InputStream inputStream) {
      return new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            // One buffer is reused for every packet, so onPacketReceived must use or copy the data
            // before it returns.
            byte[] buf = new byte[4096];
            while (!closed && !Thread.currentThread().isInterrupted()) {
              int length = 0;
              // Retries until data arrives: a timeout leaves length at 0 and reads again; end of
              // stream (-1) sleeps the timeout and reads again.
              while (length <= 0 && !closed && !Thread.currentThread().isInterrupted()) {
                try {
                  length = inputStream.read(buf);
                  if (length < 0) {
                    Thread.sleep(timeout);
                  }
                } catch (SocketTimeoutException ignored) {
                } catch (InterruptedException e) {
                  Logger.logException(e);
                  Thread.currentThread().interrupt();
                }
              }
              // Keeps data from being delivered once the connection has been closed.
              if (!closed)
                AndroidNetwork.getInstance().onPacketReceived(socketId, buf, length);
            }
          } catch (IOException e) {
            // A read error ends the reader thread after logging.
            Logger.logException(e);
          }
        }
      });
    }
    
    public final Thread createWriter(final OutputStream outputStream) {
      return new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            byte[] bytes;
            while (!closed) {
              synchronized (pendingWrites) {
                while (!closed && pendingWrites.isEmpty()) {
                  try {
                    // Interrupts are ignored; only closed or a queued packet ends the wait.
                    pendingWrites.wait();
                  } catch (InterruptedException ignored) {
                  }
                }
                // Closing leaves any still queued packets unsent.
                if (closed)
                  return;
                // Taken under the lock but written outside it, so write can keep queueing while a
                // send is in progress.
                bytes = pendingWrites.remove();
              }
              if (bytes != null && bytes.length != 0) {
                boolean write = true;
                // A timed-out write is retried with the whole buffer until it succeeds or the
                // connection is closed.
                while (write) {
                  try {
                    outputStream.write(bytes, 0, bytes.length);
                    outputStream.flush();
                    write = false;
                  } catch (SocketTimeoutException ignored) {
                    write = !closed;
                  }
                }
              } else {
                // An empty packet flushes the stream and ends the writer.
                outputStream.flush();
                return;
              }
            }
          } catch (IOException e) {
            Logger.logException(e);
          }
        }
      });
    }
    
    public void flush() {
      try {
        // Prefers the TLS stream once upgradeToSsl has set it.
        OutputStream output = sslOutput != null ? sslOutput : socketOutput;
        if (output == null) {
          return;
        }
        output.flush();
      } catch (IOException e) {
        Logger.logException(e);
      }
    }
    
    public boolean upgradeToSsl(String hostname) {
      // Stops both current threads so none reads or writes the plain streams while the TLS
      // handshake runs on the same socket.
      this.closed = true;
      synchronized (pendingWrites) {
        pendingWrites.notify();
      }
      try {
        if (readThread != null) {
          // Unlike close, the reader is not interrupted; it stops at its next read timeout or
          // sleep, so this join can take about 2000 ms.
          readThread.join();
          readThread = null;
        }
        
        if (writeThread != null) {
          writeThread.join();
          writeThread = null;
        }
      } catch (InterruptedException e) {
        Logger.logException(e);
        return false;
      }
      
      // Reset before the new threads start, otherwise they would exit at once.
      this.closed = false;
      
      try {
        SSLSocketFactory sf = SSLContext.getDefault().getSocketFactory();
        // Wraps the connected socket; autoClose is false, so closing sslSocket leaves the plain
        // socket to be closed separately, as close does.
        sslSocket = (SSLSocket) sf.createSocket(socket, hostname, socket.getPort(), false);
        // The handshake checks that the certificate names this host.
        SSLParameters parameters = sslSocket.getSSLParameters();
        parameters.setEndpointIdentificationAlgorithm("HTTPS");
        sslSocket.setSSLParameters(parameters);
        // The handshake runs on the caller's thread while AndroidNetwork's lock is held, so other
        // socket calls wait until it ends.
        sslSocket.startHandshake();
        
        sslOutput = sslSocket.getOutputStream();
        sslInput = sslSocket.getInputStream();
        
        readThread = createReader(sslInput);
        writeThread = createWriter(sslOutput);
        
        readThread.start();
        writeThread.start();
        
        return true;
      } catch (IOException e) {
        Logger.logException(e);
        return false;
      } catch (NoSuchAlgorithmException e) {
        Logger.logException(e);
        return false;
      }
    }
    
    public boolean write(byte[] bytes) {
      try {
        // The first write opens the plain streams and starts both threads; after upgradeToSsl
        // writeThread is set, so writes go to the TLS writer.
        if (writeThread == null) {
          socketOutput = socket.getOutputStream();
          socketInput = socket.getInputStream();
          readThread = createReader(socketInput);
          writeThread = createWriter(socketOutput);
          readThread.start();
          writeThread.start();
        }
        synchronized (pendingWrites) {
          // A null or empty array queued here makes the writer flush and stop.
          pendingWrites.add(bytes);
          pendingWrites.notify();
        }
      } catch (IOException e) {
        Logger.logException(e);
        return false;
      }
      return true;
    }
  }
}
