/*
 * Holds a bare native address with no ownership or freeing; the constructor's second argument is
 * ignored, and null maps to 0.
 */
package com.lanrodex.sdk.jni;

public class SWIGTYPE_p_VxaRenderRoute {
  public transient long nativePtr;
  public SWIGTYPE_p_VxaRenderRoute(long cPtr, boolean futureUse) {
    nativePtr = cPtr;
  }

  public SWIGTYPE_p_VxaRenderRoute() {
    nativePtr = 0;
  }

  public static long getNativeHandle(SWIGTYPE_p_VxaRenderRoute obj) {
    return (obj == null) ? 0 : obj.nativePtr;
  }

}
