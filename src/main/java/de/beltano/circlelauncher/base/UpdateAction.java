/*
 * A small mutable message holding one int action code, such as the ACTION constants, and one int
 * of extra info.
 */
package de.beltano.circlelauncher.base;

public class UpdateAction {

    public static final int ACTION_UNDEFINED = -1;
    public static final int ACTION_UPDATE_WIDGETS = 10;
    public static final int ACTION_UPDATE_CACHE = 20;
    public static final int ACTION_REBUILD_CACHE = 30;
    public static final int ACTION_RELOAD_BACKUP = 40;

    /**
     * The -1 equals ACTION_UNDEFINED, but both constructors always overwrite it and take any int
     * without checking.
     */
    private int actionId = -1;

    private int additionalInfo = 0;

    public UpdateAction(int actionId) {
        this.actionId = actionId;
        // The one-argument form sets extra info to 0.
        this.additionalInfo = 0;
    }

    public UpdateAction(int actionId, int additionalInfo) {
        this.actionId = actionId;
        this.additionalInfo = additionalInfo;
    }

    public int getActionId() {
        return this.actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public int getAdditionalInfo() {
        return this.additionalInfo;
    }

    public void setAdditionalInfo(int additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    @Override
    public String toString() {
        return "UpdateAction [actionId=" + actionId + ", additionalInfo=" + additionalInfo + "]";
    }
}
