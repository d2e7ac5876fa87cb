// Stand-in for the LevelPlay SDK's impression data listener (not the real SDK).
package com.unity3d.mediation.impression;

public interface LevelPlayImpressionDataListener {
    void onImpressionSuccess(LevelPlayImpressionData impressionData);
}
