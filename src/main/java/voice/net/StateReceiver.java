/*
 * Takes broadcasts and does nothing with them, so registering it has no further effect.
 */
package voice.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StateReceiver extends BroadcastReceiver {
  
  @Override
  public void onReceive(Context context, Intent intent) {
    // Broadcasts are ignored.
  }
  
}
