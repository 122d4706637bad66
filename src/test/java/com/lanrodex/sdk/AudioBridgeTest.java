/*
 * Tests the audio bridge singleton under Robolectric by driving the shadow AudioManager and
 * reading the routes and modes back. Engine-side values are the static fields on androidsdkJNI,
 * which the code under test reads and writes and which setUp resets before every test. Delayed
 * work, such as the watchdog and the interruption checks, is forced either by idling the main
 * looper for a set time or by polling with sleeps. The singleton keeps its state between tests, so
 * each test must leave no listener registered.
 */
package com.lanrodex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Looper;

import com.lanrodex.sdk.jni.VxaAudioProcessingMode;
import com.lanrodex.sdk.jni.VxaRenderRoute;
import com.lanrodex.sdk.jni.androidsdkJNI;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioBridgeTest {
    /**
     * One instance shared by every test, so setUp has to restore everything the tests depend on.
     */
    private final AndroidAudioBridge bridge = AndroidAudioBridge.getInstance();
    private AudioManager audioManager;
    private ShadowAudioManager shadowAudio;

    private static AudioDeviceInfo device(int type) {
        return AudioDeviceInfoBuilder.newBuilder().setType(type).build();
    }

    @Before
    public void setUp() {
        Application context = RuntimeEnvironment.getApplication();
        // Granted before setContext, which builds the SCO manager.
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH);
        bridge.setContext(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        shadowAudio = shadowOf(audioManager);
        // Each test starts with speaker and earpiece as the only communication devices, and adds
        // others as it needs them.
        shadowAudio.setAvailableCommunicationDevices(Arrays.asList(
                device(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER), device(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE)));
        // These static fields outlive a test and are read by the code under test, so each one is
        // reset here.
        androidsdkJNI.currentRenderRoute = VxaRenderRoute.Unknown;
        androidsdkJNI.recordingConflictsAvoidanceEnabled = false;
        androidsdkJNI.recordingAudio = false;
        androidsdkJNI.audioRecorderEnabled = true;
        androidsdkJNI.interruptionRecoveries = 0;
    }

    @After
    public void tearDown() {
        // Idling after unregistering lets posted work finish, so it cannot spill into the next
        // test.
        bridge.unregisterAudioInterruptionListener();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void processingModeSetsTheAudioManagerMode() {
        bridge.setAudioProcessingMode(VxaAudioProcessingMode.Voice);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager.getMode());
        bridge.setAudioProcessingMode(VxaAudioProcessingMode.Normal);
        assertEquals(AudioManager.MODE_NORMAL, audioManager.getMode());
    }

    @Test
    public void communicationDeviceIsSetReadAndCleared() {
        shadowAudio.addAvailableCommunicationDevice(device(AudioDeviceInfo.TYPE_WIRED_HEADSET), false);
        assertTrue(bridge.setCommunicationDevice(VxaRenderRoute.Wired));
        assertEquals(VxaRenderRoute.Wired, bridge.getCommunicationDevice());
        // No HDMI device is listed, so the request fails and Wired stays.
        assertFalse(bridge.setCommunicationDevice(VxaRenderRoute.HDMI));

        // The watchdog sets the requested device again when another took its place.
        audioManager.setCommunicationDevice(device(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER));
        // Two seconds is past the 1000 ms watchdog delay, so the watchdog has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(VxaRenderRoute.Wired, bridge.getCommunicationDevice());

        bridge.clearCommunicationDevice();
        // Idling again shows that the cancelled watchdog does not set Wired back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(VxaRenderRoute.Unknown, bridge.getCommunicationDevice());
    }

    @Test
    public void speakerphoneOnAndOff() {
        bridge.setSpeakerphoneEnabled(true);
        assertEquals(VxaRenderRoute.Speakerphone, bridge.getCommunicationDevice());
        bridge.setSpeakerphoneEnabled(false);
        // Disabling clears the device outright, so the result is Unknown rather than Earpiece.
        assertEquals(VxaRenderRoute.Unknown, bridge.getCommunicationDevice());
    }

    @Test
    public void bluetoothScoConnectsAndDisconnects() {
        // No SCO device is listed yet, so the first attempt fails.
        assertFalse(bridge.connectBluetoothSco());
        shadowAudio.addAvailableCommunicationDevice(device(AudioDeviceInfo.TYPE_BLUETOOTH_SCO), false);
        assertTrue(bridge.connectBluetoothSco());
        assertEquals(VxaRenderRoute.BluetoothSCO, bridge.getCommunicationDevice());
        bridge.disconnectBluetoothSco();
        assertEquals(VxaRenderRoute.Unknown, bridge.getCommunicationDevice());
    }

    @Test
    public void scoBelowApi31FailsAtOnceWithoutOffCallSco() {
        int sdk = Build.VERSION.SDK_INT;
        // Forcing SDK_INT to 30 takes the legacy SCO path; the finally block restores the real
        // level for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        try {
            shadowAudio.setIsBluetoothScoAvailableOffCall(false);
            long start = System.nanoTime();
            assertEquals(BluetoothScoManager.ScoState.FAILED_TO_START, AudioChangeListener.getInstance().bluetoothScoManager.startSco());
            // 500_000_000 ns is half a second, so the failure must come without waiting for a SCO
            // connection.
            assertTrue(System.nanoTime() - start < 500_000_000L);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void addedDeviceReappliesTheEngineRouteUntilUnregistered() {
        bridge.registerAudioRouteChangeListeners();
        // The engine route is set before the device appears, so the device callback has a route to
        // apply again.
        androidsdkJNI.currentRenderRoute = VxaRenderRoute.Wired;
        AudioDeviceInfo wired = device(AudioDeviceInfo.TYPE_WIRED_HEADSET);
        // The second argument has the shadow notify registered device callbacks; false in the
        // later calls keeps them silent.
        shadowAudio.addAvailableCommunicationDevice(wired, true);
        assertEquals(VxaRenderRoute.Wired, bridge.getCommunicationDevice());

        bridge.unregisterAudioRouteChangeListeners();
        bridge.clearCommunicationDevice();
        // With the listeners gone, adding the device again applies nothing, so the route stays
        // Unknown.
        shadowAudio.removeAvailableCommunicationDevice(wired, false);
        shadowAudio.addAvailableCommunicationDevice(wired, true);
        assertEquals(VxaRenderRoute.Unknown, bridge.getCommunicationDevice());
    }

    @Test
    public void recordingConflictsSwitchTheEngineRecorder() {
        bridge.registerAudioRouteChangeListeners();
        AudioRecordingConfiguration ours = shadowAudio.createActiveRecordingConfiguration(1, MediaRecorder.AudioSource.MIC, "ours");
        AudioRecordingConfiguration theirs = shadowAudio.createActiveRecordingConfiguration(2, MediaRecorder.AudioSource.MIC, "theirs");
        List<AudioRecordingConfiguration> two = Arrays.asList(ours, theirs);

        // With avoidance off, two active recordings leave the recorder enabled.
        shadowAudio.setActiveRecordingConfigurations(two, true);
        assertTrue("avoidance off changes nothing", androidsdkJNI.audioRecorderEnabled);

        androidsdkJNI.recordingConflictsAvoidanceEnabled = true;
        shadowAudio.setActiveRecordingConfigurations(two, true);
        assertFalse(androidsdkJNI.audioRecorderEnabled);
        // One remaining recording keeps the recorder off; only an empty list turns it back on.
        shadowAudio.setActiveRecordingConfigurations(Collections.singletonList(ours), true);
        assertFalse("one recording leaves the recorder", androidsdkJNI.audioRecorderEnabled);
        shadowAudio.setActiveRecordingConfigurations(Collections.emptyList(), true);
        assertTrue(androidsdkJNI.audioRecorderEnabled);
        bridge.unregisterAudioRouteChangeListeners();
    }

    @Test
    public void interruptionMonitorRecoversUntilUnregistered() throws InterruptedException {
        // Route and mode are set before registering, so the monitor starts from a settled state.
        bridge.setCommunicationDevice(VxaRenderRoute.Earpiece);
        bridge.setAudioProcessingMode(VxaAudioProcessingMode.Voice);
        bridge.registerAudioInterruptionListener();
        shadowOf(Looper.getMainLooper()).idle();
        // Leaving MODE_IN_COMMUNICATION plays the interruption.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        // Polls for up to 5 s, 50 waits of 100 ms, until at least one recovery is counted.
        for (int i = 0; i < 50 && androidsdkJNI.interruptionRecoveries == 0; i++) {
            Thread.sleep(100);
        }
        assertTrue(androidsdkJNI.interruptionRecoveries > 0);

        bridge.unregisterAudioInterruptionListener();
        shadowOf(Looper.getMainLooper()).idle();
        int recoveries = androidsdkJNI.interruptionRecoveries;
        // The count staying the same over 2.5 s shows that unregistering stopped further checks.
        Thread.sleep(2500);
        assertEquals(recoveries, androidsdkJNI.interruptionRecoveries);
    }

    @Test
    public void recoveryRules() {
        bridge.setAudioProcessingMode(VxaAudioProcessingMode.Voice);
        CallsAudioInterruptionListener monitor = AudioChangeListener.getInstance().interruptionListener;
        // Runs the monitor's check directly and synchronously, so the effect of each call can be
        // counted without timers.
        Runnable check = monitor.new CheckAudioAndApplyChangesRunnable();
        audioManager.setMode(AudioManager.MODE_NORMAL);
        check.run();
        assertEquals("recovers with no communication device", 1, androidsdkJNI.interruptionRecoveries);
        bridge.setCommunicationDevice(VxaRenderRoute.Earpiece);

        audioManager.setMode(AudioManager.MODE_IN_CALL);
        check.run();
        assertEquals("no recovery while a call holds audio", 1, androidsdkJNI.interruptionRecoveries);

        // Five more checks add only two recoveries, 1 + 2 = 3, so the attempts stop at three.
        for (int i = 0; i < 5; i++) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            check.run();
        }
        assertEquals("at most 3 attempts", 3, androidsdkJNI.interruptionRecoveries);

        androidsdkJNI.recordingConflictsAvoidanceEnabled = true;
        check.run();
        assertEquals("a conflict resets the count", 0, monitor.recoveryAttempts);
        // With one active recording and the engine recording, the next check recovers again, the
        // fourth in all.
        shadowAudio.setActiveRecordingConfigurations(Collections.singletonList(
                shadowAudio.createActiveRecordingConfiguration(1, MediaRecorder.AudioSource.MIC, "ours")), false);
        androidsdkJNI.recordingAudio = true;
        check.run();
        assertEquals(4, androidsdkJNI.interruptionRecoveries);
    }

    @Test
    public void apiVersionIsTheRunningSdkLevel() {
        assertEquals(RuntimeEnvironment.getApiLevel(), bridge.getAndroidAPIVersion());
    }
}
