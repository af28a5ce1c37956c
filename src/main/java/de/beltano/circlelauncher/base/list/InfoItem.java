package de.beltano.circlelauncher.base.list;

/**
 * Info item for the ListAdapter
 */
public class InfoItem implements Item {

    /**
     * Shown as the row text by EntryAdapter.
     */
    private final CharSequence message;

    /**
     * Creates an info item
     *
     * @param message info message
     */
    public InfoItem(CharSequence message) {
        this.message = message;
    }

    public CharSequence getMessage() {
        return this.message;
    }

    @Override
    public boolean isSection() {
        return false;
    }

    @Override
    public boolean isInfo() {
        // Marks this item for the info row layout in EntryAdapter.
        return true;
    }
}
