package com.zenvodor.timepasschat.ui.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zenvodor.commons.ui.FragmentUtil;
import com.zenvodor.timepasschat.R;
import com.zenvodor.timepasschat.api.ApiUrl;
import com.zenvodor.timepasschat.db.ds.InboxDs;
import com.zenvodor.timepasschat.db.model.Inbox;
import com.zenvodor.timepasschat.service.InboxService;

import java.util.List;

/**
 * Shows the inbox entries from InboxService.readAll as a list. Tapping a row marks that entry read
 * through InboxService and opens ProfileFragment for the entry's user profile id, with
 * Origin.DEEP_LINK. Each row's delete icon removes its entry through InboxDs and from the list
 * shown. The fragment and its adapter hold the same List object, so a deletion made through the
 * adapter keeps the positions used by the row click handler in step.
 */
public class InboxFragment extends ListFragment {

    private InboxListAdaptor adapter;
    /**
     * The same List instance that is passed to the adapter. Removals made in DeleteClickListener
     * show up here too.
     */
    private List<Inbox> inboxList;

    public static InboxFragment getInstance() {
        return new InboxFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.lyt_frg_inbox, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loaded once each time the view is created. Returning to this fragment rebuilds the view
        // and reloads the list.
        inboxList = new InboxService().readAll();
        adapter = new InboxListAdaptor(getActivity(), inboxList);
        setListAdapter(adapter);

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the shared list, so it matches the row the adapter drew at that
                // position.
                Inbox inbox = inboxList.get(position);
                new InboxService().markAsRead(inbox);
                long userProfileId = inbox.getUserProfileId();
                FragmentUtil.replaceFragment(InboxFragment.this, ProfileFragment.getInstance(ProfileFragment.Origin.DEEP_LINK, userProfileId));
            }
        });
    }

    /**
     * Caches each row's child views in the row's tag, so findViewById runs only when a row is
     * inflated, not each time it is rebound.
     */
    private static class ViewHolder {
        ImageView profilePic;
        TextView message;
        ImageView delete;
    }

    public class InboxListAdaptor extends BaseAdapter {
        private Context context;
        private List<Inbox> inboxList;

        public InboxListAdaptor(Context context, List<Inbox> inboxList) {
            this.context = context;
            this.inboxList = inboxList;
        }

        @Override
        public int getCount() {
            return inboxList.size();
        }

        @Override
        public Object getItem(int position) {
            return inboxList.get(position);
        }

        /**
         * One listener serves every row. It finds its entry from the delete icon's tag, set on
         * each bind, and never from a position.
         */
        private final View.OnClickListener DELETE_CLICK_LISTENER = new DeleteClickListener(this);

        @Override
        public long getItemId(int position) {
            // The id is the sender's user profile id, so rows from the same profile share an id.
            return inboxList.get(position).getUserProfileId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Inbox inbox = (Inbox) getItem(position);
            ViewHolder holder;

            // A recycled row keeps its holder and its delete listener; only the data binding below
            // is redone.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.lyt_lst_inbox_list_item, parent, false);
                holder.profilePic = (ImageView) convertView.findViewById(R.id.inboxProfilePic);
                holder.message = (TextView) convertView.findViewById(R.id.inboxMessage);
                holder.delete = (ImageView) convertView.findViewById(R.id.inboxDelete);
                holder.delete.setOnClickListener(DELETE_CLICK_LISTENER);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The photo URL is ApiUrl's template filled in with the entry's user profile id.
            String profilePicUrl = String.format(ApiUrl.Profile.URL_READ_PHOTO_BY_USER_PROFILE_ID, inbox.getUserProfileId());
            // The launcher icon is shown while loading and on failure. fit() scales the image to
            // the ImageView's measured size.
            Picasso.with(holder.profilePic.getContext())
                    .load(profilePicUrl)
                    .fit()
                    .centerInside()
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(holder.profilePic);

            holder.message.setText(inbox.getMessage());
            // Both branches set the typeface because a recycled row would otherwise keep the bold
            // style of the unread entry it showed before.
            if (inbox.isRead()) {
                holder.message.setTypeface(null, Typeface.NORMAL);
            } else {
                holder.message.setTypeface(null, Typeface.BOLD);
            }
            // The tag is reset on every bind, so a recycled delete icon always points at the entry
            // currently shown in its row.
            holder.delete.setTag(inbox);

            return convertView;
        }
    }


    /**
     * A static class that holds the adapter explicitly. Because it is nested in the same outer
     * class, it can reach the adapter's private inboxList.
     */
    private static class DeleteClickListener implements View.OnClickListener {
        private InboxListAdaptor adaptor;

        public DeleteClickListener(InboxListAdaptor adaptor) {
            this.adaptor  = adaptor;
        }

        @Override
        public void onClick(View v) {
            Inbox inbox = (Inbox) v.getTag();
            new InboxDs().delete(inbox);
            // Deletes from the store first, then removes the same tagged object from the shared
            // list. notifyDataSetChanged makes the ListView redraw without the row.
            adaptor.inboxList.remove(inbox);
            adaptor.notifyDataSetChanged();
        }
    }
}
