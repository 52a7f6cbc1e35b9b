package com.dravevo.model;

/**
 * Row types of the share target list.
 */
public enum ShareItemEnum {
    CONTACT, GROUP, SMALLTITLE, CONVERSATION
}
