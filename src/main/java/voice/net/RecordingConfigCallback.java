package voice.net;

import android.annotation.TargetApi;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.os.Build;

import com.lanrodex.sdk.jni.androidsdk;

import java.util.List;

/**
 * Recording callback for updating the recording device state when there are currently other recording audio sources active.
 */
@TargetApi(Build.VERSION_CODES.N)
public class RecordingConfigCallback extends AudioManager.AudioRecordingCallback {
  @Override
  public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
    super.onRecordingConfigChanged(configs);
    // Exactly one active recording leaves the recorder as it is. Otherwise, with conflict
    // avoidance on, the recorder is enabled when none is active and disabled when two or more are.
    if (configs.size() != 1 && androidsdk.vxa_get_mobile_recording_conflicts_avoidance_enabled()) {
      androidsdk.vxa_enable_audio_recorder(configs.size() == 0);
    }
  }
}
