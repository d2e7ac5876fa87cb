package com.privonor.android.mobile;

/**
 * Hands out the ids 1..capacity, each to one holder at a time.
 */
final class FreeIdList {
    private final boolean[] used;

    FreeIdList(int capacity) {
        used = new boolean[capacity];
    }

    /** A free id, or 0 when all are taken. */
    synchronized int alloc() {
        for (int i = 0; i < used.length; ++i) {
            if (!used[i]) {
                used[i] = true;
                // Ids start at 1, so 0 can mean that none is free. The lowest free id is handed
                // out first.
                return i + 1;
            }
        }
        return 0;
    }

    synchronized void free(int id) {
        // Ids outside 1..capacity, including the 0 of a failed alloc, are ignored.
        if (id > 0 && id <= used.length)
            used[id - 1] = false;
    }
}
