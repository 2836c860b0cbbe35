/*
 * Keeps one shared holder, created lazily by getInstance, for a MainActivity.ExitCondition
 * listener that setListener replaces, null included.
 */
package com.zenlatia.ui;

public class NavigationHolder {
    public MainActivity.ExitCondition listener;
    static public NavigationHolder instance;
    static public NavigationHolder getInstance() {
        if (instance == null) {
            instance = new NavigationHolder();
        }
        return instance;
    }

    public void setListener(final MainActivity.ExitCondition listener2) {
        listener = listener2;
    }
}
