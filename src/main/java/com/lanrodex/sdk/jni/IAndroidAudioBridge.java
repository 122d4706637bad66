/*
 * Wraps a native audio-routing object behind a Java handle, keeping its address in nativePtr and
 * whether this wrapper must free it in owned. Each audio method forwards to androidsdkJNI with
 * that address and this object. It picks one of two native entry points depending on whether the
 * runtime class is exactly this class or a subclass. The no-argument constructor creates and links
 * the native object, and delete or finalize releases it. The ownership methods change who frees
 * it, and delete must come last, since later calls would pass a zero address.
 */
package com.lanrodex.sdk.jni;

public class IAndroidAudioBridge {
  public transient boolean owned;
  public transient long nativePtr;
  public IAndroidAudioBridge(long cPtr, boolean cMemoryOwn) {
    owned = cMemoryOwn;
    nativePtr = cPtr;
  }

  /**
   * Returns 0 for a null wrapper, so callers can pass a missing bridge as a null native address.
   */
  public static long getNativeHandle(IAndroidAudioBridge obj) {
    return (obj == null) ? 0 : obj.nativePtr;
  }

  @SuppressWarnings("deprecation")
  public void finalize() {
    delete();
  }

  /**
   * Synchronized so an explicit call and finalize cannot both free the same object. owned is
   * cleared before the native delete, and nativePtr is zeroed even for an unowned wrapper, so a
   * second call does nothing.
   */
  public synchronized void delete() {
    if (nativePtr != 0) {
      if (owned) {
        owned = false;
        androidsdkJNI.delete_IAndroidAudioBridge(nativePtr);
      }
      nativePtr = 0;
    }
  }

  /**
   * An instance of exactly this class takes the plain native entry point, while a subclass takes
   * the explicit one; every method below uses the same split. A null route throws
   * NullPointerException from swigValue() before any native call.
   */
  public  boolean setCommunicationDevice(VxaRenderRoute renderRoute) {
    return (getClass() == IAndroidAudioBridge.class) ? androidsdkJNI.IAndroidAudioBridge_setCommunicationDevice(nativePtr, this, renderRoute.swigValue()) : androidsdkJNI.IAndroidAudioBridge_setCommunicationDeviceSwigExplicitIAndroidAudioBridge(nativePtr, this, renderRoute.swigValue());
  }

  public  void setSpeakerphoneEnabled(boolean enabled) {
    if (getClass() == IAndroidAudioBridge.class) androidsdkJNI.IAndroidAudioBridge_setSpeakerphoneEnabled(nativePtr, this, enabled); else androidsdkJNI.IAndroidAudioBridge_setSpeakerphoneEnabledSwigExplicitIAndroidAudioBridge(nativePtr, this, enabled);
  }

  public  void registerAudioInterruptionListener() {
    if (getClass() == IAndroidAudioBridge.class) androidsdkJNI.IAndroidAudioBridge_registerAudioInterruptionListener(nativePtr, this); else androidsdkJNI.IAndroidAudioBridge_registerAudioInterruptionListenerSwigExplicitIAndroidAudioBridge(nativePtr, this);
  }

  public  void unregisterAudioInterruptionListener() {
    if (getClass() == IAndroidAudioBridge.class) androidsdkJNI.IAndroidAudioBridge_unregisterAudioInterruptionListener(nativePtr, this); else androidsdkJNI.IAndroidAudioBridge_unregisterAudioInterruptionListenerSwigExplicitIAndroidAudioBridge(nativePtr, this);
  }

  public  void registerAudioRouteChangeListeners() {
    if (getClass() == IAndroidAudioBridge.class) androidsdkJNI.IAndroidAudioBridge_registerAudioRouteChangeListeners(nativePtr, this); else androidsdkJNI.IAndroidAudioBridge_registerAudioRouteChangeListenersSwigExplicitIAndroidAudioBridge(nativePtr, this);
  }

  public  void unregisterAudioRouteChangeListeners() {
    if (getClass() == IAndroidAudioBridge.class) androidsdkJNI.IAndroidAudioBridge_unregisterAudioRouteChangeListeners(nativePtr, this); else androidsdkJNI.IAndroidAudioBridge_unregisterAudioRouteChangeListenersSwigExplicitIAndroidAudioBridge(nativePtr, this);
  }

  public  boolean connectBluetoothSco() {
    return (getClass() == IAndroidAudioBridge.class) ? androidsdkJNI.IAndroidAudioBridge_connectBluetoothSco(nativePtr, this) : androidsdkJNI.IAndroidAudioBridge_connectBluetoothScoSwigExplicitIAndroidAudioBridge(nativePtr, this);
  }

  public  void disconnectBluetoothSco() {
    if (getClass() == IAndroidAudioBridge.class) androidsdkJNI.IAndroidAudioBridge_disconnectBluetoothSco(nativePtr, this); else androidsdkJNI.IAndroidAudioBridge_disconnectBluetoothScoSwigExplicitIAndroidAudioBridge(nativePtr, this);
  }

  /**
   * The native int is mapped back through VxaRenderRoute.swigToEnum, which throws
   * IllegalArgumentException for a value with no matching constant.
   */
  public  VxaRenderRoute getCommunicationDevice() {
    return VxaRenderRoute.swigToEnum(getClass() == IAndroidAudioBridge.class ? androidsdkJNI.IAndroidAudioBridge_getCommunicationDevice(nativePtr, this) : androidsdkJNI.IAndroidAudioBridge_getCommunicationDeviceSwigExplicitIAndroidAudioBridge(nativePtr, this));
  }

  public  void clearCommunicationDevice() {
    if (getClass() == IAndroidAudioBridge.class) androidsdkJNI.IAndroidAudioBridge_clearCommunicationDevice(nativePtr, this); else androidsdkJNI.IAndroidAudioBridge_clearCommunicationDeviceSwigExplicitIAndroidAudioBridge(nativePtr, this);
  }

  public  int getAndroidAPIVersion() {
    return (getClass() == IAndroidAudioBridge.class) ? androidsdkJNI.IAndroidAudioBridge_getAndroidAPIVersion(nativePtr, this) : androidsdkJNI.IAndroidAudioBridge_getAndroidAPIVersionSwigExplicitIAndroidAudioBridge(nativePtr, this);
  }

  public  void setAudioProcessingMode(VxaAudioProcessingMode audioProcessingMode) {
    if (getClass() == IAndroidAudioBridge.class) androidsdkJNI.IAndroidAudioBridge_setAudioProcessingMode(nativePtr, this, audioProcessingMode.swigValue()); else androidsdkJNI.IAndroidAudioBridge_setAudioProcessingModeSwigExplicitIAndroidAudioBridge(nativePtr, this, audioProcessingMode.swigValue());
  }

  /**
   * After this, delete only zeroes nativePtr and leaves the native object alive; the native side
   * is told of the change as well.
   */
  public void swigReleaseOwnership() {
    owned = false;
    androidsdkJNI.IAndroidAudioBridge_change_ownership(this, nativePtr, false);
  }

  /**
   * With owned set, a later delete or finalize frees the native object.
   */
  public void swigTakeOwnership() {
    owned = true;
    androidsdkJNI.IAndroidAudioBridge_change_ownership(this, nativePtr, true);
  }

  /**
   * Creates the native object with this wrapper owning it, then connects it to this Java object so
   * native code can reach it, passing along the owned flag just set.
   */
  public IAndroidAudioBridge() {
    this(androidsdkJNI.new_IAndroidAudioBridge(), true);
    androidsdkJNI.IAndroidAudioBridge_director_connect(this, nativePtr, owned, true);
  }

}
