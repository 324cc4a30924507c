package com.cocos.game;

import com.cocos.lib.JsbBridge;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.function.Consumer;

/**
 * Named messages between the game's script and the native side, over the engine's JsbBridge.
 * A message from the script goes to the listener registered under its name; a value sent to the
 * script goes as text: null, true or false, or a map as a JSON object.
 */
public class ScriptBridge {
    private static ScriptBridge instance;
    private final HashMap<String, Consumer<String>> listeners = new HashMap<>();

    private ScriptBridge() {
        JsbBridge.setCallback((name, arg) -> {
            // A message with no listener is dropped, and nothing is sent back.
            Consumer<String> listener = listeners.get(name);
            if (listener != null) {
                listener.accept(arg);
            }
        });
    }

    public static ScriptBridge getInstance() {
        if (instance == null) {
            instance = new ScriptBridge();
        }
        return instance;
    }

    /**
     * A later listener for the same name replaces the earlier one.
     */
    public void listen(String name, Consumer<String> callback) {
        listeners.put(name, callback);
    }

    /**
     * A null value goes as "null" (JSONObject.NULL), a Boolean as "true" or "false", and a map as
     * a JSON object.
     */
    public void dispatch(String name, Object value) {
        JsbBridge.sendToScript(name, String.valueOf(JSONObject.wrap(value)));
    }
}
