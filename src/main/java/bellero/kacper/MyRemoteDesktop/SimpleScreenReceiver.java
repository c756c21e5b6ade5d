/*
 * Passes screen-off and screen-on broadcasts to the MainActivity it is given, through
 * UiInterface.onScreenOff and onScreenOn. Intents without an action, and any other action, are
 * ignored.
 */
package bellero.kacper.MyRemoteDesktop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class SimpleScreenReceiver extends BroadcastReceiver{
    UiInterface uiInterface;

    SimpleScreenReceiver(MainActivity uiInterface){
        this.uiInterface = uiInterface;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("CONTROL", "Received screen state");
        if(intent.getAction() == null)
            return;
        if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            uiInterface.onScreenOff();
        } else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            uiInterface.onScreenOn();
        }
    }
}
