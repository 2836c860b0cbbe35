/*
 * Two-valued result of an operation: it either succeeded or failed.
 */
package com.zenlatia.commons;

public enum OutcomeStatus {
    SUCCESS, ERROR
}
