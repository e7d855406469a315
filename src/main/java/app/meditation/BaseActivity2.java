/*
 * Base class for activities: before the activity receives its context, it makes sure the
 * application is initialized, then wraps the context through LocaleManager.
 */
package app.meditation;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import net.syvovel.relaxsounds.MyApplication;

import app.util.ErrorReporter;
import app.util.LocaleManager;

public abstract class BaseActivity2 extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context baseContext) {
        // A true result is reported as a logged exception naming the subclass, and attaching the
        // context still continues.
        if (MyApplication.initialize(baseContext.getApplicationContext())) {
            ErrorReporter.logException(new IllegalStateException("App needed to be initialized from " + getClass().getSimpleName()));
        }
        super.attachBaseContext(LocaleManager.wrapContext(baseContext));
    }

}
