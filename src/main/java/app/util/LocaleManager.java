package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import java.util.Locale;

import net.syvovel.meditationsounds.R;

/**
 * The language the user picked (saved in PreferenceStore.preselectedLang) and the context that
 * shows the app in it. Without a pick, the device's language is used.
 */
public class LocaleManager {

    public enum Language {
        ENGLISH("en", R.string.language_english),
        GERMAN("de", R.string.language_german),
        SPANISH("es", R.string.language_spanish),
        FRENCH("fr", R.string.language_french);

        private final String code;
        private final int labelRes;

        Language(String code, @StringRes int labelRes) {
            this.code = code;
            this.labelRes = labelRes;
        }
    }

    public static Language[] getAvailableLanguages() {
        return Language.values();
    }

    /**
     * The picked language's code, or the device's when none is picked; never null.
     */
    public static String getSavedLanguage() {
        String saved = PreferenceStore.read(PreferenceStore.preselectedLang);
        return saved != null ? saved : Locale.getDefault().getLanguage();
    }

    public static Context wrapContext(Context context) {
        String saved = PreferenceStore.read(PreferenceStore.preselectedLang);
        if (saved == null) {
            return context;
        }
        Locale locale = new Locale(saved);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * The label of the language in use; English when the device's language is not offered.
     */
    @StringRes
    public static int getCurrentLanguageName() {
        String current = getSavedLanguage();
        for (Language language : Language.values()) {
            if (language.code.equals(current)) {
                return language.labelRes;
            }
        }
        return Language.ENGLISH.labelRes;
    }

    /**
     * Lists the languages; a pick is saved and the screen is rebuilt in the new language.
     */
    public static void showLanguagePicker(Activity activity) {
        final Language[] languages = Language.values();
        CharSequence[] labels = new CharSequence[languages.length];
        for (int i = 0; i < languages.length; i++) {
            labels[i] = activity.getString(languages[i].labelRes);
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.settings_language)
                .setItems(labels, (dialog, which) -> {
                    PreferenceStore.write(PreferenceStore.preselectedLang, languages[which].code);
                    activity.recreate();
                })
                .show();
    }
}
