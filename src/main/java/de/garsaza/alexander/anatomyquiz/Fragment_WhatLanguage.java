/*
 * First-start screen where the user must pick a quiz language before going on. Each radio change
 * writes the language straight to shared preferences and marks a choice as made. The save button
 * then sets KEY_FIRST_START to false and hands control to the host through InteractionListener; if
 * nothing has been picked, it shows a toast instead.
 */
package de.garsaza.alexander.anatomyquiz;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import de.garsaza.alexander.anatomyquiz.helperclasses.M;

public class Fragment_WhatLanguage extends Fragment {
    /**
     * Preference key written as false when the user saves a language choice.
     */
    public static final String KEY_FIRST_START = "firstStart2";

    /**
     * Must be set through setInteractionListener before save is pressed with a language chosen,
     * because it is called without a null check.
     */
    private InteractionListener listener;

    public interface InteractionListener {
        public void loadMenu();
    }
    /**
     * Only a user change of the radio group sets this, and nothing resets it, so save stays
     * blocked until one language is picked.
     */
    private boolean selected = false;
    private String language;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_what_language, container, false);

        Button save = rootView.findViewById(R.id.save);

        // Both listeners share one editor; each apply writes whatever has been put on it so far.
        final SharedPreferences.Editor edit = getContext().getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE).edit();

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected) {
                    edit.putBoolean(KEY_FIRST_START, false);
                    edit.apply();
                    listener.loadMenu();
                } else {
                    M.toast(getContext(), R.string.selectALanguage);
                }
            }
        });

        RadioGroup languageGroup = rootView.findViewById(R.id.rgLanguage);

        languageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.latin: {
                        edit.putString(Fragment_Settings.KEY_NEW_LANGUAGE, Fragment_Settings.KEY_LATIN);
                        break;
                    }
                    case R.id.english: {
                        edit.putString(Fragment_Settings.KEY_NEW_LANGUAGE, Fragment_Settings.KEY_ENGLISH);
                        break;
                    }
                    case R.id.german: {
                        edit.putString(Fragment_Settings.KEY_NEW_LANGUAGE, Fragment_Settings.KEY_GERMAN);
                        break;
                    }
                    case R.id.french: {
                        edit.putString(Fragment_Settings.KEY_NEW_LANGUAGE, Fragment_Settings.KEY_FRENCH);
                        break;
                    }
                    case R.id.spanish: {
                        edit.putString(Fragment_Settings.KEY_NEW_LANGUAGE, Fragment_Settings.KEY_SPAIN);
                        break;
                    }

                }
                // The language is stored on selection, before save, so the choice is written even
                // if save is never pressed.
                edit.apply();
                selected = true;
            }
        });
        return rootView;
    }

    public void setInteractionListener(InteractionListener listener) {
        this.listener = listener;
    }

}
