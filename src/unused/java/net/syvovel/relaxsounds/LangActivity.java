package net.syvovel.relaxsounds;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import net.syvovel.relaxsounds.util.ErrorLogger;
import net.syvovel.relaxsounds.util.LocaleHelper;

public abstract class LangActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        if (MyApplication.needsInitialization(base.getApplicationContext())) {
            ErrorLogger.log(new IllegalStateException("App needed to be initialized from " + getClass().getSimpleName()));
        }
        super.attachBaseContext(LocaleHelper.wrap(base));
    }
}
