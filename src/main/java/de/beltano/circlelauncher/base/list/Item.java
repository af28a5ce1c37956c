package de.beltano.circlelauncher.base.list;

/**
 * Interface for the EntryAdapter
 */
public interface Item {
    /**
     * EntryAdapter checks isSection before isInfo to pick the row layout.
     */
    boolean isSection();

    boolean isInfo();
}
