/*
 * Serves as the one shared audio controller, reached through getInstance and filled by setContext.
 * setContext must run before the mode, route and listener methods, which use the manager, handler,
 * SCO manager and interruption monitor it creates. A route request turns an engine VxaRenderRoute
 * into a platform device through routeOf, and getCommunicationDevice maps the device in use back
 * the same way. Each successful request tells the interruption monitor whether the speaker is now
 * intended. From API 31 it also posts a one-shot watchdog on the main handler. h() reads the
 * engine's current route through the native module and runs it through the same request path.
 */
package com.lanrodex.sdk;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;

import com.lanrodex.sdk.jni.VxaAudioProcessingMode;
import com.lanrodex.sdk.jni.VxaRenderRoute;
import com.lanrodex.sdk.jni.androidsdk;

import voice.net.AudioDeviceListener;
import voice.net.RecordingConfigCallback;

/**
 * Does the audio work that AndroidAudioBridge forwards: the AudioManager mode, the communication
 * device, Bluetooth SCO and the route change and interruption listeners. From API 31 routes are
 * communication devices; below 31 they go through the legacy speakerphone and SCO calls.
 */
public class AudioChangeListener {
    /**
     * How long after a device was set the watchdog checks that it is still in use.
     */
    private static final long COMMUNICATION_DEVICE_WATCHDOG_DELAY_MS = 1000;

    /**
     * Set by setContext; the interruption listener's register and unregister calls receive it.
     */
    public Context context;
    public AudioManager audioManager;
    public Handler mainHandler;
    public BluetoothScoManager bluetoothScoManager;
    public CallsAudioInterruptionListener interruptionListener;
    /**
     * Built with this instance, and stays the same object across setContext calls, so one
     * register/unregister pair always refers to the same callback.
     */
    public final AudioDeviceListener audioDeviceListener = new AudioDeviceListener(this);
    public final RecordingConfigCallback recordingConfigCallback = new RecordingConfigCallback();
    /**
     * The pending watchdog, or null when none is posted; the runnable nulls it when it runs, and
     * cancelCommunicationDeviceWatchdog nulls it when it removes it.
     */
    public Runnable communicationDeviceWatchdog = null;

    /**
     * The JVM initializes this holder class once, thread-safely, on the first getInstance call, so
     * the instance is created lazily without locking.
     */
    public static final class InstanceHolder {
        public static final AudioChangeListener instance = new AudioChangeListener();

        public static AudioChangeListener get() {
            return instance;
        }
    }

    public static AudioChangeListener getInstance() {
        return InstanceHolder.get();
    }

    /**
     * Calling this again replaces the manager, handler, SCO manager and monitor, while the two
     * listener objects above are kept.
     */
    public void setContext(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mainHandler = new Handler(context.getMainLooper());
        bluetoothScoManager = new BluetoothScoManager(context);
        interruptionListener = new CallsAudioInterruptionListener(audioManager);
        // The monitor and this class share one SCO manager, so both see the same SCO state.
        interruptionListener.setBluetoothManager(bluetoothScoManager);
    }

    public void registerAudioRouteChangeListeners() {
        // Both callbacks are delivered on the main looper, the same thread the watchdog is posted
        // to, so their work is serialized with it.
        audioManager.registerAudioDeviceCallback(audioDeviceListener, mainHandler);
        audioManager.registerAudioRecordingCallback(recordingConfigCallback, mainHandler);
    }

    public void unregisterAudioRouteChangeListeners() {
        audioManager.unregisterAudioDeviceCallback(audioDeviceListener);
        audioManager.unregisterAudioRecordingCallback(recordingConfigCallback);
    }

    public void registerAudioInterruptionListener() {
        interruptionListener.registerAudioInterruptionListener(context);
    }

    public void unregisterAudioInterruptionListener() {
        interruptionListener.unregisterAudioInterruptionListener(context);
    }

    public void setAudioManagerMode(VxaAudioProcessingMode audioProcessingMode) {
        // Only Voice selects MODE_IN_COMMUNICATION; every other processing mode maps to
        // MODE_NORMAL.
        int mode = audioProcessingMode == VxaAudioProcessingMode.Voice ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL;
        audioManager.setMode(mode);
        // The monitor is told which mode was asked for, so a later change away from it can be
        // treated as an interruption, as the recovery tests exercise.
        interruptionListener.setIntendedAudioMode(mode);
    }

    /**
     * The route that an AudioDeviceInfo type stands for, Unknown for types with no route.
     */
    private static VxaRenderRoute routeOf(int deviceType) {
        // Wired headset and headphones both give Wired, and USB headset and device both give USB.
        switch (deviceType) {
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
                return VxaRenderRoute.Speakerphone;
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                return VxaRenderRoute.BluetoothSCO;
            case AudioDeviceInfo.TYPE_BLE_HEADSET:
                return VxaRenderRoute.BLEHeadset;
            case AudioDeviceInfo.TYPE_BLE_SPEAKER:
                return VxaRenderRoute.BLEHeadphone;
            case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                return VxaRenderRoute.BluetoothA2DP;
            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                return VxaRenderRoute.Wired;
            case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
                return VxaRenderRoute.Earpiece;
            case AudioDeviceInfo.TYPE_USB_HEADSET:
            case AudioDeviceInfo.TYPE_USB_DEVICE:
                return VxaRenderRoute.USB;
            case AudioDeviceInfo.TYPE_HDMI:
                return VxaRenderRoute.HDMI;
            default:
                return VxaRenderRoute.Unknown;
        }
    }

