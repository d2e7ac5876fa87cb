package com.privonor.android.mobile;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

final class HashUtils {
    /**
     * Empty for null; otherwise the value's own hashCode.
     */
    static Optional<Integer> computeHashIfNotNull(final Object value) {
        return Optional.ofNullable(value).map(Object::hashCode);
    }

    /** The hash of the elements' hashes; empty for a null list or when no element has a hash. */
    static <T> Optional<Integer> computeHashIfNotNullList(final List<T> values, final Function<T, Optional<Integer>> getHash) {
        if (values == null)
            return Optional.empty();
        // Elements whose getHash is empty are skipped. With computeHashIfNotNull, [a, null, b]
        // hashes the same as [a, b].
        final List<Integer> hashes = values.stream()
                .map(getHash)
                .flatMap(Optional::stream)
                .collect(Collectors.toList());
        return hashes.isEmpty() ? Optional.empty() : Optional.of(hashes.hashCode());
    }
}
