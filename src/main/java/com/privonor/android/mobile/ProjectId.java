package com.privonor.android.mobile;

/**
 * The id of a store project.
 */
public final class ProjectId {
    public final int value;

    /**
     * Any int is accepted as it is. toString prints the bare number.
     */
    public ProjectId(final int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
