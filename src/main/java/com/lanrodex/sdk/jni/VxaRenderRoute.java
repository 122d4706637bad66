/*
 * Lists audio output routes as constants carrying the int values passed to and from native code,
 * and swigToEnum maps an int back to its constant.
 */
package com.lanrodex.sdk.jni;

public final class VxaRenderRoute {
  public final static VxaRenderRoute Unknown = new VxaRenderRoute("Unknown", -1);
  public final static VxaRenderRoute Speakerphone = new VxaRenderRoute("Speakerphone", 0);
  public final static VxaRenderRoute BluetoothSCO = new VxaRenderRoute("BluetoothSCO", 1);
  public final static VxaRenderRoute BLEHeadset = new VxaRenderRoute("BLEHeadset", 2);
  public final static VxaRenderRoute BLEHeadphone = new VxaRenderRoute("BLEHeadphone", 3);
  public final static VxaRenderRoute BluetoothA2DP = new VxaRenderRoute("BluetoothA2DP", 4);
  public final static VxaRenderRoute Wired = new VxaRenderRoute("Wired", 5);
  public final static VxaRenderRoute Earpiece = new VxaRenderRoute("Earpiece", 6);
  public final static VxaRenderRoute USB = new VxaRenderRoute("USB", 7);
  public final static VxaRenderRoute HDMI = new VxaRenderRoute("HDMI", 8);

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * The direct index path never matches here because Unknown is -1 at index 0, which shifts each
   * route up one slot. For 0, swigValues[0] holds -1, so the scan finds Speakerphone at index 1.
   * For -1, the bounds test fails and the scan returns Unknown. For 9, nothing matches and it
   * throws.
   */
  public static VxaRenderRoute swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + VxaRenderRoute.class + " with value " + swigValue);
  }

  public VxaRenderRoute(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  /**
   * Must stay after the constants so none of its entries is null, and the scan order follows this
   * array.
   */
  public static VxaRenderRoute[] swigValues = { Unknown, Speakerphone, BluetoothSCO, BLEHeadset, BLEHeadphone, BluetoothA2DP, Wired, Earpiece, USB, HDMI };
  /**
   * Assigned after the constants above are constructed, so the value each constructor leaves here
   * is reset to 0 once the class is loaded.
   */
  public static int swigNext = 0;
  public final int swigValue;
  public final String swigName;
}
