/*
 * Before attaching its context, this base activity makes sure the application is initialized and
 * reports when that had to happen here. It then attaches the context returned by
 * LocaleManager.wrapContext instead of the raw one.
 */
package net.syvovel.relaxsounds;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import app.util.ErrorReporter;
import app.util.LocaleManager;

public abstract class LangActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        if (MyApplication.initialize(base.getApplicationContext())) {
            ErrorReporter.logException(new IllegalStateException("App needed to be initialized from " + getClass().getSimpleName()));
        }
        super.attachBaseContext(LocaleManager.wrapContext(base));
    }
}
