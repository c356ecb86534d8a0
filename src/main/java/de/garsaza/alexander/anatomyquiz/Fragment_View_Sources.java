/*
 * Shows a static sources screen; it only inflates its layout into the container and adds no
 * behaviour of its own.
 */
package de.garsaza.alexander.anatomyquiz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class Fragment_View_Sources extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_view_sources, container, false);
    }


}
