package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player (the host engine, not rebuilt here): it holds the running activity
 * and prints each message that the SDK sends to the game.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String text) {
        System.out.println("UnitySendMessage(" + gameObject + ", " + method + ", " + text + ")");
    }
}
