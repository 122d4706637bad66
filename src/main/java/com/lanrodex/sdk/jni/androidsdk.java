/*
 * Each static method passes straight through to androidsdkJNI; only the render route is converted,
 * from the native value to a VxaRenderRoute by swigToEnum.
 */
package com.lanrodex.sdk.jni;

/**
 * The native module's static functions.
 */
public class androidsdk {
  public static VxaRenderRoute vxa_get_current_render_route() {
    return VxaRenderRoute.swigToEnum(androidsdkJNI.vxa_get_current_render_route());
  }

  public static boolean vxa_get_mobile_recording_conflicts_avoidance_enabled() {
    return androidsdkJNI.vxa_get_mobile_recording_conflicts_avoidance_enabled();
  }

  public static boolean vxa_is_recording_audio() {
    return androidsdkJNI.vxa_is_recording_audio();
  }

  public static void vxa_enable_audio_recorder(boolean enable) {
    androidsdkJNI.vxa_enable_audio_recorder(enable);
  }

  public static void vxa_recover_from_audio_interruption() {
    androidsdkJNI.vxa_recover_from_audio_interruption();
  }
}
