/** Stand-in for the QiYu customer-service SDK (not served): chat fragment; shows an empty view. */
package com.qiyukf.unicorn.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.qiyukf.unicorn.api.ConsultSource;

public class ServiceMessageFragment extends Fragment {
    public String title;
    public ConsultSource source;
    public View titleBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }
}
