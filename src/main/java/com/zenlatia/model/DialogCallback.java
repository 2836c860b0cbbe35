/*
 * Receives a result's request code, result code and data Intent.
 */
package com.zenlatia.model;

import android.content.Intent;

public interface DialogCallback {
    void execute(int requestCode, int resultCode, Intent data);
}
