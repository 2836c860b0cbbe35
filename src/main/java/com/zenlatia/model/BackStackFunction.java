package com.zenlatia.model;

/**
 * Asked before the back stack pops: true lets it pop.
 */
public interface BackStackFunction {
    Boolean call();
}
