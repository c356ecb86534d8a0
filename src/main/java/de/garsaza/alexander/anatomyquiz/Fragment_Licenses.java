/*
 * Info screen showing the app version and four buttons. The sources and impressum buttons go to
 * the InterActionListener. The privacy button opens a web page with an ACTION_VIEW intent. The
 * libraries button builds and shows a licenses dialog listing bundled third-party code.
 */
package de.garsaza.alexander.anatomyquiz;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.psdev.licensesdialog.LicensesDialog;
import de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20;
import de.psdev.licensesdialog.model.Notice;
import de.psdev.licensesdialog.model.Notices;

public class Fragment_Licenses extends Fragment {

    interface InterActionListener{
        void loadImpressum();
        void loadSources();
    }
    private InterActionListener listener;

    /**
     * One handler serves all four buttons, dispatched by view id. The sources and impressum
     * branches need setInterActionListener to have been called first, since listener is not
     * checked for null.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.buttonViewSources:
                    listener.loadSources();
                    break;
                case R.id.showImpressum:
                    listener.loadImpressum();
                    break;
                case R.id.showPrivacy:
                    // ACTION_VIEW with a web URI lets the system choose an app that can open the
                    // address.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/"));
                    getActivity().startActivity(intent);
                    break;
                case R.id.showLibraries:
                    Notices notices = new Notices();
                    notices.addNotice(new Notice("Android SQLiteAssetHelper", "https://github.com/jgilfelt/android-sqlite-asset-helper", "Copyright (C) 2011 readyState Software Ltd\n" +
                            "Copyright (C) 2007 The Android Open Source Project\n", new ApacheSoftwareLicense20()));
                    notices.addNotice(new Notice("Google Inc", "https://github.com/GoogleWebComponents/google-analytics", "Copyright 2014 Google Inc", new ApacheSoftwareLicense20()));
                    // setIncludeOwnLicense(true) adds the dialog library's own license notice next
                    // to the two listed above.
                    new LicensesDialog.Builder(getActivity())
                            .setNotices(notices)
                            .setIncludeOwnLicense(true)
                            .build()
                            .show();
                    break;
            }
        }
    };
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_licenses, container, false);
        Button sources = view.findViewById(R.id.buttonViewSources);
        Button libraries = view.findViewById(R.id.showLibraries);
        TextView appVersion = view.findViewById(R.id.appVersion);
        Button impressumButton = view.findViewById(R.id.showImpressum);
        Button privacyButton = view.findViewById(R.id.showPrivacy);
        libraries.setOnClickListener(clickListener);
        sources.setOnClickListener(clickListener);
        impressumButton.setOnClickListener(clickListener);
        privacyButton.setOnClickListener(clickListener);
        PackageInfo packageInfo = null;
        try {
            // Flags of 0 ask for basic package info only. The label then reads, for example,
            // "AppVersion: 1.2 (12)" from versionName and versionCode.
            packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            appVersion.setText("AppVersion: "+packageInfo.versionName+" ("+packageInfo.versionCode+")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        return view;
    }

    /**
     * Must be called before the sources or impressum buttons are tapped.
     */
    public void setInterActionListener(InterActionListener listener){
        this.listener = listener;
    }
}
