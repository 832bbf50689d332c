/*
 * Shows one user's profile and lets the viewer chat, toggle a shortlist entry, like, share, or
 * open the full-size picture. The profile comes either as a serialized object in the arguments or,
 * when only an id is given, from the profile API. onViewCreated binds the views and wires the
 * click listeners first, then resolves the profile, so each listener checks userProfileDto for
 * null in case a fetch is still pending. refreshProfile fills the views once the profile is known
 * and finishes by posting a GLIMPSE shortlist record, which isGlimpseSent limits to one per
 * fragment instance.
 */
package com.zenvodor.timepasschat.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvodor.commons.lang.Check;
import com.zenvodor.commons.lang.Primitive;
import com.zenvodor.commons.ui.FragmentUtil;
import com.zenvodor.commons.util.DialogUtil;
import com.zenvodor.timepasschat.R;
import com.zenvodor.timepasschat.api.Api;
import com.zenvodor.timepasschat.api.ApiCallback;
import com.zenvodor.timepasschat.api.ApiResponse;
import com.zenvodor.timepasschat.api.client.ProfileApi;
import com.zenvodor.timepasschat.api.client.ShortlistApi;
import com.zenvodor.timepasschat.dto.MasterDataDto;
import com.zenvodor.timepasschat.dto.ShortlistDto;
import com.zenvodor.timepasschat.dto.UserPhotoDto;
import com.zenvodor.timepasschat.dto.UserProfileDto;
import com.zenvodor.timepasschat.dto.UserProposalDto;
import com.zenvodor.timepasschat.enums.ShortlistType;
import com.zenvodor.timepasschat.helper.AuthHelper;
import com.zenvodor.timepasschat.helper.ImageHelper;
import com.zenvodor.timepasschat.service.ChatService;
import com.zenvodor.timepasschat.service.ShortlistService;
import com.zenvodor.timepasschat.util.Config;
import com.zenvodor.timepasschat.util.ProfileUtil;

import java.util.List;

import okhttp3.ResponseBody;

public class ProfileFragment extends Fragment {

    /**
     * Argument keys shared by the two factories and the getArg readers below; the profile-type key
     * holds an Origin constant name.
     */
    public static final String ARG_PROFILE = "profile";
    public static final String ARG_PROFILE_ID = "profile_id";
    public static final String ARG_PROFILE_TYPE = "profile_type";

    /**
     * Null until onViewCreated takes it from the arguments or the fetch callback assigns it;
     * refreshProfile and every click handler read it.
     */
    private UserProfileDto userProfileDto;
    private ImageView prfImageImg;
    private TextView prfProfileIdTv;
    private TextView prfNameTv;
    private TextView prfAgeTv;
    private TextView prfGenderTv;
    private TextView prfCityTv;
    private TextView prfStateTv;
    private TextView prfCountryTv;
    private TextView likeCount;
    private TextView spamCount;
    private Button prfChatBtn;
    private TextView prfNoChatTv;
    private Button prfAddFriendBtn;
    private ImageButton prfLikeBtn;
    private Button prfShareBtn;
    /**
     * Kept on the instance rather than the view, so if the view is recreated while the instance
     * survives, refreshProfile runs again but no second glimpse is posted.
     */
    private boolean isGlimpseSent = false;


