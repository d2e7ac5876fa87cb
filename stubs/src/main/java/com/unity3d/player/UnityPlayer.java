// Stand-in for Unity's player class (not the Unity engine): only the activity the game runs in, which
// the host (Unity, or an example standing in for it) sets.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
