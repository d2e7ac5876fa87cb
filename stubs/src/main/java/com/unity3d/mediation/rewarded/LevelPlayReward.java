// Stand-in for the LevelPlay SDK's reward (not the real SDK): the project only receives it.
package com.unity3d.mediation.rewarded;

public class LevelPlayReward {
    LevelPlayReward() {
    }
}
