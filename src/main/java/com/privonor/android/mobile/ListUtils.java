/*
 * Static list helpers for joining items into separator-delimited strings, appending values or hash
 * codes only when a value is present, splitting a list into its head and the rest, and
 * concatenating lists. The joins reduce a stream from an empty seed, so an empty list yields an
 * empty string. The append helpers add to the list they are given, while ejectFirst, append and
 * concat return a list and leave their inputs unchanged.
 */
package com.privonor.android.mobile;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

final class ListUtils {
    public static <T> String reduceToString(
            final List<? extends T> items,
            final Function<T, String> itemToString,
            final String separator
    ) {
        return items.stream().reduce(
                "",
                (current, item) ->
                {
                    // Null items are skipped without adding a separator, so [a, null, b] joined
                    // with "," gives "a,b". If an item's text is empty, current stays empty, and
                    // the next item is then written without a leading separator.
                    if (item != null)
                        if (current.isEmpty())
                            current = itemToString.apply(item);
                        else {
                            current += separator + itemToString.apply(item);
                        }

                    return current;
                },
                (current, other) -> !current.isEmpty() ? current + separator + other : other
        );
    }

    public static String reduceToString(final List<String> items) {
        return reduceToString(items, ",");
    }

    public static String reduceToString(final List<String> items, final String separator) {
        // Here an empty first item is dropped without a separator, so ["", b] gives "b". An empty
        // item in the middle keeps both separators: [a, "", b] gives "a,,b".
        return items.stream().reduce("", (current, item) -> !current.isEmpty() ? current + separator + item : item);
    }

    public static <T> String reduceToString(final List<? extends T> items, final Function<T, String> itemToString) {
        return reduceToString(items, itemToString, ",");
    }

    public static <TList, U> void appendIfNotNull(final List<TList> list, final U value, final Function<U, ? extends TList> getValue) {
        // getValue runs only for a non-null value, and its result is added even when that result
        // is null.
        if (value != null)
            list.add(getValue.apply(value));
    }

    public static <T> void appendIfNotNull(final List<T> list, final T value) {
        if (value != null)
            list.add(value);
    }

    public static <T> void appendHashIfNotNull(final List<Integer> list, final T value) {
        appendIfNotNull(list, value, Object::hashCode);
    }

    public static <T> void appendHashIfNotNull(final List<Integer> list, final T value, final Function<T, Optional<Integer>> getHash) {
        // Nothing is added when the value is null or when getHash returns an empty Optional.
        Optional.ofNullable(value).flatMap(getHash).ifPresent(list::add);
    }

    public static <T> void appendHashIfNotNullAsList(final List<Integer> list, final T value, final Function<T, List<Integer>> getValue) {
        // An empty list from getValue counts as absent, so only a non-empty list contributes its
        // List.hashCode().
        appendHashIfNotNull(
                list,
                value,
                ((Function<T, List<Integer>>) getValue).andThen(
                        listValue -> listValue.isEmpty()
                                ? Optional.empty()
                                : Optional.of(listValue.hashCode())
                )
        );
    }

    public static <T> void appendHashIfNotNullList(final List<Integer> list, final List<T> values, final Function<T, Optional<Integer>> getHash) {
        HashUtils.computeHashIfNotNullList(values, getHash).ifPresent(list::add);
    }

    public static <T> Optional<Pair<T, List<T>>> ejectFirst(final List<T> list) {
        // Returns empty for an empty list; otherwise it pairs the first element with the rest. For
        // [x, y, z] the result is (x, [y, z]), and for [x] it is (x, []).
        return OptionalUtils.of(!list.isEmpty(), () -> list).map(
                listOfInterest ->
                {
                    final var size = listOfInterest.size() - 1;

                    // List.copyOf makes the tail independent of the input list and throws
                    // NullPointerException if the tail holds a null element.
                    return Pair.create(listOfInterest.get(0), size > 0 ? List.copyOf(listOfInterest.subList(1, listOfInterest.size())) : Collections.emptyList());
                }
        );
    }

    public static <T> List<T> append(final List<T> list, final T item) {
        return concat(list, Collections.singletonList(item));
    }

    public static <T> List<T> concat(final List<T> listA, final List<T> listB) {
        // When one side is null or empty, the other list is returned as-is rather than copied, so
        // the caller may get back one of its own inputs. Two nulls give an immutable empty list.
        if (listA == null || listA.isEmpty())
            return listB == null ? Collections.emptyList() : listB;
        if (listB == null || listB.isEmpty())
            return listA;

        // Sized to the combined length, so the two addAll calls never have to grow the backing
        // array.
        final var result = new ArrayList<T>(listA.size() + listB.size());

        result.addAll(listA);
        result.addAll(listB);

        return result;
    }
}
