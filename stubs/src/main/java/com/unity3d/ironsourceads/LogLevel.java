// Stand-in for the ironSource Ads SDK's log level (not the real SDK).
package com.unity3d.ironsourceads;

public enum LogLevel { VERBOSE, NONE }
