// Stand-in for the AppLovin MAX reward (not the real SDK): the project only receives it.
package com.applovin.mediation;

public interface MaxReward {
}
