/*
 * Reads the chat rows from the local store each time the view is built and binds them through a
 * recycling BaseAdapter. The fragment and the adapter hold the same list instance, so a clicked
 * position matches the row that was drawn. Each row's picture is loaded from a URL formatted with
 * the user profile id. A click replaces this fragment with the conversation for that id.
 */
package com.zenvodor.timepasschat.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvodor.commons.ui.FragmentUtil;
import com.zenvodor.timepasschat.R;
import com.zenvodor.timepasschat.api.ApiUrl;
import com.zenvodor.timepasschat.db.ds.ChatMasterDs;
import com.zenvodor.timepasschat.dto.ChatViewDto;
import com.zenvodor.timepasschat.helper.ImageHelper;

import java.util.List;

/**
 * Lists the local chats, most recent first, each with its unread count. The list is read again on
 * each view creation, so coming back from a conversation shows the counts it changed. Tapping a
 * chat opens that conversation.
 */
public class ChatUserListFragment extends ListFragment {

    /**
     * Rebuilt in every onViewCreated, so it always matches the current chatViewList.
     */
    private ChatUserListAdaptor adapter;
    /**
     * The same list object is given to the adapter; the click handler indexes it directly.
     */
    private List<ChatViewDto> chatViewList;

    public static ChatUserListFragment getInstance() {
        return new ChatUserListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The superclass view is discarded and this layout is used instead. As with any
        // ListFragment custom layout, it must contain a ListView with the id android.R.id.list, or
        // getListView fails.
        return inflater.inflate(R.layout.lyt_frg_chat_user_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The read is synchronous and runs while the view is being built.
        chatViewList = new ChatMasterDs().getAllWithUnreadCount();
        adapter = new ChatUserListAdaptor(getActivity(), chatViewList);
        setListAdapter(adapter);

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header rows, so position indexes chatViewList exactly as the
                // adapter drew it.
                ChatViewDto chatViewDto = chatViewList.get(position);
                FragmentUtil.replaceFragment(ChatUserListFragment.this, ChatMessageListFragment.getInstance(chatViewDto.getUserProfileId()));
            }
        });
    }

    /**
     * Caches a row's three views in the row's tag, so findViewById runs once per inflated row and
     * not on every bind.
     */
    private static class ViewHolder {
        ImageView chatUserProfilePic;
        TextView chatUserName;
        TextView chatUserUnreadCount;
    }

    public class ChatUserListAdaptor extends BaseAdapter {
        private Context context;
        private List<ChatViewDto> chatViewList;

        public ChatUserListAdaptor(Context context, List<ChatViewDto> chatViewList) {
            this.context = context;
            this.chatViewList = chatViewList;
        }

        @Override
        public int getCount() {
            return chatViewList.size();
        }

        @Override
        public Object getItem(int position) {
            return chatViewList.get(position);
        }

        /**
         * The item id is the user profile id, so two rows for the same user would report the same
         * id.
         */
        @Override
        public long getItemId(int position) {
            return chatViewList.get(position).getUserProfileId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChatViewDto chatViewDto = (ChatViewDto) getItem(position);
            ViewHolder holder;

            // A null convertView means a new row: inflate it and store the holder in its tag.
            // Otherwise the recycled row already carries its holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.lyt_lst_chat_user_list_item, parent, false);
                holder.chatUserProfilePic = (ImageView) convertView.findViewById(R.id.chatUserProfilePic);
                holder.chatUserName = (TextView) convertView.findViewById(R.id.chatUserName);
                holder.chatUserUnreadCount = (TextView) convertView.findViewById(R.id.chatUserUnreadCount);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The URL template is a format string that takes the id.
            String profilePicUrl = String.format(ApiUrl.Profile.URL_READ_PHOTO_BY_USER_PROFILE_ID, chatViewDto.getUserProfileId());
            // The image is requested on every bind, recycled rows included, with the URL of the
            // row's current chat.
            ImageHelper.loadImageForChatUserList(holder.chatUserProfilePic, profilePicUrl);

            holder.chatUserName.setText(chatViewDto.getName());
            // Both branches set the visibility, because a recycled row keeps whatever it showed
            // before.
            if (chatViewDto.getUnreadCount() > 0) {
                // For example, an unread count of 3 shows "3". The count is converted to a String,
                // because setText(int) would be read as a resource id.
                holder.chatUserUnreadCount.setText(String.valueOf(chatViewDto.getUnreadCount()));
                holder.chatUserUnreadCount.setVisibility(View.VISIBLE);
            } else {
                holder.chatUserUnreadCount.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
