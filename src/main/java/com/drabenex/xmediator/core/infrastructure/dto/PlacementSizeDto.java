/*
 * Immutable width and height pair serialized under those keys, with value-based equals and
 * hashCode.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.google.gson.annotations.SerializedName;

public final class PlacementSizeDto {
    @SerializedName("width")
    private final int width;
    @SerializedName("height")
    private final int height;

    public PlacementSizeDto(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PlacementSizeDto)) {
            return false;
        }
        PlacementSizeDto placementSizeDto = (PlacementSizeDto) o;
        // Width is checked first, then height; both must match.
        if (width != placementSizeDto.width) {
            return false;
        }
        return height == placementSizeDto.height;
    }

    @Override
    public String toString() {
        // Output looks like PlacementSizeDTO(width=320, height=50).
        return "PlacementSizeDTO(width="
                + width
                + ", "
                + "height="
                + height
                + ')';
    }

    @Override
    public int hashCode() {
        // Hash is 31 times width plus height; a 320 by 50 size gives 320*31+50 = 9970.
        return Integer.hashCode(
                this.height) + (Integer.hashCode(width) * 31
        );
    }
}
