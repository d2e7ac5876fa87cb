// Stand-in for the LevelPlay SDK's user segment (not the real SDK): holds what is set on it, and gives
// it back as (key, value) pairs in the order it was set; the standard fields under the keys paying,
// level, iap_total and segment_name.
package com.unity3d.mediation.segment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;

public class LevelPlaySegment {
    private final Map<String, String> data = new LinkedHashMap<>();
    private boolean paying;
    private int level;
    private double iapTotal;
    private String segmentName;

    public boolean getPaying() {
        return paying;
    }

    public void setPaying(boolean paying) {
        this.paying = paying;
        data.put("paying", String.valueOf(paying));
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
        data.put("level", String.valueOf(level));
    }

    public double getIapTotal() {
        return iapTotal;
    }

    public void setIapTotal(double iapTotal) {
        this.iapTotal = iapTotal;
        data.put("iap_total", String.valueOf(iapTotal));
    }

    public String getSegmentName() {
        return segmentName;
    }

    public void setSegmentName(String segmentName) {
        this.segmentName = segmentName;
        data.put("segment_name", segmentName);
    }

    public void setCustom(String key, String value) {
        data.put(key, value);
    }

    public ArrayList<Pair<String, String>> getSegmentData() {
        ArrayList<Pair<String, String>> pairs = new ArrayList<>();
        data.forEach((key, value) -> pairs.add(new Pair<>(key, value)));
        return pairs;
    }
}