    /**
     * Returns whether the route was applied. From API 31 the first listed device whose type maps
     * to the route is used; with no match nothing changes and false comes back, as for HDMI when
     * only speaker and earpiece are listed.
     */
    public boolean setCommunicationDevice(VxaRenderRoute route) {
        boolean set = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            for (AudioDeviceInfo device : audioManager.getAvailableCommunicationDevices()) {
                if (routeOf(device.getType()) == route) {
                    // The watchdog is armed only if the platform accepted the device, and the loop
                    // stops at the first match even when that call failed.
                    set = audioManager.setCommunicationDevice(device);
                    if (set) {
                        startCommunicationDeviceWatchdog(device);
                    }
                    break;
                }
            }
        } else if (route == VxaRenderRoute.BluetoothSCO) {
            // The speaker is turned off before SCO starts, and the route counts as set only if the
            // SCO manager reports STARTED. Below API 31 connectBluetoothSCO goes straight to the
            // SCO manager, so this call does not loop back here.
            audioManager.setSpeakerphoneOn(false);
            set = connectBluetoothSCO();
        } else {
            // Any other route leaves the speaker, and the platform picks wired or earpiece itself.
            audioManager.setSpeakerphoneOn(route == VxaRenderRoute.Speakerphone);
            // Below API 31 these routes always report success, even when, for example, no wired
            // headset is plugged in.
            set = true;
        }
        if (set) {
            // The intended speakerphone flag changes only on success, and is true only for
            // Speakerphone; a failed request leaves the previous value.
            interruptionListener.setIntendedSpeakerphoneState(route == VxaRenderRoute.Speakerphone);
        }
        return set;
    }

    public VxaRenderRoute getCommunicationDevice() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AudioDeviceInfo device = audioManager.getCommunicationDevice();
            // Unknown when nothing is set, as after clearCommunicationDevice.
            return device == null ? VxaRenderRoute.Unknown : routeOf(device.getType());
        }
        // Below API 31 the route is inferred in order: active SCO, then speakerphone, then wired
        // headset, else Earpiece, so Unknown never comes back here.
        if (bluetoothScoManager.isBluetoothScoActive()) {
            return VxaRenderRoute.BluetoothSCO;
        }
        if (audioManager.isSpeakerphoneOn()) {
            return VxaRenderRoute.Speakerphone;
        }
        return audioManager.isWiredHeadsetOn() ? VxaRenderRoute.Wired : VxaRenderRoute.Earpiece;
    }

    public void clearCommunicationDevice() {
        // Cancelling first keeps a pending watchdog from setting the cleared device back a moment
        // later.
        cancelCommunicationDeviceWatchdog();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            audioManager.clearCommunicationDevice();
        } else {
            audioManager.setSpeakerphoneOn(false);
            bluetoothScoManager.stopSco();
        }
        // Both branches end with the speaker not intended.
        interruptionListener.setIntendedSpeakerphoneState(false);
    }

    /**
     * Disabling clears whatever device is set, not only the speaker, so a Bluetooth or wired route
     * is dropped as well.
     */
    public void setSpeakerphoneEnabled(boolean enabled) {
        if (enabled) {
            setCommunicationDevice(VxaRenderRoute.Speakerphone);
        } else {
            clearCommunicationDevice();
        }
    }

    public boolean connectBluetoothSCO() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return bluetoothScoManager.startSco() == BluetoothScoManager.ScoState.STARTED;
        }
        return setCommunicationDevice(VxaRenderRoute.BluetoothSCO);
    }

    public void disconnectBluetoothSCO() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            bluetoothScoManager.stopSco();
        } else if (getCommunicationDevice() == VxaRenderRoute.BluetoothSCO) {
            clearCommunicationDevice();
        }
    }

    /**
     * Another app or the platform may move the route away just after it was set; a short while
     * later this sets the requested device again if another is in use.
     */
    private void startCommunicationDeviceWatchdog(final AudioDeviceInfo device) {
        // At most one watchdog is pending; a newer request replaces the older one.
        cancelCommunicationDeviceWatchdog();
        communicationDeviceWatchdog = new Runnable() {
            @Override
            public void run() {
                // Nulled first, so a cancel that comes after the run has nothing to remove.
                communicationDeviceWatchdog = null;
                AudioDeviceInfo current = audioManager.getCommunicationDevice();
                // Compares device types, not identity, and sets the device again at most once,
                // with no new watchdog. Example: Wired is set and the speaker then takes over;
                // 1000 ms later Wired is set again, which the test checks by idling 2 s.
                if (current == null || current.getType() != device.getType()) {
                    audioManager.setCommunicationDevice(device);
                }
            }
        };
        mainHandler.postDelayed(communicationDeviceWatchdog, COMMUNICATION_DEVICE_WATCHDOG_DELAY_MS);
    }

    public void cancelCommunicationDeviceWatchdog() {
        if (communicationDeviceWatchdog != null) {
            mainHandler.removeCallbacks(communicationDeviceWatchdog);
            communicationDeviceWatchdog = null;
        }
    }

    /**
     * Brings the monitor's intended speakerphone state in line with the device now in use.
     */
    public void o() {
        // Below API 31 this follows the legacy speakerphone flag; from 31 it follows the current
        // communication device.
        interruptionListener.setIntendedSpeakerphoneState(getCommunicationDevice() == VxaRenderRoute.Speakerphone);
    }

    /**
     * Applies the engine's current render route again on the devices now present.
     */
    public void h() {
        // Unknown means the engine has no route, so nothing is touched; any other route goes
        // through setCommunicationDevice, whose result is ignored here.
        VxaRenderRoute route = androidsdk.vxa_get_current_render_route();
        if (route != VxaRenderRoute.Unknown) {
            setCommunicationDevice(route);
        }
    }
}
