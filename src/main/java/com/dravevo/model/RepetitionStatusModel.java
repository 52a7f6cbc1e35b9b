package com.dravevo.model;

/**
 * Event: the repeat days of a reminder changed.
 */
public class RepetitionStatusModel {

    private boolean[] repetitionStatusArray;

    public boolean[] getRepetitionStatusArray() {
        return repetitionStatusArray;
    }

    public void setRepetitionStatusArray(boolean[] repetitionStatusArray) {
        this.repetitionStatusArray = repetitionStatusArray;
    }
}
