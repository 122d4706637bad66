/*
 * Pairs each constant with the int exchanged with native code, and swigToEnum turns such an int
 * back into its constant by trying a direct index into swigValues before a linear scan.
 */
package com.lanrodex.sdk.jni;

public final class VxaAudioProcessingMode {
  public final static VxaAudioProcessingMode Normal = new VxaAudioProcessingMode("Normal", 0);
  public final static VxaAudioProcessingMode Voice = new VxaAudioProcessingMode("Voice", 1);

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Normal is 0 and Voice is 1, matching their indexes, so both take the direct path, while 2 or
   * -1 falls through the scan and throws.
   */
  public static VxaAudioProcessingMode swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + VxaAudioProcessingMode.class + " with value " + swigValue);
  }

  public VxaAudioProcessingMode(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  public static VxaAudioProcessingMode[] swigValues = { Normal, Voice };
  public static int swigNext = 0;
  public final int swigValue;
  public final String swigName;
}
