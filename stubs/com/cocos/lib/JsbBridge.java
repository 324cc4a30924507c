// Stand-in for the Cocos engine's script bridge (the game's host, not rebuilt here). Messages to
// the script are written to the log under the tag JsbBridge; callByScript plays the script's side.
package com.cocos.lib;

import android.util.Log;

public class JsbBridge {
    public interface ICallback {
        void onScript(String arg0, String arg1);
    }

    private static ICallback callback;

    public static void setCallback(ICallback f) {
        callback = f;
    }

    public static void sendToScript(String arg0, String arg1) {
        Log.i("JsbBridge", arg0 + " " + arg1);
    }

    /** A message from the script to the native side. */
    public static void callByScript(String arg0, String arg1) {
        if (callback != null) {
            callback.onScript(arg0, arg1);
        }
    }
}
