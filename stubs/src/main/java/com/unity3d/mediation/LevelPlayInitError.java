// Stand-in for the LevelPlay SDK's init error (not the real SDK).
package com.unity3d.mediation;

public class LevelPlayInitError {
    private final String message;

    LevelPlayInitError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
