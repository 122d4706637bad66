/*
 * Holds a Bluetooth headset profile proxy and drives the SCO audio link through AudioManager. The
 * constructor requests the headset proxy asynchronously. The listener fills headset when the
 * service connects and clears it on disconnect, so hasConnectedHeadsetAudio returns false until
 * the proxy arrives. startSco and stopSco each issue the platform SCO calls, sleep, then check the
 * result, retrying up to four times; both block the calling thread during the waits. On API 31 and
 * above neither touches SCO, and startSco reports FAILED_TO_START.
 */
package com.lanrodex.sdk;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import java.util.List;

public class BluetoothScoManager {
    public enum ScoState {
        STARTING,
        FAILED_TO_START,
        STARTED,
        STOPPED
    }
    public BluetoothProfile.ServiceListener serviceListener = null;
    public Context context = null;
    public BluetoothHeadset headset = null;
    public BluetoothAdapter adapter = null;
    public BluetoothScoManager(Context context){
        this.context = context;
        initBluetoothProxy();
    }

    /**
     * API 31 (S) replaced the BLUETOOTH permission with the runtime BLUETOOTH_CONNECT permission,
     * so the check must name the one that matches the running platform.
     */
    public final String getBluetoothConnectPermission()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            return Manifest.permission.BLUETOOTH_CONNECT;
        }
        return Manifest.permission.BLUETOOTH;
    }

    public final void initBluetoothProxy() {
        serviceListener = new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile,
                                           BluetoothProfile proxy) {
                // The proxy is stored for later queries; until this callback runs, headset stays
                // null and every audio check reports false.
                if(profile == BluetoothProfile.HEADSET){
                    Log.i("Lanrodex BTScoManager", "Bluetooth service connected.");
                    headset = (BluetoothHeadset) proxy;
                }
            }
            @Override
            public void onServiceDisconnected(int profile) {
                if(profile == BluetoothProfile.HEADSET) {
                    headset = null;
                    Log.i("Lanrodex BTScoManager", "Bluetooth service disconnected.");
                }
            }
        };

        // On a device without Bluetooth there is no default adapter, so headset stays null for
        // good.
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.getProfileProxy(context,serviceListener,BluetoothProfile.HEADSET);
        }
    }

    public boolean hasConnectedHeadsetAudio() {
        boolean hasHeadsetAudio = false;
        if(headset != null && context != null) {
            try {
                // Without the permission the device queries are skipped and false is returned; any
                // exception they throw is logged and also yields false.
                if(context.checkCallingOrSelfPermission(getBluetoothConnectPermission()) == PackageManager.PERMISSION_GRANTED) {
                    List<BluetoothDevice> devices = headset.getConnectedDevices();
                    // Stops at the first connected device whose audio link is up.
                    for(BluetoothDevice device : devices){
                        boolean isAudioConnected = headset.isAudioConnected(device);
                        if(device != null && isAudioConnected){
                            hasHeadsetAudio = true;
                            break;
                        }
                    }
                }
            }
            catch (Exception e) {
                Log.e("Lanrodex BTScoManager", "getConnectedDevices and isAudioConnected need BLUETOOTH_CONNECT permissions",e);
            }
        }
        return hasHeadsetAudio;
    }

    public boolean isBluetoothScoActive() {
        // Both the AudioManager SCO flag and a headset with connected audio are required, so a
        // stale flag alone does not count as active. context must be non-null here, unlike in
        // hasConnectedHeadsetAudio.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isBluetoothScoOn() && hasConnectedHeadsetAudio();
    }

    public ScoState startSco() {
        // The AudioManager SCO calls are deprecated from API 31, so no attempt is made there and
        // failure is returned at once.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return ScoState.FAILED_TO_START;
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if(!audioManager.isBluetoothScoAvailableOffCall()) {
            Log.e("Lanrodex BTScoManager", "The platform does not support use of Bluetooth Sco");
            return ScoState.FAILED_TO_START;
        }
        Log.i("Lanrodex BTScoManager", "Starting Bluetooth SCO.");
        // retries takes the values 1, 2, 3 and 4 and the loop exits after the fourth pass, giving
        // at most four attempts and about four seconds of sleeping.
        int retries = 0;
        do {
            retries += 1;
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);

            try{
                // Gives the asynchronous SCO connection time to come up before it is checked; an
                // interrupt only cuts the wait short and is logged, and the check still runs.
                Thread.sleep(1000);
            }
            catch (InterruptedException e) {
                Log.e("Lanrodex BTScoManager", "Failed to sleep the thread in handleBluetoothConnectionChange.", e);
            }

            if(isBluetoothScoActive()){
                Log.i("Lanrodex BTScoManager", "Bluetooth SCO started.");
                return ScoState.STARTED;
            }
        } while (retries <= 3);
        Log.e("Lanrodex BTScoManager", "Bluetooth SCO failed to start.");
        return ScoState.FAILED_TO_START;
    }

    public void stopSco() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Same four-attempt loop as startSco, with 300 ms waits, so about 1.2 seconds at most.
        int retries = 0;
        do
        {
            ++retries;
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);

            try {
                Thread.sleep(300);
            }
            catch (InterruptedException e) {
                Log.e("Lanrodex BTScoManager", "Failed to sleep the thread in handleBluetoothConnectionChange.", e);
            }

            // Counts as stopped only when the SCO flag is off and no headset reports audio. After
            // four failed passes an error is logged and the method returns with no status.
            if(!audioManager.isBluetoothScoOn() && !hasConnectedHeadsetAudio()){
                Log.i("Lanrodex BTScoManager", "Bluetooth SCO stopped.");
                return;
            }
        } while (retries <= 3);

        Log.e("Lanrodex BTScoManager", "Bluetooth SCO failed to stop.");
    }
}
