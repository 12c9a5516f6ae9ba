/*
 * A fragment whose onCreateView defers to the androidx Fragment default, which inflates a layout
 * only when one was given to the base constructor. None is given here, so it yields no view.
 */
package com.renvitia.inticaremr.ui.activity.heartLung;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class DoctorSixSportingFragment extends Fragment {

    private View view;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
