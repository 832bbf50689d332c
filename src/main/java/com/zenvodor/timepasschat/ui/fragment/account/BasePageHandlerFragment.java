/*
 * Provides the base for the account pager pages: it supplies the profile they edit and the buttons
 * that move between them. The profile comes from the "userProfile" argument or from a network
 * fetch for the logged-in user, and only then does the onViewCreatedInternal hook run. A button
 * click calls validate, then updateUserProfile, then sends the whole profile to the update API.
 * After a success response it stores the profile locally and moves the ViewPager, or pops the
 * parent fragment on the last page.
 */
package com.zenvodor.timepasschat.ui.fragment.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.zenvodor.commons.ui.FragmentUtil;
import com.zenvodor.timepasschat.R;
import com.zenvodor.timepasschat.api.Api;
import com.zenvodor.timepasschat.api.ApiCallback;
import com.zenvodor.timepasschat.api.ApiResponse;
import com.zenvodor.timepasschat.api.client.AccountApi;
import com.zenvodor.timepasschat.dto.UserProfileDto;
import com.zenvodor.timepasschat.helper.AuthHelper;
import com.zenvodor.timepasschat.ui.fragment.AccountFragment;
import com.zenvodor.timepasschat.util.Pref;

import okhttp3.ResponseBody;

public abstract class BasePageHandlerFragment extends Fragment {

    /**
     * This field is static, so every page instance reads and edits the same object, and each
     * argument or fetch replaces it for all of them.
     */
    protected static UserProfileDto userProfileDto;
    /**
     * The page number is 1-based, as the position arithmetic in onSuccess shows. It must be set
     * before setPrevNextListeners runs, because the listeners capture it when they are built.
     */
    private int pageNumber;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The "userProfile" argument is used when it is present. Otherwise the profile is fetched
        // for the logged-in user, and onViewCreatedInternal runs only after that response arrives,
        // if this view still stands.
        if (getArguments() == null || getArguments().getSerializable("userProfile") == null) {
            Long userId = AuthHelper.getLoggedInUserIdAsLong(getActivity());
            Api.build(AccountApi.class).getAccount(userId).enqueue(new ApiCallback<UserProfileDto>(getActivity()) {
                @Override
                public void onSuccess(ApiResponse<UserProfileDto> response) {
                    userProfileDto = response.retrofitResponse().body();
                    // A view destroyed meanwhile (page left, screen rotated) is not filled; a
                    // page created again fetches for itself.
                    if (getView() == view) {
                        BasePageHandlerFragment.this.onViewCreatedInternal(view, savedInstanceState);
                    }
                }

            }.showProgress());
        }else{
            userProfileDto = (UserProfileDto) getArguments().getSerializable("userProfile");
            onViewCreatedInternal(view, savedInstanceState);

        }
    }

    protected void onViewCreatedInternal(View view, Bundle savedInstanceState) {
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    /**
     * Passing View.NO_ID for either id skips that button. Nothing is wired if the view is gone.
     */
    protected void setPrevNextListeners(int prevId, int nextId) {
        View view = getView();
        if (view != null) {
            if(prevId != View.NO_ID) {
                Button previousButton = (Button) view.findViewById(prevId);
                previousButton.setOnClickListener(new TraverseButtonListener<>(getPageNumber(), TraverseButtonType.PREVIOUS));
            }
            if(nextId != View.NO_ID){
                Button nextButton = (Button) view.findViewById(nextId);
                // Only the page whose number equals TOTAL_PAGES gets FINISH; any other page moves
                // forward.
                TraverseButtonType type = (getPageNumber() != AccountFragment.TOTAL_PAGES)
                        ? TraverseButtonType.NEXT : TraverseButtonType.FINISH;
                nextButton.setOnClickListener(new TraverseButtonListener<>(getPageNumber(), type));
            }
        }
    }


    protected enum TraverseButtonType {
        PREVIOUS,
        NEXT,
        FINISH
    }

    /**
     * T only types the response passed to onSuccess, and the page number and button type are fixed
     * when the listener is built.
     */
    protected class TraverseButtonListener<T> implements View.OnClickListener {

        private final int currentPage;
        private final TraverseButtonType traverseButtonType;

        TraverseButtonListener(int currentPage, TraverseButtonType traverseButtonType) {
            this.currentPage = currentPage;
            this.traverseButtonType = traverseButtonType;
        }

        @Override
        public void onClick(View v) {
            // Validation comes first so invalid input is neither copied into the profile nor sent,
            // and the copy runs before callApi so the request carries the page's edits.
            boolean isValid = validate();
            if (isValid) {
                updateUserProfile();
                callApi();
            }
        }

        public void callApi() {
            Api.build(AccountApi.class).update(userProfileDto)
                    .enqueue(new ApiCallback<ResponseBody>(BasePageHandlerFragment.this.getActivity()) {
                        @Override
                        public void onSuccess(ApiResponse response) {
                            // Only after the server accepts the update is the profile saved to
                            // preferences and its username kept as the last login username;
                            // navigation follows.
                            Pref.saveUserProfile(BasePageHandlerFragment.this.getActivity(), userProfileDto);
                            Pref.put(BasePageHandlerFragment.this.getActivity(), Pref.Key.LAST_LOGIN_USERNAME.name(), userProfileDto.getUsername());
                            TraverseButtonListener.this.onSuccess(response);
                        }
                    }.showProgress());
        }

        public void onSuccess(ApiResponse<T> response) {
            ViewPager viewPager = getActivity().findViewById(R.id.pager);
            // The ViewPager position is 0-based, so page 2 maps to 1; NEXT then selects 2, which
            // is page 3, and PREVIOUS selects 0, which is page 1.
            int position = (currentPage - 1);
            switch (traverseButtonType) {
                case PREVIOUS:
                    viewPager.setCurrentItem(--position);
                    break;
                case NEXT:
                    viewPager.setCurrentItem(++position);
                    break;
                // FINISH leaves the pager by popping the parent fragment's back stack.
                default:
                    FragmentUtil.popBackStackImmediate(getParentFragment());
            }
        }

    }

    /**
     * Return true to let the click save and navigate; a false result stops it before anything is
     * copied or sent.
     */
    public abstract boolean validate();

    /**
     * Copy the page's view values into the shared userProfileDto, which is sent right after this
     * returns.
     */
    public abstract void updateUserProfile();

}
