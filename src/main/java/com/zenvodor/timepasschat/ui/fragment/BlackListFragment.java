/*
 * Lists the users blocked on this device, read from UserBlackListDs when the view is created, and
 * lets each row unblock its user. BlackListAdaptor binds each BlockedUser to a recycled row with a
 * photo, a name and an unblock button, and stores the user on the button's tag. One shared
 * UnblockClickListener reads that tag, removes the user from the data store and from the adapter's
 * list, then refreshes the list.
 */
package com.zenvodor.timepasschat.ui.fragment;

import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zenvodor.timepasschat.R;
import com.zenvodor.timepasschat.api.ApiUrl;
import com.zenvodor.timepasschat.db.ds.UserBlackListDs;
import com.zenvodor.timepasschat.db.model.BlockedUser;

import java.util.List;

public class BlackListFragment extends ListFragment {
    private BlackListAdaptor adapter;
    private List<BlockedUser> blockedUserList;

    public static BlackListFragment getInstance() {
        return new BlackListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // getListView later relies on this inflated layout holding the list view that ListFragment
        // looks for.
        return inflater.inflate(R.layout.lyt_frg_blacklist, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read again on each view creation, so returning to the screen shows the current blocked
        // users.
        blockedUserList = new UserBlackListDs().getAllBlocked();
        adapter = new BlackListAdaptor(getActivity(), blockedUserList);
        setListAdapter(adapter);

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     * Caches a row's child views in the row's tag so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        ImageView blockedUserProfilePic;
        TextView blockedUser;
        Button unblockUser;
    }

    private static class UnblockClickListener implements View.OnClickListener {
        private BlackListAdaptor adaptor;

        public UnblockClickListener(BlackListAdaptor adaptor) {
            this.adaptor = adaptor;
        }

        @Override
        public void onClick(View v) {
            // The tag is the BlockedUser set during the last bind of this row, which is why
            // getView resets it on every call.
            final BlockedUser blockedUser = (BlockedUser) v.getTag();
            new UserBlackListDs().unblockUser(blockedUser.getUserProfileId());
            // The adapter's list is the same object the fragment holds, so this removal is seen by
            // both.
            adaptor.blockedUserList.remove(blockedUser);
            adaptor.notifyDataSetChanged();
        }
    }

    public class BlackListAdaptor extends BaseAdapter {
        private Context context;
        private List<BlockedUser> blockedUserList;
        /**
         * One listener serves every row; it finds the row's user through the button's tag instead
         * of capturing it per row.
         */
        private final View.OnClickListener DELETE_CLICK_LISTENER = new UnblockClickListener(this);

        public BlackListAdaptor(Context context, List<BlockedUser> blockedUserList) {
            this.context = context;
            this.blockedUserList = blockedUserList;
        }

        public int getCount() {
            return blockedUserList.size();
        }

        public Object getItem(int i) {
            return blockedUserList.get(i);
        }

        /**
         * The profile id serves as the row id.
         */
        public long getItemId(int i) {
            return blockedUserList.get(i).getUserProfileId();
        }

        public View getView(int position, View view, ViewGroup viewgroup) {
            final BlockedUser blockedUser = (BlockedUser) getItem(position);
            ViewHolder holder;

            // Only a new row is inflated and given the listener; a recycled row reuses its holder
            // and listener.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.lyt_lst_blacklist_item, viewgroup, false);
                holder.blockedUserProfilePic = (ImageView) view.findViewById(R.id.blockedUserProfilePic);
                holder.blockedUser = (TextView) view.findViewById(R.id.blockedUser);
                holder.unblockUser = (Button) view.findViewById(R.id.unblockUser);
                holder.unblockUser.setOnClickListener(DELETE_CLICK_LISTENER);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The photo URL is the profile-photo template filled with the user's id, and the
            // launcher icon is shown while loading and on failure.
            String profilePicUrl = String.format(ApiUrl.Profile.URL_READ_PHOTO_BY_USER_PROFILE_ID, blockedUser.getUserProfileId());
            Picasso.with(holder.blockedUserProfilePic.getContext())
                    .load(profilePicUrl)
                    .fit()
                    .centerInside()
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(holder.blockedUserProfilePic);

            // With no name, for example for id 42, the row reads "User Profie - 42".
            if (TextUtils.isEmpty(blockedUser.getName())) {
                holder.blockedUser.setText("User Profie - " + blockedUser.getUserProfileId());
            } else {
                holder.blockedUser.setText(blockedUser.getName());
            }
            holder.unblockUser.setTag(blockedUser);

            return view;
        }
    }
}
