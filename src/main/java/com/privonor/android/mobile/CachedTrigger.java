package com.privonor.android.mobile;

/**
 * A trigger handed to the Google Play integration modes, which do not use it.
 */
final class CachedTrigger {
}
