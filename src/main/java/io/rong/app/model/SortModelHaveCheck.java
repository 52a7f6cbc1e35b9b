package io.rong.app.model;

import com.dravevo.model.SortModel;

/**
 * A contact row of the picker with its ticked state.
 */
public class SortModelHaveCheck {

    private SortModel sortModel;
    private boolean status;

    public SortModel getSortModel() {
        return sortModel;
    }

    public void setSortModel(SortModel sortModel) {
        this.sortModel = sortModel;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
