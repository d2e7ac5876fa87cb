// Stand-in for the LevelPlay SDK's configuration handed to a successful init (not the real SDK): the
// project only receives it.
package com.unity3d.mediation;

public class LevelPlayConfiguration {
    LevelPlayConfiguration() {
    }
}
