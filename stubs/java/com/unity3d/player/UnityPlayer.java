/*
 * Stand-in for the Unity engine's player, which hosts this bridge in a game. It holds the game's
 * activity and logs and keeps each message sent back to the engine.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    public static Activity currentActivity;
    /** Each message as {gameObject, method, message}. */
    public static final List<String[]> sentMessages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Nothing reaches a game object here, as it would in Unity.
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
        sentMessages.add(new String[]{gameObject, method, message});
    }
}