    /**
     * Passes the whole profile, so no id is stored and getArgUserProfileId later reads 0, which
     * skips the network fetch.
     */
    public static ProfileFragment getInstance(Origin profileType, UserProfileDto userProfileDto) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_PROFILE, userProfileDto);
        bundle.putString(ARG_PROFILE_TYPE, profileType.name());

        ProfileFragment profileFragment = new ProfileFragment();
        profileFragment.setArguments(bundle);
        return profileFragment;
    }

    /**
     * Bundle.putLong takes a primitive, so a null userProfileId throws NullPointerException on
     * unboxing here.
     */
    public static ProfileFragment getInstance(Origin profileType, Long userProfileId) {
        Bundle bundle = new Bundle();
        bundle.putLong(ARG_PROFILE_ID, userProfileId);
        bundle.putString(ARG_PROFILE_TYPE, profileType.name());

        ProfileFragment profileFragment = new ProfileFragment();
        profileFragment.setArguments(bundle);
        return profileFragment;
    }

    private UserProfileDto getArgUserProfile() {
        // getSerializable returns null for an absent key, which sends onViewCreated down the
        // fetch-by-id path.
        return (getArguments() != null) ? (UserProfileDto) getArguments().getSerializable(ARG_PROFILE) : null;
    }

    private Long getArgUserProfileId() {
        // getLong returns 0 for an absent key; onViewCreated treats 0 as "no id given".
        return (getArguments() != null) ? getArguments().getLong(ARG_PROFILE_ID) : 0L;
    }

    private Origin getArgProfileType() {
        // Both factories always store the type; arguments lacking it would give valueOf a null
        // name, which throws.
        return (getArguments() != null) ? Origin.valueOf(getArguments().getString(ARG_PROFILE_TYPE)) : Origin.SEARCH;
    }

    /**
     * Records where the profile was opened from; in this class only SHORTLIST_BY_ME changes
     * behaviour, by making the shortlist button act as "remove".
     */
    public enum Origin {
        SEARCH, PROPOSAL_BY_ME, PROPOSAL_TO_ME, SHORTLIST_BY_ME, SHORTLIST_TO_ME, GLIMPSE_BY_ME, GLIMPSE_TO_ME, DEEP_LINK, CHAT
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.lyt_frg_profile, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        prfImageImg = (ImageView) view.findViewById(R.id.prfImageImg);
        prfProfileIdTv = (TextView) view.findViewById(R.id.prfProfileIdTv);
        prfNameTv = (TextView) view.findViewById(R.id.prfNameTv);
        prfAgeTv = (TextView) view.findViewById(R.id.prfAgeTv);
        prfGenderTv = (TextView) view.findViewById(R.id.prfGenderTv);
        prfCityTv = (TextView) view.findViewById(R.id.prfCityTv);
        prfStateTv = (TextView) view.findViewById(R.id.prfStateTv);
        prfCountryTv = (TextView) view.findViewById(R.id.prfCountryTv);
        likeCount = (TextView) view.findViewById(R.id.likeCount);
        spamCount = (TextView) view.findViewById(R.id.spamCount);
        prfChatBtn = (Button) view.findViewById(R.id.prfChatBtn);
        prfNoChatTv = (TextView) view.findViewById(R.id.prfNoChatTv);
        prfAddFriendBtn = (Button) view.findViewById(R.id.prfAddFriendBtn);
        prfLikeBtn = (ImageButton) view.findViewById(R.id.prfLikeBtn);
        prfShareBtn = (Button) view.findViewById(R.id.prfShareBtn);

        prfImageImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full-size view only when the profile has at least one photo, and
                // passes the full profile picture URL rather than the thumbnail shown here.
                if (userProfileDto != null) {
                    List<UserPhotoDto> userPhotos=userProfileDto.getUserPhotos();
                    if(userPhotos!=null&&!userPhotos.isEmpty()) {
                        String url=userProfileDto.getProfilePictureUrl();
                        FragmentUtil.replaceFragment(ProfileFragment.this, ProfileImageFragment.getInstance(url));
                    }

                }
            }
        });

        prfChatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unblocks the user before opening the chat message list for the same profile id.
                if (userProfileDto != null) {
                    new ChatService().unblockUser(getActivity(), userProfileDto.getUserProfileId(), false);
                    FragmentUtil.replaceFragment(ProfileFragment.this, ChatMessageListFragment.getInstance(userProfileDto.getUserProfileId()));
                }
            }
        });

        prfAddFriendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userProfileDto != null) {
                    // Shortlisting one's own profile is refused with an alert instead of an API
                    // call.
                    if (Primitive.value(userProfileDto.getUserProfileId()) == AuthHelper.getLoggedInUserIdAsLong(getActivity())) {
                        DialogUtil.alert(getActivity(), R.string.api_error_dialog_title, R.string.err_shortlist_from_to_same, android.R.drawable.ic_dialog_alert);
                    } else {
                        // Acts as a toggle: a locally known shortlist entry, or arriving from the
                        // viewer's own shortlist, deletes the entry; otherwise a new entry is
                        // created. Both calls show progress and toast only on success.
                        if (new ShortlistService().existsShortlist(userProfileDto.getUserProfileId()) || getArgProfileType() == Origin.SHORTLIST_BY_ME) {
                            new ShortlistService().deleteShortlist(getActivity(), userProfileDto.getUserProfileId(), new ApiCallback<ResponseBody>(getActivity()) {
                                @Override
                                public void onSuccess(ApiResponse<ResponseBody> apiResponse) {
                                    super.onSuccess(apiResponse);
                                    DialogUtil.toastMakeText(getActivity(), R.string.shortlist_deleted, Toast.LENGTH_LONG);
                                }
                            }.showProgress());
                        } else {
                            new ShortlistService().shortlist(getActivity(), userProfileDto.getUserProfileId(), new ApiCallback<ResponseBody>(getActivity()) {
                                @Override
                                public void onSuccess(ApiResponse<ResponseBody> apiResponse) {
                                    super.onSuccess(apiResponse);
                                    DialogUtil.toastMakeText(getActivity(), R.string.shortlist_completed, Toast.LENGTH_LONG);
                                }
                            }.showProgress());
                        }
                    }
                }
            }
        });

        prfLikeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userProfileDto != null) {
                    // The button is disabled before the request so it cannot be tapped twice; it
                    // stays disabled on success and is re-enabled only in onFailure.
                    disableLikeButton();
                    new ShortlistService().like(getActivity(), userProfileDto.getUserProfileId(), new ApiCallback<ResponseBody>(getActivity()) {
                        @Override
                        public void onFailure(ApiResponse<ResponseBody> response) {
                            enableLikeButton();
                        }
                    });
                }
            }
        });

        prfShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared link is Config.UI_GET_PROFILE formatted with the profile id.
                if (userProfileDto != null)
                    DialogUtil.showShareDialog(getActivity(), "Share Profile", "TimepassChat.org - Profile", String.format(Config.UI_GET_PROFILE, userProfileDto.getUserProfileId()));
            }
        });


        // locate profile
        userProfileDto = getArgUserProfile();
        // With neither a profile object nor a non-zero id, nothing is loaded and the views keep
        // their layout defaults.
        if (userProfileDto == null) {
            // locate profile via userProfileId
            if (getArgUserProfileId() != 0) {
                Api.build(ProfileApi.class).readProfileById(getArgUserProfileId()).enqueue(new ApiCallback<UserProfileDto>(getActivity()) {

                    @Override
                    public void onSuccess(ApiResponse<UserProfileDto> apiResponse) {
                        // On success the fetched body becomes the profile and the views are
                        // filled; on failure the fragment pops itself off the back stack.
                        userProfileDto = apiResponse.retrofitResponse().body();
                        refreshProfile();
                    }

                    @Override
                    public void onFailure(ApiResponse<UserProfileDto> apiResponse) {
                        FragmentUtil.popBackStackImmediate(ProfileFragment.this);
                    }
                }.showProgress());
            }
        } else {
            // profile object passed to this fragment
            refreshProfile();
        }
    }

    /**
     * Requires userProfileDto to be non-null and the views already bound; both callers in
     * onViewCreated run after binding.
     */
    private void refreshProfile() {
        prfProfileIdTv.setText("PROFILE ID: " + userProfileDto.getUserProfileId());
        prfNameTv.setText(ProfileUtil.getFullName(userProfileDto));
        // Only ever switches the label to "remove"; nothing here sets it back.
        if (new ShortlistService().existsShortlist(userProfileDto.getUserProfileId()) || getArgProfileType() == Origin.SHORTLIST_BY_ME)
            prfAddFriendBtn.setText(R.string.btn_remove_shortlist);
        // A like already recorded locally leaves the button disabled, matching the state after a
        // successful tap.
        if (new ShortlistService().existsLike(userProfileDto.getUserProfileId()))
            disableLikeButton();
        prfAgeTv.setText("" + userProfileDto.getAge());
        // getGender must be non-null, since switching on a null enum throws NullPointerException;
        // any other constant leaves the text unchanged.
        switch (userProfileDto.getGender()) {
            case F: prfGenderTv.setText("Female"); break;
            case M: prfGenderTv.setText("Male"); break;
            case T: prfGenderTv.setText("Transgender"); break;
        }
        // Each of city, state and country must be a non-null MasterDataDto; an entry with a null
        // name shows as blank.
        load(prfCityTv, userProfileDto.getCity(), "");
        load(prfStateTv, userProfileDto.getState(), "");
        load(prfCountryTv, userProfileDto.getCountry(), "");
        likeCount.setText(Primitive.value(userProfileDto.getLikeCount()) + " Likes");

        // Counts under 5 read as no reports. For example, 3 shows "No one reported this profile as
        // spam", while 7 shows "7 users reported this profile as spam".
        if(Primitive.value(userProfileDto.getSpamCount()) < 5L) {
            spamCount.setText("No one reported this profile as spam");
        } else {
            spamCount.setText(userProfileDto.getSpamCount() + " users reported this profile as spam");
        }

        // Shows either the chat button or the no-chat note, never both, depending on the
        // chat-enabled flag.
        if (Check.isTrue(userProfileDto.getIsChatEnabled())) {
            prfChatBtn.setVisibility(Button.VISIBLE);
            prfNoChatTv.setVisibility(TextView.GONE);
        } else {
            prfChatBtn.setVisibility(Button.GONE);
            prfNoChatTv.setVisibility(TextView.VISIBLE);
        }
        // Loads the thumbnail here; the larger profile picture URL is used only when the image is
        // tapped.
        ImageHelper.loadImage(prfImageImg, userProfileDto.getThumbnailUrl());
        sendGlimpseToServer();
    }

    /**
     * elseValue replaces a null name; dto itself must not be null, or getName throws.
     */
    private void load(TextView tv, MasterDataDto dto, String elseValue) {
        if (dto.getName() == null) tv.setText(elseValue);
        else tv.setText(dto.getName());
    }

    /**
     * Swaps to the shadowed icon so the disabled state is visible; enableLikeButton restores the
     * normal icon.
     */
    private void disableLikeButton() {
        prfLikeBtn.setEnabled(false);
        prfLikeBtn.setImageResource(R.drawable.thumbsup_shadow);
    }

    private void enableLikeButton() {
        prfLikeBtn.setEnabled(true);
        prfLikeBtn.setImageResource(R.drawable.thumbsup);
    }

    private UserProposalDto userProposalDto = null;

    /**
     * The flag is set before the request, so a failed post is not retried on a later refresh.
     * Errors are ignored because the glimpse is a background record the viewer never sees.
     */
    private void sendGlimpseToServer() {
        if (!isGlimpseSent) {
            isGlimpseSent = true;

            ShortlistDto shortlistDto = new ShortlistDto();
            shortlistDto.setUserProfileFrom(AuthHelper.getLoggedInUserIdAsLong(getActivity()));
            shortlistDto.setUserProfileTo(userProfileDto.getUserProfileId());
            shortlistDto.setShortlistType(ShortlistType.GLIMPSE);

            // Skips recording a glimpse when the viewer opens their own profile.
            if (shortlistDto.getUserProfileFrom() != shortlistDto.getUserProfileTo()) {
                Api.build(ShortlistApi.class).createShortlist(shortlistDto).enqueue(new ApiCallback<ResponseBody>(getActivity()).ignoreError());
            }
        }
    }
}
