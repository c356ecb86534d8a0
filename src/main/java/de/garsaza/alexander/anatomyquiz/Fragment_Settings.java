/*
 * Settings screen with two radio groups backed by shared preferences: the quiz language, stored as
 * one of the KEY_* values under KEY_NEW_LANGUAGE, and a time-limit flag. Each group is first
 * checked from the stored value and only then given its listener, so this first check writes
 * nothing. Every later change by the user is written and applied at once.
 */
package de.garsaza.alexander.anatomyquiz;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

public class Fragment_Settings extends Fragment {
    public static final String KEY_SHP_TIME_OUT_COUNT = "KeyForTimeOutCount";
    /**
     * Key of the stored language choice; the constants below are its possible values, which
     * Fragment_WhatLanguage also writes.
     */
    public static final String KEY_NEW_LANGUAGE = "newBetterLanguage";
    public static final String KEY_ENGLISH = "english";
    public static final String KEY_GERMAN = "germanLang";
    public static final String KEY_LATIN = "latin";
    public static final String KEY_FRENCH = "baguette";
    public static final String KEY_SPAIN = "spanishLang";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same preference file name as the other screens, so values written here are the
        // ones those screens read.
        SharedPreferences shp = getContext().getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = shp.edit();
        final View view = inflater.inflate(R.layout.fragment_settings, null);

        RadioGroup languageGroup = view.findViewById(R.id.rgLanguage);
        // An absent value falls back to "latin", which equals KEY_LATIN.
        String s = shp.getString(KEY_NEW_LANGUAGE, "latin");

        switch (s) {
            case KEY_ENGLISH: {
                languageGroup.check(R.id.english);
                break;
            }
            case KEY_FRENCH: {
                languageGroup.check(R.id.french);
                break;
            }
            case KEY_GERMAN: {
                languageGroup.check(R.id.german);
                break;
            }
            case KEY_LATIN: {
                languageGroup.check(R.id.latin);
                break;
            }
            case KEY_SPAIN: {
                languageGroup.check(R.id.spanish);
                break;
            }
            // An unknown stored value also shows Latin as checked, but the stored string stays
            // unchanged until the user picks a language.
            default:
                languageGroup.check(R.id.latin);
                break;
        }
        languageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.latin: {
                        edit.putString(KEY_NEW_LANGUAGE, KEY_LATIN);
                        break;
                    }
                    case R.id.english: {
                        edit.putString(KEY_NEW_LANGUAGE, KEY_ENGLISH);
                        break;
                    }
                    case R.id.german: {
                        edit.putString(KEY_NEW_LANGUAGE, KEY_GERMAN);
                        break;
                    }
                    case R.id.french: {
                        edit.putString(KEY_NEW_LANGUAGE, KEY_FRENCH);
                        break;
                    }
                    case R.id.spanish: {
                        edit.putString(KEY_NEW_LANGUAGE, KEY_SPAIN);
                        break;
                    }

                }
                // apply writes in the background; an id outside the switch still calls apply, with
                // nothing new to write.
                edit.apply();
            }
        });

        RadioGroup timeLimit = view.findViewById(R.id.rgTimeLimit);
        // The stored flag is false when yesTimeLimit is chosen and true for noTimeLimit, so the
        // default of false checks yesTimeLimit.
        if (shp.getBoolean("isThereATimeLimit", false) == false) {
            timeLimit.check(R.id.yesTimeLimit);
        } else {
            timeLimit.check(R.id.noTimeLimit);
        }
        timeLimit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.yesTimeLimit: {
                        edit.putBoolean("isThereATimeLimit", false);
                        break;
                    }
                    case R.id.noTimeLimit: {
                        edit.putBoolean("isThereATimeLimit", true);
                        break;
                    }
                }
                edit.apply();
            }
        });
        return view;
    }
}
