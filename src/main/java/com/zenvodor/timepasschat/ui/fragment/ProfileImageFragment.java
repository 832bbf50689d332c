/*
 * Shows one picture at full size from a URL passed in the arguments. getInstance stores the URL
 * and onViewCreated reads it back and loads it into the single image view.
 */
package com.zenvodor.timepasschat.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvodor.timepasschat.R;
import com.zenvodor.timepasschat.helper.ImageHelper;

public class ProfileImageFragment extends Fragment {

    public static final String ARG_PROFILE_URL = "profile_url";

    private ImageView prfFullImageImg;

    public static ProfileImageFragment getInstance(String profilePhotoUrl) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_PROFILE_URL, profilePhotoUrl);

        ProfileImageFragment fragment = new ProfileImageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private String getArgProfilePhotoUrl() {
        // Falls back to an empty string when no arguments were set, for example when the fragment
        // is created without getInstance.
        return (getArguments() != null) ? (String) getArguments().getSerializable(ARG_PROFILE_URL) : "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.lyt_frg_profile_picture, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        prfFullImageImg = (ImageView) view.findViewById(R.id.prfFullImageImg);

        ImageHelper.loadImage(prfFullImageImg, getArgProfilePhotoUrl(), true);
    }
}
