// Stand-in for the Unity engine, which is not served here: the game's side of UnitySendMessage.
package com.unity3d.player;

public class UnityPlayer {
    /** Hands the message to the game: one line on standard output with the three values. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
    }
}
