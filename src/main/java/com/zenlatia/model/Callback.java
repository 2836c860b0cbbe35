/*
 * Receives a single string value when some work completes.
 */
package com.zenlatia.model;

public interface Callback {
    void execute(String value);
}
