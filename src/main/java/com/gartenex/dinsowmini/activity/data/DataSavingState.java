package com.gartenex.dinsowmini.activity.data;

/**
 * Holds one mutable boolean flag, which is false until setSaving(true) is called.
 */
public class DataSavingState {

    private boolean saving = false;

    public boolean isSaving() {
        return saving;
    }

    public void setSaving(boolean saving) {
        this.saving = saving;
    }

}
