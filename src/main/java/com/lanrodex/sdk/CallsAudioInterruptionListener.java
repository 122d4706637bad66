/*
 * Watches for audio interruptions and asks the native SDK to recover from them. The caller records
 * the intended audio mode and speakerphone state. A single-thread scheduler is started and stopped
 * through posts to the main looper and runs a check every two seconds. The check compares those
 * intents and the SDK's render route with the actual AudioManager state. When they differ, no call
 * is in progress and no recording conflict is seen, it resets the mode to MODE_NORMAL and triggers
 * native recovery. Recovery happens at most three times; the count is reset only when conflict
 * avoidance is on and a conflict is seen.
 */
package com.lanrodex.sdk;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.lanrodex.sdk.jni.VxaRenderRoute;
import com.lanrodex.sdk.jni.androidsdk;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CallsAudioInterruptionListener{
    /**
     * Intended state written by the setters; the defaults mean normal mode with speakerphone off.
     */
    public static class AudioStatus {
        public int mIntendedAudioMode = AudioManager.MODE_NORMAL;
        public boolean mIntendedSpeakerphoneState = false;
    }
    public AudioStatus status = new AudioStatus();
    public AudioManager audioManager;
    public ScheduledExecutorService scheduler = null;
    public BluetoothScoManager bluetoothManager = null;
    public int recoveryAttempts = 0;

    private static final String CHAT_LOGTAG = "Lanrodex CallsAudioIListnr";

    public CallsAudioInterruptionListener(AudioManager audioManager) {
        this.audioManager = audioManager;
    }

    /**
     * True while the platform reports a phone call, ringing or call screening; the periodic check
     * skips recovery in these modes.
     */
    public final boolean isInCommunicationMode(){
        int audioModeType = audioManager.getMode();
        return audioModeType == AudioManager.MODE_IN_CALL || audioModeType == AudioManager.MODE_RINGTONE || audioModeType == AudioManager.MODE_CALL_SCREENING;
    }

    public final boolean isAudioStateMismatched(){
        VxaRenderRoute sdkRoute = androidsdk.vxa_get_current_render_route();
        int audioModeType = audioManager.getMode();
        boolean isActiveSpeakerphone = false;
        // Below API 31 the legacy speakerphone flag is read. From 31 on, speakerphone is inferred
        // from the communication device type; with no communication device, neither is active.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            isActiveSpeakerphone = audioManager.isSpeakerphoneOn();
        } else {
            AudioDeviceInfo audioDeviceInfo = audioManager.getCommunicationDevice();
            isActiveSpeakerphone = audioDeviceInfo != null && audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER;
        }
        // SCO matters only when the SDK route is BluetoothSCO. Below API 31 it needs the manager
        // given to setBluetoothManager, and without one SCO counts as inactive.
        boolean bluetoothScoActive = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            bluetoothScoActive = bluetoothManager != null && bluetoothManager.isBluetoothScoActive();
        } else {
            AudioDeviceInfo audioDeviceInfo = audioManager.getCommunicationDevice();
            bluetoothScoActive = audioDeviceInfo != null && audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO;
        }
        // Example: an intended MODE_IN_COMMUNICATION while the platform reports MODE_NORMAL gives
        // true. On API 31 and above, an SDK route of BluetoothSCO while the communication device
        // is the built-in earpiece also gives true.
        return status.mIntendedAudioMode != audioModeType || 
                status.mIntendedSpeakerphoneState != isActiveSpeakerphone ||
                (sdkRoute == VxaRenderRoute.BluetoothSCO && !bluetoothScoActive);
    }

    private int getRecoveryAttempts(){
        return recoveryAttempts;
    }
    
    public final void stopRecoveryMonitor() {
        if (scheduler == null) {
            return;
        }

        // shutdownNow cancels the periodic task and interrupts a check that is running; clearing
        // the field lets startRecoveryMonitor build a fresh executor later.
        scheduler.shutdownNow();

        scheduler = null;
    }

    public final void startRecoveryMonitor(Context context) {
        if(context == null){
            Log.e(CHAT_LOGTAG, "Context is not initialized (Context is null)");
            return;
        }
        if(audioManager == null){
            Log.e(CHAT_LOGTAG, "Audio manager is not initialized (Audio Manager is null)");
            return;
        }
        // A monitor already runs, so a second start does nothing and only one monitor exists at a
        // time.
        if (scheduler != null){
            return;
        }

        scheduler = Executors.newSingleThreadScheduledExecutor();

        try {
            // Run first task in 2 secs, and every 2 secs after that
            scheduler.scheduleWithFixedDelay(new CheckAudioAndApplyChangesRunnable(), 2, 2, TimeUnit.SECONDS);
        } catch (RejectedExecutionException e) {
            // On rejection the field is cleared, so a later start tries again.
            scheduler = null;
            Log.e(CHAT_LOGTAG,"Unable to schedule a task to handle audio interruption recovery.",e);
        }
    }

    public void setBluetoothManager(BluetoothScoManager bluetoothManager){
        this.bluetoothManager = bluetoothManager;
    }

    public void setIntendedAudioMode(int mode){
        status.mIntendedAudioMode = mode;
    }

    public void setIntendedSpeakerphoneState(boolean state){
        status.mIntendedSpeakerphoneState = state;
    }

    public void registerAudioInterruptionListener(Context context) {
        // Start and stop are both posted to the main looper, so these requests run one at a time,
        // in the order they were posted.
        Handler mainHandler = new Handler(context.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                startRecoveryMonitor(context);
            }
        });
    }

    public void unregisterAudioInterruptionListener(Context context) {
        Handler mainHandler = new Handler(context.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stopRecoveryMonitor();
            }
        });
    }

    public class CheckAudioAndApplyChangesRunnable implements Runnable {
        @Override
        public void run() {
            // With conflict avoidance on, recovery needs exactly one active recording
            // configuration and the SDK itself recording. For example, two active recordings, or
            // one while the SDK is not recording, count as a conflict and reset the attempt count
            // to 0.
            boolean recordingConflictsAvoidanceEnabled = androidsdk.vxa_get_mobile_recording_conflicts_avoidance_enabled();
            boolean noRecordingConflict = true;
            if(recordingConflictsAvoidanceEnabled) {
                boolean hasJustOneRecordingConfig = audioManager.getActiveRecordingConfigurations().size() == 1;
                noRecordingConflict = hasJustOneRecordingConfig && androidsdk.vxa_is_recording_audio();
                //reset attempts if there're conflicts recording for any reason
                if(!noRecordingConflict){
                    recoveryAttempts = 0;
                }
            }

            // Any of these skips this pass: a conflict, a call in progress, matching state, or
            // three recoveries already made. The check runs again two seconds later.
            if(!noRecordingConflict ||
               isInCommunicationMode() || !isAudioStateMismatched() || 
               getRecoveryAttempts() >= 3){
                return;
            }
                
            Log.i(CHAT_LOGTAG, "Recovering from Audio Interruption");
            // The mode is forced to normal before native recovery, and the attempt is counted.
            // After the third attempt no more recovery happens until a recording conflict resets
            // recoveryAttempts.
            audioManager.setMode(AudioManager.MODE_NORMAL);
            androidsdk.vxa_recover_from_audio_interruption();
            recoveryAttempts++;
        }
    }

}
