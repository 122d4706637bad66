/*
 * Sets the application context on both SDK singletons, the audio bridge and the network. It lists
 * a speaker and an earpiece, registers the route listeners, switches to Voice and requests two
 * routes, printing each result and the route read back. It then unregisters, makes Wi-Fi the
 * active network, and prints the application id, the network type and the number of IP addresses.
 * It asserts nothing and only prints.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanrodex.sdk.AndroidAudioBridge;
import com.lanrodex.sdk.jni.VxaAudioProcessingMode;
import com.lanrodex.sdk.jni.VxaRenderRoute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import voice.net.AndroidNetwork;

/**
 * Plays the host: hands the SDK the application context, as an Android app does, and makes the
 * calls that the native engine (played by the stand-in in stubs/) would make. Robolectric is the
 * Android host here. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before setContext, as in the bridge tests.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH);
        AndroidAudioBridge bridge = AndroidAudioBridge.getInstance();
        bridge.setContext(app);
        AndroidNetwork network = AndroidNetwork.getInstance();
        network.setContext(app);

        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        ShadowAudioManager audio = shadowOf(audioManager);
        // On API 31 and later, route requests pick from this list, so without these devices both
        // requests would print false.
        audio.addAvailableCommunicationDevice(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build(), false);
        audio.addAvailableCommunicationDevice(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE).build(), false);

        bridge.registerAudioRouteChangeListeners();
        System.out.println("route change listeners registered");
        bridge.setAudioProcessingMode(VxaAudioProcessingMode.Voice);
        System.out.println("processing mode Voice, AudioManager mode " + audioManager.getMode());
        // Each request prints its boolean result, then the route read back through
        // getCommunicationDevice.
        System.out.println("set Speakerphone: " + bridge.setCommunicationDevice(VxaRenderRoute.Speakerphone) + ", route now " + bridge.getCommunicationDevice());
        System.out.println("set Earpiece: " + bridge.setCommunicationDevice(VxaRenderRoute.Earpiece) + ", route now " + bridge.getCommunicationDevice());
        // Unregistering before the network part keeps the listeners from outliving the run.
        bridge.unregisterAudioRouteChangeListeners();

        // Robolectric's default network has no type name: the host's device is on Wi-Fi here.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The network layer reports the type name in lower case, so "WIFI" here prints as wifi, as
        // the network test checks.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // Printed as text; the network test shows it is 32 hex characters.
        System.out.println("application UUID " + new String(network.getApplicationUUID()));
        System.out.println("network type '" + new String(network.getNetworkType()) + "'");
        // The count reflects only the last refresh, so the refresh comes first.
        network.refreshIpAddresses();
        System.out.println("IP addresses " + network.getNumIpAddresses());
    }
}
