/*
 * Holds one process-wide Typeface loaded from an asset; getTypeface throws IllegalStateException
 * until init has run, and each later init replaces the face for all callers.
 */
package com.zenlatia.fonticon;

import android.content.res.AssetManager;
import android.graphics.Typeface;

public class TypefaceHolder {
    private static Typeface sTypeface = null;
    
    
    
    public static Typeface getTypeface () {
        if(sTypeface == null)
            throw new IllegalStateException();
        
        return sTypeface;
    }

    public static void init (AssetManager assets, String path) {
        sTypeface = Typeface.createFromAsset(assets, path);

    }
}
