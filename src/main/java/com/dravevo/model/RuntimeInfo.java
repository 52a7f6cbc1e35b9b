package com.dravevo.model;

import java.io.Serializable;

/**
 * One entry of "company.runtimes" in the login reply. The app reads none of its fields; the
 * runtimes are applied from the login JSON itself.
 */
public class RuntimeInfo implements Serializable {
}
