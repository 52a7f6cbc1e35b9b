package com.dravevo.model;

/**
 * Event posted after a reminder has been deleted.
 */
public class NotifiDeleteModel {
}
