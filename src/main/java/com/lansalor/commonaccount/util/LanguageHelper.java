/*
 * Builds a Context whose resources use a language taken from the device default locale. onAttach
 * keeps the device language only if it is in a fixed list and, when CommonAccountManager supplies
 * a non-empty list, in that list too; otherwise it falls back to en. setLanguage passes the result
 * and the device country to updateResources, which sets the process default locale list and
 * returns a new configuration context.
 */
package com.lansalor.commonaccount.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import com.lansalor.commonaccount.CommonAccountManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class LanguageHelper {
    public static Context onAttach(Context context) {

        ArrayList<String> mCommonaccountSupportedLanguageList = new ArrayList<>(Arrays.asList("en", "de", "es", "fr", "it", "ja", "lt", "lv", "zh-rCN", "zh-rTW", "nl", "pt", "sv", "zh", "da", "fi", "nb", "nl-rBE", "pt-rBR"));
        String selectedLanguage = "en";
        // getLanguage returns only the language part, and the country is read separately and kept
        // even on fallback: a device set to de with country DE and a manager list of en and fr
        // yields a locale of en with country DE.
        final String code = Locale.getDefault().getLanguage();
        final String countryCode = Locale.getDefault().getCountry();

        // A null or empty manager list adds no restriction, so only the fixed list applies then.
        if (!mCommonaccountSupportedLanguageList.contains(code) || (CommonAccountManager.getInstance().getLisOfSupportedLanguage()!= null
                && CommonAccountManager.getInstance().getLisOfSupportedLanguage().size() > 0 && !CommonAccountManager.getInstance().getLisOfSupportedLanguage().contains(code))) {
            selectedLanguage = "en";
        } else {
            selectedLanguage = code;
        }

        return setLanguage(context, selectedLanguage, countryCode);
    }

    public static Context setLanguage(Context context, String language, String countryCode) {
        return updateResources(context, language, countryCode);
    }

    /**
     * Callers must use the returned context, because the new configuration applies only to it,
     * while LocaleList.setDefault changes the default for the whole process; LocaleList and
     * setLocales need API level 24.
     */
    private static Context updateResources(Context context, String language, String countryCode) {
        Locale locale = new Locale(language, countryCode);

        Configuration configuration = context.getResources().getConfiguration();

        LocaleList localeList = new LocaleList(locale);
        LocaleList.setDefault(localeList);
        configuration.setLocales(localeList);

        context = context.createConfigurationContext(configuration);

        return context;
    }

    @SuppressWarnings("deprecation")
    private static Context updateResourcesLegacy(Context context, String language, String countryCode) {
        Locale locale = new Locale(language, countryCode);
        Locale.setDefault(locale);

        Resources resources = context.getResources();

        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }
}
