/*
 * A mutable holder for a contact's label, icon and default-icon flag, which start as null, null
 * and false.
 */
package de.beltano.circlelauncher.base;

import android.graphics.drawable.Drawable;

public class ContactInfo {

    private CharSequence contactLabel = null;
    private Drawable contactIcon = null;
    private boolean defaultIcon = false;

    public ContactInfo() {

    }

    public CharSequence getContactLabel() {
        return contactLabel;
    }

    public void setContactLabel(CharSequence contactLabel) {
        this.contactLabel = contactLabel;
    }

    public Drawable getContactIcon() {
        return contactIcon;
    }

    public void setContactIcon(Drawable contactIcon) {
        this.contactIcon = contactIcon;
    }

    public boolean isDefaultIcon() {
        return defaultIcon;
    }

    public void setDefaultIcon(boolean defaultIcon) {
        this.defaultIcon = defaultIcon;
    }

    @Override
    public String toString() {
        // Text built from all three fields, which is useful for logging.
        return "ContactInfo [contactLabel=" + contactLabel + ", contactIcon=" + contactIcon + ", defaultIcon=" + defaultIcon + "]";
    }
}
