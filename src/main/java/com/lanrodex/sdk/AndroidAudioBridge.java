/*
 * Exposes the audio-routing operations of IAndroidAudioBridge through one shared instance,
 * forwarding almost every call to the AudioChangeListener singleton; only getAndroidAPIVersion is
 * answered here, from the running platform version. setContext keeps the context on this bridge
 * and passes the same context to AudioChangeListener, so both hold the same one.
 */
package com.lanrodex.sdk;

import android.content.Context;
import android.os.Build;

import com.lanrodex.sdk.jni.IAndroidAudioBridge;
import com.lanrodex.sdk.jni.VxaAudioProcessingMode;
import com.lanrodex.sdk.jni.VxaRenderRoute;

public class AndroidAudioBridge extends IAndroidAudioBridge  {

    public Context context;
    /**
     * Holder idiom: the nested class is initialized the first time it is touched, so the single
     * bridge is built lazily and JVM class initialization creates it exactly once.
     */
    public static final class InstanceHolder {
        public static final AndroidAudioBridge instance = new AndroidAudioBridge();

        public static AndroidAudioBridge get() {
            return instance;
        }
    }

    public static AndroidAudioBridge getInstance() {
        return InstanceHolder.get();
    }

    public void setContext(Context context) {
        this.context = context;
        AudioChangeListener.getInstance().setContext(context);
    }

    @Override
    public void registerAudioRouteChangeListeners() {
        AudioChangeListener.getInstance().registerAudioRouteChangeListeners();
    }

    @Override
    public void unregisterAudioRouteChangeListeners() {
        AudioChangeListener.getInstance().unregisterAudioRouteChangeListeners();
    }

    @Override
    public void registerAudioInterruptionListener() {
        AudioChangeListener.getInstance().registerAudioInterruptionListener();
    }

    @Override
    public void unregisterAudioInterruptionListener() {
        AudioChangeListener.getInstance().unregisterAudioInterruptionListener();
    }

    @Override
    public VxaRenderRoute getCommunicationDevice() {
        return AudioChangeListener.getInstance().getCommunicationDevice();
    }

    @Override
    public boolean setCommunicationDevice(VxaRenderRoute route) {
        return AudioChangeListener.getInstance().setCommunicationDevice(route);
    }


    @Override
    public void clearCommunicationDevice() {
        AudioChangeListener.getInstance().clearCommunicationDevice();
    }


    @Override
    public void setSpeakerphoneEnabled(boolean enabled) {
        AudioChangeListener.getInstance().setSpeakerphoneEnabled(enabled);
    }


    /**
     * The processing mode is applied through AudioChangeListener's setAudioManagerMode, which
     * takes the mode value unchanged.
     */
    @Override
    public void setAudioProcessingMode(VxaAudioProcessingMode audioProcessingMode) {
        AudioChangeListener.getInstance().setAudioManagerMode(audioProcessingMode);
    }

    @Override
    public int getAndroidAPIVersion() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public boolean connectBluetoothSco() {
        return AudioChangeListener.getInstance().connectBluetoothSCO();
    }

    @Override
    public void disconnectBluetoothSco(){
        AudioChangeListener.getInstance().disconnectBluetoothSCO();
    }
}
