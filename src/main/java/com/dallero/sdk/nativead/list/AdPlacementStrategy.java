package com.dallero.sdk.nativead.list;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds ad slot positions as a sorted, duplicate-free list plus an optional repeat interval; both
 * are read by the position mapper that lays ads into a list.
 */
public class AdPlacementStrategy {
    private final ArrayList<Integer> fixedPositions = new ArrayList<>();
    /**
     * Integer.MAX_VALUE stands for "repeating off", so an interval check never matches within a
     * real list.
     */
    private int repeatInterval = Integer.MAX_VALUE;

    /**
     * Adds a fixed position index to the placement strategy.
     *
     * @param position zero-indexed position to be marked as an ad position
     */
    public AdPlacementStrategy addFixedPosition(int position) {
        // Zero is accepted despite the message; only negative positions are rejected.
        if (position < 0) {
            throw new IllegalArgumentException("position must be positive");
        }

        // This uses a binary search to find the correct insertion point
        // such that the list remains sorted
        int index = Collections.binarySearch(fixedPositions, position);

        // A non-negative index means the position is already present, so duplicates are silently
        // ignored and the call still returns this for chaining.
        if (index < 0) {
            // Negative return means a match wasn't found, but
            // the returned value will be a bit-wise complement of
            // the correct insertion point, so we complement the value and add it.
            fixedPositions.add(~index, position);
        }
        return this;
    }

    /**
     * Enable repeating mode of showing ads in views on lists.
     *
     * @param span the repeating interval number; must be greater than 1.
     */
    public AdPlacementStrategy enableRepeatingMode(int span) {
        // An interval of 1 would make every slot an ad, so 2 is the smallest accepted value.
        if (span <= 1) {
            throw new IllegalArgumentException("Repeating interval number must be greater than 1");
        }
        repeatInterval = span;
        return this;
    }

    /**
     * Query the fixed positions currently set in the advertisement placement strategy.
     *
     * @return a list of fixed positions where ads are inserted.
     */
    public ArrayList<Integer> getFixedPositionsList() {
        // Returns the live list, so changes by the caller affect this strategy and can break the
        // sorted order.
        return fixedPositions;
    }

    /**
     * Query the repeating interval that is set for this advertisement placement
     * strategy.
     *
     * @return the repeating interval number, if repeating mode is set, otherwise
     * returns the maximum integer value.
     */
    public int getRepeatInterval() {
        return repeatInterval;
    }
}
