package de.beltano.circlelauncher.base.list;

/**
 * Section element for the ListAdapter
 */
public class SectionItem implements Item {

    /**
     * Shown as the header text by EntryAdapter.
     */
    private final CharSequence title;

    /**
     * Creates a section item
     *
     * @param title section title
     */
    public SectionItem(CharSequence title) {
        this.title = title;
    }

    public CharSequence getTitle() {
        return this.title;
    }

    @Override
    public boolean isSection() {
        // Marks this item for the section header layout in EntryAdapter.
        return true;
    }

    @Override
    public boolean isInfo() {
        return false;
    }

}
