/*
 * Shows a paged list of user profiles, either search results or one of four shortlist/glimpse
 * views, chosen by the profile type stored in the fragment arguments. A scroll listener asks for
 * the next page when the end of the list is visible. loadProfileList builds the matching API call
 * and appends each returned page to both the adapter and userProfileDtoList, so the loaded rows
 * can be put back when the view is recreated. page and loadingMore are shared between the scroll
 * listener and the callback. page holds the next page to fetch and is pushed to Integer.MAX_VALUE
 * once a page comes back empty. Tapping a row opens a ProfileFragment for that profile.
 */
package com.zenvodor.timepasschat.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvodor.commons.ui.FragmentUtil;
import com.zenvodor.timepasschat.R;
import com.zenvodor.timepasschat.api.Api;
import com.zenvodor.timepasschat.api.ApiCallback;
import com.zenvodor.timepasschat.api.ApiResponse;
import com.zenvodor.timepasschat.api.client.ProfileApi;
import com.zenvodor.timepasschat.api.client.ShortlistApi;
import com.zenvodor.timepasschat.dto.ReadShortlistRequest;
import com.zenvodor.timepasschat.dto.SearchDto;
import com.zenvodor.timepasschat.dto.UserProfileDto;
import com.zenvodor.timepasschat.enums.ShortlistType;
import com.zenvodor.timepasschat.helper.AuthHelper;
import com.zenvodor.timepasschat.helper.ImageHelper;
import com.zenvodor.timepasschat.util.ProfileUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class ProfileListFragment extends ListFragment {

    private static final String ARG_PROFILE_TYPE = "profileType";
    private static final String ARG_SEARCH_DTO = "search_dto";
    /**
     * When set, this fragment is the one replaced on row click instead of this list fragment
     * itself.
     */
    public Fragment root;
    private TextView prfListTitleTv;
    private TextView empty;
    /**
     * Next page number to request, starting at 1; Integer.MAX_VALUE marks that no more pages
     * exist.
     */
    private int page = 1;
    /**
     * Lives on the fragment instance rather than in the adapter, so it outlasts the view and
     * refills the new adapter in onViewCreated.
     */
    private List<UserProfileDto> userProfileDtoList = new ArrayList<>();
    /**
     * True while a page request is pending, so scroll events do not start a second request for the
     * same page.
     */
    private boolean loadingMore;

    public static ProfileListFragment getInstance(SearchDto searchDto) {
        Bundle args = new Bundle();
        // The type is stored by ordinal and read back through ProfileType.values(), so both sides
        // depend on the enum's declaration order.
        args.putInt(ARG_PROFILE_TYPE, ProfileType.SEARCH.ordinal());
        args.putSerializable(ARG_SEARCH_DTO, searchDto);

        ProfileListFragment fragment = new ProfileListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used for the four non-search types; no SearchDto is stored, so getSearchDto returns null for
     * these.
     */
    public static ProfileListFragment getInstance(ProfileType profileType) {
        Bundle args = new Bundle();
        args.putInt(ARG_PROFILE_TYPE, profileType.ordinal());

        ProfileListFragment fragment = new ProfileListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private ProfileType getProfileType() {
        return ProfileType.values()[getArguments().getInt(ARG_PROFILE_TYPE)];
    }

    private SearchDto getSearchDto() {
        return (SearchDto) getArguments().getSerializable(ARG_SEARCH_DTO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // ListFragment needs a ListView with id android.R.id.list in this layout. It shows the
        // android.R.id.empty view while the adapter has no rows.
        return inflater.inflate(R.layout.lyt_frg_profile_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        prfListTitleTv = (TextView) view.findViewById(R.id.prfListTitleTv);
        empty = (TextView) view.findViewById(android.R.id.empty);
        setTitleAndEmptyText();

        // The adapter starts empty. Rows arrive only through addAll, from the restore step below
        // or from each loaded page.
        setListAdapter(new ArrayAdapter<UserProfileDto>(getActivity(), R.layout.lyt_lst_profile_list_item, new ArrayList<UserProfileDto>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final Context context = getActivity();
                UserProfileDto item = getItem(position);
                ViewHolder viewHolder;
                // A recycled row already carries its ViewHolder as a tag, so the findViewById
                // lookups run only when a row is first inflated.
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.lyt_lst_profile_list_item, parent, false);
                    viewHolder.profileImageView = (ImageView) convertView.findViewById(R.id.profileImageView);
                    viewHolder.prfItemDescription1Tv = (TextView) convertView.findViewById(R.id.prfItemDescription1Tv);
                    viewHolder.prfItemDescription2Tv = (TextView) convertView.findViewById(R.id.prfItemDescription2Tv);
                    viewHolder.prfItemDescription3Tv = (TextView) convertView.findViewById(R.id.prfItemDescription3Tv);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                viewHolder.prfItemDescription1Tv.setText(getItemDescription1(item));
                viewHolder.prfItemDescription2Tv.setText(getItemDescription2(item));
                viewHolder.prfItemDescription3Tv.setText(getItemDescription3(item));

                ImageHelper.loadImage(viewHolder.profileImageView, item.getThumbnailUrl());

                return convertView;
            }

            @NonNull
            private String getItemDescription1(UserProfileDto item) {
                return ProfileUtil.getFullName(item);
            }

            @NonNull
            private String getItemDescription2(UserProfileDto item) {
                StringBuilder itemTitle = new StringBuilder();
                if (item.getAge() != null) {
                    itemTitle.append(item.getAge());
                    itemTitle.append(" Yrs");
                }
                return itemTitle.toString();
            }

            @NonNull
            private String getItemDescription3(UserProfileDto item) {
                // Joins the three place names with " || ", for example "India || Kerala || Kochi".
                return item.getCountry().getName() + " || " + item.getState().getName() + " || " + item.getCity().getName();
            }

        });

        final ListView listView = getListView();

        // Restore profiles already loaded before the view was recreated
        if (!userProfileDtoList.isEmpty()) {
            ((ArrayAdapter<UserProfileDto>) listView.getAdapter()).addAll(userProfileDtoList);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the list type to an origin by constant name. ProfileFragment.Origin must
                // have a constant with each ProfileType name, or valueOf throws
                // IllegalArgumentException.
                Fragment nextFragment = ProfileFragment.getInstance(ProfileFragment.Origin.valueOf(getProfileType().name()), (UserProfileDto) parent.getAdapter().getItem(position));
                if (root != null) {
                    FragmentUtil.replaceFragment(root, nextFragment);
                } else {
                    FragmentUtil.replaceFragment(ProfileListFragment.this, nextFragment);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page once the end of the list is visible
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // Also fires on the first layout: an empty list gives 0 + 0 == 0, which loads page
                // 1. With 10 first visible, 5 visible and 15 total, 15 == 15 triggers the next
                // page.
                if (lastInScreen == totalItemCount && !loadingMore) {
                    loadingMore = true;
                    loadProfileList(listView);
                }
            }
        });
    }

    /**
     * Returns without a request once page is Integer.MAX_VALUE, which ends paging after an empty
     * page.
     */
    private void loadProfileList(final ListView listView) {
        if (page < Integer.MAX_VALUE) {
            // Only the shortlist branch uses this id; the search call sends the stored SearchDto
            // instead.
            long userProfileId = AuthHelper.getLoggedInUserIdAsLong(getActivity());
            Call<List<UserProfileDto>> profileListCall = null;
            switch (getProfileType()) {
                case SEARCH:
                    profileListCall = Api.build(ProfileApi.class).search(page, getSearchDto());
                    break;
                case SHORTLIST_BY_ME:
                case SHORTLIST_TO_ME:
                case GLIMPSE_BY_ME:
                case GLIMPSE_TO_ME:
                    ReadShortlistRequest readShortlistRequest = new ReadShortlistRequest();
                    readShortlistRequest.setUserProfileId(userProfileId);

                    // The word before the suffix picks the list kind: SHORTLIST_* gives SHORTLIST
                    // and GLIMPSE_* gives GLIMPSE.
                    if (getProfileType() == ProfileType.SHORTLIST_BY_ME || getProfileType() == ProfileType.SHORTLIST_TO_ME) {
                        readShortlistRequest.setShortlistType(ShortlistType.SHORTLIST);
                    } else if (getProfileType() == ProfileType.GLIMPSE_BY_ME || getProfileType() == ProfileType.GLIMPSE_TO_ME) {
                        readShortlistRequest.setShortlistType(ShortlistType.GLIMPSE);
                    }

                    // The suffix picks direction. *_BY_ME gives BY and *_TO_ME gives TO. For
                    // example, GLIMPSE_TO_ME becomes a GLIMPSE request of type TO.
                    if (getProfileType() == ProfileType.SHORTLIST_BY_ME || getProfileType() == ProfileType.GLIMPSE_BY_ME) {
                        readShortlistRequest.setType(ReadShortlistRequest.Type.BY);
                    } else if (getProfileType() == ProfileType.SHORTLIST_TO_ME || getProfileType() == ProfileType.GLIMPSE_TO_ME) {
                        readShortlistRequest.setType(ReadShortlistRequest.Type.TO);
                    }

                    profileListCall = Api.build(ShortlistApi.class).readShortlist(page, readShortlistRequest);
                    break;
            }
            // Every case of the switch assigns profileListCall, so it is non-null here.
            profileListCall.enqueue(new ApiCallback<List<UserProfileDto>>(getActivity()) {
                @Override
                public void onComplete(ApiResponse<List<UserProfileDto>> response) {
                    // onComplete clears the flag, so after a success or a failure the next scroll
                    // to the bottom can try again.
                    super.onComplete(response);
                    ProfileListFragment.this.loadingMore = false;
                }

                @Override
                public void onSuccess(ApiResponse<List<UserProfileDto>> response) {
                    // The ListView is captured when the scroll listener is set up, so the page
                    // goes to the adapter that list currently holds.
                    ArrayAdapter<UserProfileDto> adapter = (ArrayAdapter) listView.getAdapter();
                    List<UserProfileDto> profileList = response.retrofitResponse().body();
                    if (profileList == null || profileList.isEmpty()) {
                        // No more pages to load
                        ProfileListFragment.this.page = Integer.MAX_VALUE;
                    } else {
                        adapter.addAll(profileList);
                        userProfileDtoList.addAll(profileList);
                        // page only advances after a non-empty page, so a failed request is
                        // retried with the same number.
                        ProfileListFragment.this.page++;
                    }
                }
            }.showProgress());
        }
    }

    private void setTitleAndEmptyText() {
        // Defaults used when no case below changes them. A SEARCH with an unlisted search type
        // keeps empty_no_search_profiles.
        int titleResourceId = R.string.empty;
        int emptyResourceId = R.string.empty_no_search_profiles;
        switch (getProfileType()) {
            case SEARCH:
                titleResourceId = R.string.header_search;
                // A search without a search type gets the generic "no profiles" text.
                if (getSearchDto().getSearchType() == null) {
                    emptyResourceId = R.string.empty_no_search_profiles;
                } else {
                    switch (getSearchDto().getSearchType()) {
                        case BY_COUNTRY:
                        case BY_STATE:
                        case BY_CITY:
                        case BY_ONLINE:
                        case CUSTOM:
                            emptyResourceId = R.string.empty_no_search_profiles_predefined;
                            prfListTitleTv.setText(titleResourceId);
                            empty.setText(emptyResourceId);
                            // These cases set both texts and return at once, skipping the shared
                            // setters at the end of the method.
                            return;
                        case BY_ID:
                            emptyResourceId = R.string.empty_search_profile_id_not_matching;
                            prfListTitleTv.setText(titleResourceId);
                            empty.setText(emptyResourceId);
                            return;
                    }
                }
                break;
            case SHORTLIST_BY_ME:
                titleResourceId = R.string.header_shortlist_by_me;
                emptyResourceId = R.string.empty_no_shortlist_by_me;
                break;
            case SHORTLIST_TO_ME:
                titleResourceId = R.string.header_shortlist_to_me;
                emptyResourceId = R.string.empty_no_shortlist_to_me;
                break;
            case GLIMPSE_BY_ME:
                titleResourceId = R.string.header_glimpse_by_me;
                emptyResourceId = R.string.empty_no_glimpse_by_me;
                break;
            case GLIMPSE_TO_ME:
                titleResourceId = R.string.header_glimpse_to_me;
                emptyResourceId = R.string.empty_no_glimpse_to_me;
                break;
        }
        prfListTitleTv.setText(titleResourceId);
        empty.setText(emptyResourceId);

    }

    public enum ProfileType {
        SEARCH,
        SHORTLIST_BY_ME,
        SHORTLIST_TO_ME,
        GLIMPSE_BY_ME,
        GLIMPSE_TO_ME
    }

    /**
     * Caches the four row views in the row's tag so getView can reuse them.
     */
    private static class ViewHolder {
        ImageView profileImageView;
        TextView prfItemDescription1Tv;
        TextView prfItemDescription2Tv;
        TextView prfItemDescription3Tv;
    }
}
