// Stand-in for the native engine library, which cannot be had here: plain Java, no native code.
// Its public static fields are the engine's state, which the example and the tests set and read.
// Entry points of objects that Java does not override do what an empty C++ base does.
package com.lanrodex.sdk.jni;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class androidsdkJNI {
  public static volatile VxaRenderRoute currentRenderRoute = VxaRenderRoute.Unknown;
  public static volatile boolean recordingConflictsAvoidanceEnabled = false;
  public static volatile boolean recordingAudio = false;
  public static volatile boolean audioRecorderEnabled = true;
  public static volatile int interruptionRecoveries = 0;
  /** Bytes each socket handed to INetwork_onPacketReceived, in order. */
  public static final Map<Integer, ByteArrayOutputStream> received = new ConcurrentHashMap<>();
  /** The Java objects connected to native objects, by handle. */
  public static final Map<Long, Object> directors = new ConcurrentHashMap<>();
  private static final AtomicLong lastHandle = new AtomicLong();

  // Module functions
  public static int vxa_get_current_render_route() { return currentRenderRoute.swigValue(); }
  public static boolean vxa_get_mobile_recording_conflicts_avoidance_enabled() { return recordingConflictsAvoidanceEnabled; }
  public static boolean vxa_is_recording_audio() { return recordingAudio; }
  public static void vxa_enable_audio_recorder(boolean enable) { audioRecorderEnabled = enable; }
  public static synchronized void vxa_recover_from_audio_interruption() { interruptionRecoveries++; }

  // Native objects
  public static long new_IAndroidAudioBridge() { return lastHandle.incrementAndGet(); }
  public static long new_INetwork() { return lastHandle.incrementAndGet(); }
  /**
   * Only records the Java object under its handle. SWIG's director_connect links the native object
   * so that its virtual calls reach the Java overrides, which never happens here.
   */
  public static void IAndroidAudioBridge_director_connect(IAndroidAudioBridge self, long cPtr, boolean memOwn, boolean weakGlobal) { directors.put(cPtr, self); }
  public static void INetwork_director_connect(INetwork self, long cPtr, boolean memOwn, boolean weakGlobal) { directors.put(cPtr, self); }
  /**
   * Empty here. In SWIG, this swaps the native side's global reference to the Java object between
   * weak and strong.
   */
  public static void IAndroidAudioBridge_change_ownership(IAndroidAudioBridge self, long cPtr, boolean takeOrRelease) { }
  public static void delete_IAndroidAudioBridge(long cPtr) { directors.remove(cPtr); }

  public static void INetwork_onPacketReceived(long cPtr, INetwork self, int socket, byte[] data, int length) {
    if (length <= 0) return;
    received.computeIfAbsent(socket, s -> new ByteArrayOutputStream()).write(data, 0, length);
  }

  // IAndroidAudioBridge base
  public static boolean IAndroidAudioBridge_setCommunicationDevice(long cPtr, IAndroidAudioBridge self, int renderRoute) { return false; }
  public static boolean IAndroidAudioBridge_setCommunicationDeviceSwigExplicitIAndroidAudioBridge(long cPtr, IAndroidAudioBridge self, int renderRoute) { return false; }
  public static void IAndroidAudioBridge_setSpeakerphoneEnabled(long cPtr, IAndroidAudioBridge self, boolean enabled) { }
  public static void IAndroidAudioBridge_setSpeakerphoneEnabledSwigExplicitIAndroidAudioBridge(long cPtr, IAndroidAudioBridge self, boolean enabled) { }
  public static void IAndroidAudioBridge_registerAudioInterruptionListener(long cPtr, IAndroidAudioBridge self) { }
  public static void IAndroidAudioBridge_registerAudioInterruptionListenerSwigExplicitIAndroidAudioBridge(long cPtr, IAndroidAudioBridge self) { }
  public static void IAndroidAudioBridge_unregisterAudioInterruptionListener(long cPtr, IAndroidAudioBridge self) { }
  public static void IAndroidAudioBridge_unregisterAudioInterruptionListenerSwigExplicitIAndroidAudioBridge(long cPtr, IAndroidAudioBridge self) { }
  public static void IAndroidAudioBridge_registerAudioRouteChangeListeners(long cPtr, IAndroidAudioBridge self) { }
  public static void IAndroidAudioBridge_registerAudioRouteChangeListenersSwigExplicitIAndroidAudioBridge(long cPtr, IAndroidAudioBridge self) { }
  public static void IAndroidAudioBridge_unregisterAudioRouteChangeListeners(long cPtr, IAndroidAudioBridge self) { }
  public static void IAndroidAudioBridge_unregisterAudioRouteChangeListenersSwigExplicitIAndroidAudioBridge(long cPtr, IAndroidAudioBridge self) { }
  public static boolean IAndroidAudioBridge_connectBluetoothSco(long cPtr, IAndroidAudioBridge self) { return false; }
  public static boolean IAndroidAudioBridge_connectBluetoothScoSwigExplicitIAndroidAudioBridge(long cPtr, IAndroidAudioBridge self) { return false; }
  public static void IAndroidAudioBridge_disconnectBluetoothSco(long cPtr, IAndroidAudioBridge self) { }
  public static void IAndroidAudioBridge_disconnectBluetoothScoSwigExplicitIAndroidAudioBridge(long cPtr, IAndroidAudioBridge self) { }
  public static int IAndroidAudioBridge_getCommunicationDevice(long cPtr, IAndroidAudioBridge self) { return VxaRenderRoute.Unknown.swigValue(); }
  public static int IAndroidAudioBridge_getCommunicationDeviceSwigExplicitIAndroidAudioBridge(long cPtr, IAndroidAudioBridge self) { return VxaRenderRoute.Unknown.swigValue(); }
  public static void IAndroidAudioBridge_clearCommunicationDevice(long cPtr, IAndroidAudioBridge self) { }
  public static void IAndroidAudioBridge_clearCommunicationDeviceSwigExplicitIAndroidAudioBridge(long cPtr, IAndroidAudioBridge self) { }
  public static int IAndroidAudioBridge_getAndroidAPIVersion(long cPtr, IAndroidAudioBridge self) { return 0; }
  public static int IAndroidAudioBridge_getAndroidAPIVersionSwigExplicitIAndroidAudioBridge(long cPtr, IAndroidAudioBridge self) { return 0; }
  public static void IAndroidAudioBridge_setAudioProcessingMode(long cPtr, IAndroidAudioBridge self, int audioProcessingMode) { }
  public static void IAndroidAudioBridge_setAudioProcessingModeSwigExplicitIAndroidAudioBridge(long cPtr, IAndroidAudioBridge self, int audioProcessingMode) { }

  // INetwork base
  public static int INetwork_createTlsSocket(long cPtr, INetwork self, int socketId, String hostname, long port, boolean reliable) { return -1; }
  public static int INetwork_createTlsSocketSwigExplicitINetwork(long cPtr, INetwork self, int socketId, String hostname, long port, boolean reliable) { return -1; }
  public static void INetwork_destroyTlsSocket(long cPtr, INetwork self, int socket) { }
  public static void INetwork_destroyTlsSocketSwigExplicitINetwork(long cPtr, INetwork self, int socket) { }
  public static void INetwork_flush(long cPtr, INetwork self, int socket) { }
  public static void INetwork_flushSwigExplicitINetwork(long cPtr, INetwork self, int socket) { }
  public static int INetwork_upgradeToSsl(long cPtr, INetwork self, int socket, String hostname) { return 0; }
  public static int INetwork_upgradeToSslSwigExplicitINetwork(long cPtr, INetwork self, int socket, String hostname) { return 0; }
  public static int INetwork_writeData(long cPtr, INetwork self, int socket, byte[] data) { return -1; }
  public static int INetwork_writeDataSwigExplicitINetwork(long cPtr, INetwork self, int socket, byte[] data) { return -1; }
  public static byte[] INetwork_getApplicationUUID(long cPtr, INetwork self) { return new byte[0]; }
  public static byte[] INetwork_getApplicationUUIDSwigExplicitINetwork(long cPtr, INetwork self) { return new byte[0]; }
  public static byte[] INetwork_getCacheFolder(long cPtr, INetwork self) { return new byte[0]; }
  public static byte[] INetwork_getCacheFolderSwigExplicitINetwork(long cPtr, INetwork self) { return new byte[0]; }
  public static byte[] INetwork_getCarrier(long cPtr, INetwork self) { return new byte[0]; }
  public static byte[] INetwork_getCarrierSwigExplicitINetwork(long cPtr, INetwork self) { return new byte[0]; }
  public static byte[] INetwork_getCountry(long cPtr, INetwork self) { return new byte[0]; }
  public static byte[] INetwork_getCountrySwigExplicitINetwork(long cPtr, INetwork self) { return new byte[0]; }
  public static byte[] INetwork_getNetworkType(long cPtr, INetwork self) { return new byte[0]; }
  public static byte[] INetwork_getNetworkTypeSwigExplicitINetwork(long cPtr, INetwork self) { return new byte[0]; }
  public static byte[] INetwork_getIpAddress(long cPtr, INetwork self, int i) { return new byte[0]; }
  public static byte[] INetwork_getIpAddressSwigExplicitINetwork(long cPtr, INetwork self, int i) { return new byte[0]; }
  public static int INetwork_getNumIpAddresses(long cPtr, INetwork self) { return 0; }
  public static int INetwork_getNumIpAddressesSwigExplicitINetwork(long cPtr, INetwork self) { return 0; }
  public static void INetwork_refreshIpAddresses(long cPtr, INetwork self) { }
  public static void INetwork_refreshIpAddressesSwigExplicitINetwork(long cPtr, INetwork self) { }
}
