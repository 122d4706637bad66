/*
 * Forwards audio device add and remove events to an AudioChangeListener; both callbacks make the
 * same three calls in the same order, so a change in either direction is handled alike and the
 * device arrays are not read.
 */
package voice.net;

import android.annotation.TargetApi;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.os.Build;

import com.lanrodex.sdk.AudioChangeListener;

/**
 *  Audio device callback that lets Lanrodex react when audio devices are added or removed.
 */
@TargetApi(Build.VERSION_CODES.M)
public class AudioDeviceListener extends AudioDeviceCallback {
  public final AudioChangeListener listener;
  
  public AudioDeviceListener(AudioChangeListener listener) {
    this.listener = listener;
  }
  
  @Override
  public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
    listener.cancelCommunicationDeviceWatchdog();
    listener.o();
    listener.h();
  }
  
  @Override
  public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
    listener.cancelCommunicationDeviceWatchdog();
    listener.o();
    listener.h();
  }
}
