/*
 * Installs MultiDex as soon as the base context is attached, so subclasses can load classes from
 * secondary dex files.
 */
package com.zaltarix;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

/**
 *
 * support for multiDex
 */

public class MultiDexApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }
}
