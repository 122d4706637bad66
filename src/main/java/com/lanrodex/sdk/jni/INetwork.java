package com.lanrodex.sdk.jni;

/**
 * Java peer of a native network object. Subclasses override the methods below, and once connected
 * the native side calls back into those overrides.
 */
public class INetwork {
  public transient boolean owned;
  public transient long nativePtr;
  public INetwork(long cPtr, boolean cMemoryOwn) {
    owned = cMemoryOwn;
    nativePtr = cPtr;
  }

  public  int createTlsSocket(int socketId, String hostname, long port, boolean reliable) {
    // As in IAndroidAudioBridge, a subclass instance uses the SwigExplicit entry point so that a
    // super call from an override does not recurse. The same split applies to every method below.
    return (getClass() == INetwork.class) ? androidsdkJNI.INetwork_createTlsSocket(nativePtr, this, socketId, hostname, port, reliable) : androidsdkJNI.INetwork_createTlsSocketSwigExplicitINetwork(nativePtr, this, socketId, hostname, port, reliable);
  }

  public  void destroyTlsSocket(int socket) {
    if (getClass() == INetwork.class) androidsdkJNI.INetwork_destroyTlsSocket(nativePtr, this, socket); else androidsdkJNI.INetwork_destroyTlsSocketSwigExplicitINetwork(nativePtr, this, socket);
  }

  public  void flush(int socket) {
    if (getClass() == INetwork.class) androidsdkJNI.INetwork_flush(nativePtr, this, socket); else androidsdkJNI.INetwork_flushSwigExplicitINetwork(nativePtr, this, socket);
  }

  public  int upgradeToSsl(int socket, String hostname) {
    return (getClass() == INetwork.class) ? androidsdkJNI.INetwork_upgradeToSsl(nativePtr, this, socket, hostname) : androidsdkJNI.INetwork_upgradeToSslSwigExplicitINetwork(nativePtr, this, socket, hostname);
  }

  public  int writeData(int socket, byte[] data) {
    return (getClass() == INetwork.class) ? androidsdkJNI.INetwork_writeData(nativePtr, this, socket, data) : androidsdkJNI.INetwork_writeDataSwigExplicitINetwork(nativePtr, this, socket, data);
  }

  public  byte[] getApplicationUUID() {
    return (getClass() == INetwork.class) ? androidsdkJNI.INetwork_getApplicationUUID(nativePtr, this) : androidsdkJNI.INetwork_getApplicationUUIDSwigExplicitINetwork(nativePtr, this);
  }

  public  byte[] getCacheFolder() {
    return (getClass() == INetwork.class) ? androidsdkJNI.INetwork_getCacheFolder(nativePtr, this) : androidsdkJNI.INetwork_getCacheFolderSwigExplicitINetwork(nativePtr, this);
  }

  public  byte[] getCarrier() {
    return (getClass() == INetwork.class) ? androidsdkJNI.INetwork_getCarrier(nativePtr, this) : androidsdkJNI.INetwork_getCarrierSwigExplicitINetwork(nativePtr, this);
  }

  public  byte[] getCountry() {
    return (getClass() == INetwork.class) ? androidsdkJNI.INetwork_getCountry(nativePtr, this) : androidsdkJNI.INetwork_getCountrySwigExplicitINetwork(nativePtr, this);
  }

  public  byte[] getNetworkType() {
    return (getClass() == INetwork.class) ? androidsdkJNI.INetwork_getNetworkType(nativePtr, this) : androidsdkJNI.INetwork_getNetworkTypeSwigExplicitINetwork(nativePtr, this);
  }

  public  byte[] getIpAddress(int i) {
    return (getClass() == INetwork.class) ? androidsdkJNI.INetwork_getIpAddress(nativePtr, this, i) : androidsdkJNI.INetwork_getIpAddressSwigExplicitINetwork(nativePtr, this, i);
  }

  public  int getNumIpAddresses() {
    return (getClass() == INetwork.class) ? androidsdkJNI.INetwork_getNumIpAddresses(nativePtr, this) : androidsdkJNI.INetwork_getNumIpAddressesSwigExplicitINetwork(nativePtr, this);
  }

  public  void refreshIpAddresses() {
    if (getClass() == INetwork.class) androidsdkJNI.INetwork_refreshIpAddresses(nativePtr, this); else androidsdkJNI.INetwork_refreshIpAddressesSwigExplicitINetwork(nativePtr, this);
  }

  /**
   * Hands bytes received on a socket to the native side, which copies them: data is reused by the
   * caller.
   */
  public void onPacketReceived(int socket, byte[] data, int length) {
    androidsdkJNI.INetwork_onPacketReceived(nativePtr, this, socket, data, length);
  }

  /**
   * The owned native object is created first because director_connect needs its handle.
   */
  public INetwork() {
    this(androidsdkJNI.new_INetwork(), true);
    androidsdkJNI.INetwork_director_connect(this, nativePtr, owned, true);
  }

}
