/*
 * Applies the saved language to the app's resources. On first run it saves "en" and offers a
 * language picker instead. Picking an entry saves its code and calls changeLocale. That method
 * sets the process default Locale and the app configuration's locale.
 */
package com.zenvodor.commons.locale;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;

import com.zenvodor.commons.GlobalApp;
import com.zenvodor.timepasschat.util.Pref;

import java.util.Locale;

public class LocaleHelper {
    public static void loadLocale() {
        Context context = GlobalApp.getAppContext();
        String lang = Pref.get(context, Pref.Key.LANG);
        if (lang == null) {
            // Saving "en" before the dialog means a cancelled dialog still leaves a saved
            // language, so the picker is not offered on the next load. The locale itself is not
            // changed here.
            Pref.put(context, Pref.Key.LANG.name(), "en");
            chooseLanguage(context);
        } else {
            changeLocale(lang);
        }
    }

    public static void chooseLanguage(final Context context) {

        // Wraps a Locale so the adapter's toString shows each language's name in that same
        // language.
        class DisplayLocale {
            private Locale locale;

            public DisplayLocale(String lang) {
                locale = new Locale(lang);
            }

            @Override
            public String toString() {
                return locale.getDisplayLanguage(locale);
            }
        }

        final ArrayAdapter<DisplayLocale> arrayAdapter = new ArrayAdapter<DisplayLocale>(context,
                android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add(new DisplayLocale("en"));
        arrayAdapter.add(new DisplayLocale("hi"));
        arrayAdapter.add(new DisplayLocale("kn"));
        arrayAdapter.add(new DisplayLocale("ml"));
        arrayAdapter.add(new DisplayLocale("mr"));
        arrayAdapter.add(new DisplayLocale("ta"));
        arrayAdapter.add(new DisplayLocale("te"));
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("Choose Language");
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the adapter position, so entries map to languages in the order they
                // were added.
                Locale lang = arrayAdapter.getItem(which).locale;
                Pref.put(context, Pref.Key.LANG.name(), lang.getLanguage());
                changeLocale(lang);
            }
        });
        dialog.show();
    }

    public static void changeLocale(String language) {
        changeLocale(new Locale(language));
    }

    public static void changeLocale(Locale locale) {
        Context context = GlobalApp.getAppContext();
        // Locale.setDefault affects locale-sensitive formatting across the whole process, not just
        // resource lookup.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        // Edits the configuration object taken from the resources, then pushes it back through
        // updateConfiguration.
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

}
