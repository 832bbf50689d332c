/*
 * Shows one conversation with another user: it loads the stored messages for that chat into a
 * list, shows a footer based on whether the user is blocked, and lets the user send text or a
 * picked image. getInstance puts the other user's profile id into the arguments, and every later
 * step reads it from there. onViewCreated finds or inserts the ChatMaster, loads its messages and
 * wires the listeners. A send adds the row to the list at once, then an API callback writes the
 * sent time or failure status to both the database and that same in-memory object before
 * redrawing. Incoming messages and status changes arrive as local broadcasts, but only between
 * onResume and onPause. The fragment and its adapter share one list object, so changing it and
 * calling notifyDataSetChanged is how the screen stays current.
 */
package com.zenvodor.timepasschat.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvodor.commons.io.StorageUtil;
import com.zenvodor.commons.time.DateUtil;
import com.zenvodor.commons.ui.FragmentUtil;
import com.zenvodor.commons.util.DialogUtil;
import com.zenvodor.timepasschat.R;
import com.zenvodor.timepasschat.api.Api;
import com.zenvodor.timepasschat.api.ApiCallback;
import com.zenvodor.timepasschat.api.ApiResponse;
import com.zenvodor.timepasschat.api.client.GcmApi;
import com.zenvodor.timepasschat.db.ds.ChatMessageDs;
import com.zenvodor.timepasschat.db.model.ChatMaster;
import com.zenvodor.timepasschat.db.model.ChatMessage;
import com.zenvodor.timepasschat.dto.ChatDto;
import com.zenvodor.timepasschat.dto.ChatResponseDto;
import com.zenvodor.timepasschat.dto.ChatStatusDto;
import com.zenvodor.timepasschat.enums.BlackListStatus;
import com.zenvodor.timepasschat.enums.ChatMessageFlow;
import com.zenvodor.timepasschat.enums.ChatMessageType;
import com.zenvodor.timepasschat.enums.ChatStatus;
import com.zenvodor.timepasschat.enums.GcmMessageType;
import com.zenvodor.timepasschat.gcm.MyFcmListenerService;
import com.zenvodor.timepasschat.helper.ImageHelper;
import com.zenvodor.timepasschat.service.ChatService;
import com.zenvodor.timepasschat.util.Pref;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * A ListFragment, so the list view comes from the inflated layout, and the list position doubles
 * as the index into chatMessageList.
 */
public class ChatMessageListFragment extends ListFragment {

    /**
     * Bundle key for the other user's profile id; getInstance writes it and getArgToUserProfileId
     * reads it.
     */
    private static final String ARG_TO_USER_PROFILE_ID = "toUserProfileId";
    /**
     * Request code for the image picker; onActivityResult acts only on this code.
     */
    private static final int PICK_IMAGE = 1;

    /**
     * Set in onViewCreated before loadMessages, which needs its id; the delete-all and send paths
     * also rely on it being set.
     */
    private ChatMaster chatMaster;
    /**
     * The same object the adapter holds, so add, remove and clear here change the rows once
     * notifyDataSetChanged runs; click and context-menu positions index straight into it.
     */
    private List<ChatMessage> chatMessageList;
    /**
     * Created in onViewCreated but registered only in onResume and unregistered in onPause, so
     * broadcasts that arrive while paused never reach this screen.
     */
    private BroadcastReceiver chatMessageBroadcastReceiver;
    private BroadcastReceiver chatStatusBroadcastReceiver;
    private EditText chatSendMessageTv;
    private TextView chatViewProfileTv;
    private TextView chatMoreMenuTv;
    private ChatMessageListAdaptor adapter;
    private LinearLayout chatRequestLayout;
    private TextView blockedUserInfoTv;
    private LinearLayout chatWriteLayout;
    private Button approveBtn;
    private Button blockBtn;
    private Button reportSpamBtn;

    /**
     * Factory that stores the profile id in the arguments; getArgToUserProfileId depends on the
     * fragment being built this way, because otherwise getArguments returns null.
     */
    public static ChatMessageListFragment getInstance(long toUserProfileId) {
        Bundle bundle = new Bundle();
        bundle.putLong(ARG_TO_USER_PROFILE_ID, toUserProfileId);
        ChatMessageListFragment messageFragment = new ChatMessageListFragment();
        messageFragment.setArguments(bundle);
        return messageFragment;
    }

    /**
     * Reads the id on every call rather than caching it, so it always matches the arguments
     * bundle.
     */
    public long getArgToUserProfileId() {
        return getArguments().getLong(ARG_TO_USER_PROFILE_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view is thrown away; a custom ListFragment layout must contain a ListView
        // with the id android.R.id.list for getListView and setListAdapter to work.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.lyt_frg_chat_message_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All view references are looked up once here and kept in fields for the layout-switch and
        // send methods.
        chatViewProfileTv = (TextView) view.findViewById(R.id.chatViewProfileTv);
        chatMoreMenuTv = (TextView) view.findViewById(R.id.chatMoreMenuTv);

        chatRequestLayout = (LinearLayout) view.findViewById(R.id.chatRequestLayout);
        approveBtn = (Button) view.findViewById(R.id.approveBtn);
        blockBtn = (Button) view.findViewById(R.id.blockBtn);
        reportSpamBtn = (Button) view.findViewById(R.id.reportSpamBtn);

        blockedUserInfoTv = (TextView) view.findViewById(R.id.blockedUserInfoTv);
        chatWriteLayout = (LinearLayout) view.findViewById(R.id.chatWriteLayout);
        chatSendMessageTv = (EditText) view.findViewById(R.id.chatSendMessageTv);

        chatViewProfileTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewProfile();
            }
        });

        chatMoreMenuTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a new popup on each tap; each known menu id runs its action and returns
                // true, and any other id returns false so the event is not consumed.
                PopupMenu popup = new PopupMenu(getActivity(), v);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.menu_share_photo) {
                            uploadPhoto();
                        } else if (item.getItemId() == R.id.menu_chat_view_profile) {
                            viewProfile();
                        } else if (item.getItemId() == R.id.menu_chat_delete_all_messages) {
                            deleteAllMessages();
                        } else if (item.getItemId() == R.id.menu_chat_block_user) {
                            blockUser();
                        } else if (item.getItemId() == R.id.menu_chat_unblock_user) {
                            unblockUser();
                        } else if (item.getItemId() == R.id.menu_report_sapm) {
                            reportSpam();
                        } else {
                            return false;
                        }
                        return true;
                    }
                });
                popup.inflate(R.menu.menu_chat);
                popup.show();
            }
        });

        // Must come before loadMessages, which reads chatMaster's id; find-or-insert ensures a
        // chat row exists even for a first conversation.
        chatMaster = new ChatService().findChatByProfileIdOrInsert(getActivity(), getArgToUserProfileId());
        loadMessages();

        // Show UI by Block status
        if (new ChatService().getBlackListStatus(getArgToUserProfileId()) == BlackListStatus.NONE) {
            showChatRequestLayout();
        } else if (new ChatService().getBlackListStatus(getArgToUserProfileId()) == BlackListStatus.BLOCKED) {
            showBlockedLayout();
        } else {
            showApprovedLayout();
        }

        // Button Actions
        approveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unblockUser();
            }
        });

        blockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blockUser();
            }
        });

        reportSpamBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportSpam();
            }
        });

        // The incoming message is read from the "chatMessage" serializable extra, appended to the
        // list and at once marked read, because this chat is on screen.
        chatMessageBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ChatMessage chatMessage = (ChatMessage) intent.getSerializableExtra("chatMessage");
                addInChatMessage(chatMessage);
            }
        };

        // Status broadcasts carry a ChatStatusDto under its class name as the key; updateStatus
        // matches its message ids against the rows by UUID.
        chatStatusBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ChatStatusDto chatStatusDto = (ChatStatusDto) intent.getSerializableExtra(ChatStatusDto.class.getName());
                updateStatus(chatStatusDto);
            }
        };

        // Returns true for every action, so the keyboard never handles one itself, even when
        // nothing was sent.
        chatSendMessageTv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Sends on the Done action, or on Enter only when the key goes down, so one
                // hardware key press does not send twice on key up.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    sendMessage();
                }
                return true;
            }
        });

        ImageButton chatSendBtn = (ImageButton) view.findViewById(R.id.chatSendBtn);
        chatSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        // Long-pressing a row opens the menu built in onCreateContextMenu, and
        // onContextItemSelected handles the choice.
        registerForContextMenu(getListView());
    }

    /**
     * Replaces both the list and the adapter with fresh data from the database for this chat, then
     * marks the chat's messages as read.
     */
    private void loadMessages() {
        chatMessageList = new ChatMessageDs().findByChatId(chatMaster.getId());
        adapter = new ChatMessageListAdaptor(getActivity(), chatMessageList);
        setListAdapter(adapter);
        new ChatService().markMessageAsRead(getActivity(), chatMaster);
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        super.onListItemClick(l, v, position, id);
        // A tap opens the same detail view as the context menu's info item.
        showMessageTimeDialog(position);
    }

    /**
     * Info messages ignore taps; image messages open a full image screen, passing the stored
     * message text, which holds the image URI; all other types show a dialog of sent, delivered
     * and read times.
     */
    private void showMessageTimeDialog(int position) {
        ChatMessage chatMessage = chatMessageList.get(position);
        if (ChatMessageType.isInfoMessage(chatMessage.getMessageType())) {
            // don't handle click for info messages
        } else if (chatMessage.getMessageType() == ChatMessageType.IMAGE) {
            FragmentUtil.replaceFragment(this, ProfileImageFragment.getInstance(chatMessage.getMessage()));
        } else {
            // show() is called before findViewById because the dialog's content view only exists
            // after it has been shown.
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                    .setView(R.layout.lyt_dlg_chat_message_time)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            TextView sentTv = (TextView) alertDialog.findViewById(R.id.sentTv);
            TextView deliveredTv = (TextView) alertDialog.findViewById(R.id.deliveredTv);
            TextView readTv = (TextView) alertDialog.findViewById(R.id.readTv);

            // A failed send has no sent time worth showing, so the text says it was not sent
            // instead of formatting the time.
            if (chatMessage.getStatus() == ChatStatus.SEND_FAILED) {
                sentTv.setText("Sent Time:\nNot sent");
            } else {
                sentTv.setText("Sent Time:\n" + DateUtil.ddMMMhhmm(chatMessage.getSentTime()));
            }

            // For outgoing user messages a null time or a time of 0 ms both count as not yet
            // happened and show a dash.
            if (chatMessage.getMessageFlow() == ChatMessageFlow.OUT && ChatMessageType.isUserMessage(chatMessage.getMessageType())) {
                if (chatMessage.getDeliveredTime() == null || chatMessage.getDeliveredTime().getTime() == 0) {
                    deliveredTv.setText("Delivered Time:\n -");
                } else {
                    deliveredTv.setText("Delivered Time:\n" + DateUtil.ddMMMhhmm(chatMessage.getDeliveredTime()));
                }
                if (chatMessage.getReadTime() == null || chatMessage.getReadTime().getTime() == 0) {
                    readTv.setText("Read Time:\n - ");
                } else {
                    readTv.setText("Read Time:\n" + DateUtil.ddMMMhhmm(chatMessage.getReadTime()));
                }
            } else if (chatMessage.getMessageFlow() == ChatMessageFlow.IN && ChatMessageType.isUserMessage(chatMessage.getMessageType())) {
                deliveredTv.setVisibility(View.GONE);
                readTv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The same long-press menu is used for every row, info messages included.
        getActivity().getMenuInflater().inflate(R.menu.menu_chat_longpress, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is used as the index into chatMessageList, which holds because the adapter
        // shows that list in order.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (item.getItemId() == R.id.menu_chat_delete_message) {
            // Removes the row from memory and passes the removed object to the database delete, so
            // the two stay in step.
            new ChatMessageDs().delete(chatMessageList.remove(info.position));
            adapter.notifyDataSetChanged();
        } else if (item.getItemId() == R.id.menu_chat_info) {
            showMessageTimeDialog(info.position);
        }
        // Returns true even for ids not handled above, so no other handler sees them.
        return true;
    }

    /**
     * Opens the system chooser for any image; the chosen URI comes back in onActivityResult under
     * PICK_IMAGE.
     */
    private void uploadPhoto() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed pick returns here, so data is only read after RESULT_OK.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case PICK_IMAGE:
                // The content URI string becomes the message text, so the list can load the image
                // from it; the same URI is then uploaded as the file part.
                Uri fileUri = data.getData();
                ChatMessage chatMessage = addOutChatMessage(fileUri.toString(), ChatMessageType.IMAGE);
                sendMessageToServer(chatMessage, fileUri);
                break;
        }
    }

    private void viewProfile() {
        // Replaces this fragment with the other user's profile, marked as opened from chat.
        FragmentUtil.replaceFragment(this, ProfileFragment.getInstance(ProfileFragment.Origin.CHAT, getArgToUserProfileId()));
    }

    /**
     * Deletes every stored message for this chat only after a Yes, then clears the shared list in
     * place so the adapter still points at the right object.
     */
    private void deleteAllMessages() {
        new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("DELETE ALL MESSAGES")
                .setMessage("Are you sure you want to delete ALL the messages?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new ChatMessageDs().deleteByChatId(chatMaster.getId());
                        chatMessageList.clear();
                        adapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * Blocking takes effect only after a Yes; it then hides the write box and shows the blocked
     * notice.
     */
    private void blockUser() {
        new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("BLOCK USER")
                .setMessage("Are you sure you want to Block this user?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new ChatService().blockUser(getActivity(), getArgToUserProfileId());
                        showBlockedLayout();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * Unblocking has no confirmation and switches straight to the write layout.
     */
    private void unblockUser() {
        new ChatService().unblockUser(getActivity(), getArgToUserProfileId(), true);
        showApprovedLayout();
    }

    /**
     * Sends the typed details along with the whole current message list, then blocks the user, so
     * reporting also blocks.
     */
    private void reportSpam() {
        final EditText spamInfoEt = new EditText(getActivity());
        spamInfoEt.setLines(3);
        spamInfoEt.setHint("Spam details");
        new AlertDialog.Builder(getActivity())
                .setTitle("Report Spam")
                .setView(spamInfoEt)
                .setPositiveButton("Report", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String userMessage = spamInfoEt.getText().toString();
                        new ChatService().reportSpam(getActivity(), getArgToUserProfileId(), userMessage, chatMessageList);
                        new ChatService().blockUser(getActivity(), getArgToUserProfileId());
                        showBlockedLayout();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Each of the three show methods makes one footer visible and hides the other two.
     */
    private void showChatRequestLayout() {
        chatRequestLayout.setVisibility(View.VISIBLE);
        blockedUserInfoTv.setVisibility(View.GONE);
        chatWriteLayout.setVisibility(View.GONE);
    }

    private void showBlockedLayout() {
        blockedUserInfoTv.setVisibility(View.VISIBLE);
        chatRequestLayout.setVisibility(View.GONE);
        chatWriteLayout.setVisibility(View.GONE);
    }

    private void showApprovedLayout() {
        chatRequestLayout.setVisibility(View.GONE);
        blockedUserInfoTv.setVisibility(View.GONE);
        chatWriteLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Trims the text first, so an empty or whitespace-only entry sends nothing and leaves the
     * field as it is.
     */
    private void sendMessage() {
        String newMessage = chatSendMessageTv.getText().toString().trim();
        if (newMessage.length() > 0) {
            chatSendMessageTv.setText("");

            ChatMessage chatMessage = addOutChatMessage(newMessage, ChatMessageType.TEXT);
            sendMessageToServer(chatMessage, null);
        }
    }

    /**
     * Incoming rows are marked read at once, since the user is looking at this chat.
     */
    private void addInChatMessage(ChatMessage chatMessage) {
        addMessageToListView(chatMessage);
        new ChatService().markMessageAsRead(getActivity(), chatMaster, chatMessage);
    }

    /**
     * ChatService builds the outgoing message from the chat and text; it is shown in the list
     * before any network call, so the user sees it right away.
     */
    private ChatMessage addOutChatMessage(String newMessage, ChatMessageType chatMessageType) {
        ChatMessage chatMessage = new ChatService().addOutChatMessage(getActivity(), chatMaster, newMessage, chatMessageType);
        addMessageToListView(chatMessage);
        return chatMessage;
    }

    /**
     * Checks every id in the status against every row, giving ids times rows comparisons; only
     * DELIVERED and READ set a time, other statuses change nothing. It updates memory only and
     * redraws once at the end.
     */
    private void updateStatus(ChatStatusDto chatStatusDto) {
        for (String statusMessageUUID : chatStatusDto.getMessageIds()) {
            for (ChatMessage chatMessage : chatMessageList) {
                if (statusMessageUUID.equals(chatMessage.getMessageUUID())) {
                    if (chatStatusDto.getStatus() == ChatStatus.DELIVERED) {
                        chatMessage.setDeliveredTime(chatStatusDto.getDateTime());
                    } else if (chatStatusDto.getStatus() == ChatStatus.READ) {
                        chatMessage.setReadTime(chatStatusDto.getDateTime());
                    }
                }
            }
        }
        refreshMessageList();
    }

    /**
     * Appending and redrawing also scroll the list to the newest row.
     */
    private void addMessageToListView(ChatMessage chatMessage) {
        chatMessageList.add(chatMessage);
        refreshMessageList();
    }

    /**
     * Scrolls to the last index; any exception is ignored, so a refresh that arrives after the
     * view is gone, such as from a late network callback, does nothing visible.
     */
    private void refreshMessageList() {
        try {
            adapter.notifyDataSetChanged();
            getListView().setSelection(chatMessageList.size() - 1);
        } catch (Exception e) {

        }
    }

    /**
     * Sending needs the device token flag to be set; without it an error dialog shows, and the
     * message already added to the list keeps its status and is never sent.
     */
    private void sendMessageToServer(final ChatMessage chatMessage, Uri fileUri) {
        if (!Pref.get(getActivity(), Pref.Key.IS_DEVICE_TOKEN_SENT_TO_SERVER.name(), false)) {
            DialogUtil.error(getActivity(), R.string.err_device_not_registered);
        } else {
            final ChatDto chatDto = getChatDto(chatMessage);

            // Holds the final message object so the reply can update the row the user sees, not
            // just the database row.
            ApiCallback<ChatResponseDto> apiCallback = new ApiCallback<ChatResponseDto>(getActivity()) {
                @Override
                public void onSuccess(ApiResponse<ChatResponseDto> response) {
                    super.onSuccess(response);
                    ChatResponseDto chatResponseDto = response.retrofitResponse().body();
                    ChatMessageDs chatMessageDs = new ChatMessageDs();
                    // The sent time is stored by row id but the status by message UUID; the
                    // server's sent time replaces the local one for display.
                    chatMessageDs.updateSentTime(chatMessage.getId(), chatResponseDto.getSentTime());
                    chatMessage.setSentTime(chatResponseDto.getSentTime());
                    chatMessageDs.updateMessageStatus(chatDto.getMessageUUID(), ChatStatus.SENT);
                    chatMessage.setStatus(ChatStatus.SENT);
                }

                @Override
                public void onFailure(ApiResponse<ChatResponseDto> response) {
                    super.onFailure(response);
                    // On failure the stored and in-memory status both become SEND_FAILED, which
                    // the row shows with the busy icon.
                    new ChatMessageDs().updateMessageStatus(chatDto.getMessageUUID(), ChatStatus.SEND_FAILED);
                    chatMessage.setStatus(ChatStatus.SEND_FAILED);
                }

                @Override
                public void onComplete(ApiResponse<ChatResponseDto> response) {
                    super.onComplete(response);
                    // Redraws once the call ends, so the new status icon or sent time shows up.
                    refreshMessageList();
                }
            };

            // For an image, the URI is turned into a file and sent as the multipart part "file",
            // with the content type taken from the content resolver.
            if (fileUri != null) {
                // For Image upload
                File file = StorageUtil.getFile(getActivity(), fileUri);
                String contentType = getActivity().getContentResolver().getType(fileUri);
                RequestBody requestFile = RequestBody.create(MediaType.parse(contentType), file);
                MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
                Api.build(GcmApi.class).chat(chatDto, filePart).enqueue(apiCallback);
            } else {
                // Text messages use the call without a file part.
                Api.build(GcmApi.class).chat(chatDto).enqueue(apiCallback);
            }
        }
    }

    @NonNull
    private ChatDto getChatDto(ChatMessage chatMessage) {
        ChatDto chatDto = new ChatDto();
        chatDto.setGcmMessageType(GcmMessageType.CHAT_MESSAGE);
        chatDto.setChatMessageFlow(ChatMessageFlow.OUT);
        chatDto.setChatMessageType(chatMessage.getMessageType());
        chatDto.setToUserProfileId(getArgToUserProfileId());
        chatDto.setMessage(chatMessage.getMessage());
        chatDto.setMessageUUID(chatMessage.getMessageUUID());
        return chatDto;
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(chatMessageBroadcastReceiver, new IntentFilter(MyFcmListenerService.BROADCAST_CHAT_MESSAGE));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(chatStatusBroadcastReceiver, new IntentFilter(MyFcmListenerService.BROADCAST_CHAT_STATUS));
        Pref.put(getActivity(), Pref.Key.ACTIVE_CHAT_USER.name(), getArgToUserProfileId());
    }

    @Override
    public void onPause() {
        Pref.remove(getActivity(), Pref.Key.ACTIVE_CHAT_USER.name());
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(chatMessageBroadcastReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(chatStatusBroadcastReceiver);
        super.onPause();
    }

    /**
     * Keeps one row's child views so a recycled row does not repeat findViewById.
     */
    private static class ViewHolder {
        LinearLayout wrapper;
        TextView message;
        ImageView chatImage;
        TextView messageTime;
    }

    /**
     * Inner class; it renders the list it was given, which is the fragment's chatMessageList.
     */
    public class ChatMessageListAdaptor extends BaseAdapter {

        private Context context;
        private List<ChatMessage> chatMessageList;

        public ChatMessageListAdaptor(Context context, List<ChatMessage> chatMessages) {
            this.context = context;
            this.chatMessageList = chatMessages;
        }

        @Override
        public int getCount() {
            return chatMessageList.size();
        }

        @Override
        public Object getItem(int position) {
            return chatMessageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, matching how the context menu indexes the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChatMessage chatMessage = (ChatMessage) getItem(position);
            View vi = convertView;
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                vi = LayoutInflater.from(context).inflate(R.layout.lyt_lst_chat_message_list_item, parent, false);
                holder.wrapper = (LinearLayout) vi.findViewById(R.id.chatMessageWrapper);
                holder.message = (TextView) vi.findViewById(R.id.chatTextMessage);
                holder.chatImage = (ImageView) vi.findViewById(R.id.chatImageMessage);
                holder.messageTime = (TextView) vi.findViewById(R.id.chatMessageTime);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }

            // Image rows hide the text view and load the image from the message text; text rows do
            // the opposite, so a reused row never shows both.
            if (chatMessage.getMessageType() == ChatMessageType.IMAGE) {
                holder.message.setVisibility(View.GONE);
                holder.chatImage.setVisibility(View.VISIBLE);
                ImageHelper.loadImage(holder.chatImage, chatMessage.getMessage());
            } else {
                holder.chatImage.setVisibility(View.GONE);
                holder.message.setVisibility(View.VISIBLE);
                holder.message.setText(chatMessage.getMessage());
            }

            holder.messageTime.setText(DateUtil.ddMMMhhmm(chatMessage.getSentTime()));
            // For outgoing rows the icon follows a fixed order: read, then delivered, then send
            // failed, then sent. For example, a row with a delivered time and status SEND_FAILED
            // shows the away icon.
            if (chatMessage.getMessageFlow() == ChatMessageFlow.OUT) {
                if (chatMessage.getReadTime() != null && chatMessage.getReadTime().getTime() != 0) {
                    holder.messageTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.presence_online, 0);
                } else if (chatMessage.getDeliveredTime() != null && chatMessage.getDeliveredTime().getTime() != 0) {
                    holder.messageTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.presence_away, 0);
                } else if (chatMessage.getStatus() == ChatStatus.SEND_FAILED) {
                    holder.messageTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.presence_busy, 0);
                } else if (chatMessage.getSentTime() != null && chatMessage.getSentTime().getTime() != 0) {
                    holder.messageTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.presence_offline, 0);
                }
                holder.messageTime.setCompoundDrawablePadding(5);
            } else {
                // Incoming and info rows clear any icon left on a recycled view.
                holder.messageTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // These layout params are changed in place and set back on the wrapper in each branch
            // below.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.wrapper.getLayoutParams();

            ChatMessageType messageType = chatMessage.getMessageType();
            // Info rows get no bubble, are centered and use gray text, with red for block notices
            // and green for unblock notices.
            if (ChatMessageType.isInfoMessage(chatMessage.getMessageType())) {
                holder.wrapper.setBackgroundResource(0);
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                holder.wrapper.setLayoutParams(lp);

                LinearLayout.LayoutParams rlp = (LinearLayout.LayoutParams) holder.messageTime.getLayoutParams();
                rlp.gravity = Gravity.CENTER_HORIZONTAL;

                holder.message.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));
                if (messageType == ChatMessageType.BLOCK_USER) {
                    holder.message.setTextColor(ContextCompat.getColor(context, android.R.color.holo_red_dark));
                }
                if (messageType == ChatMessageType.UNBLOCK_USER) {
                    holder.message.setTextColor(ContextCompat.getColor(context, android.R.color.holo_green_dark));
                }
                holder.message.setTypeface(null, Typeface.NORMAL);
            } else if (chatMessage.getMessageFlow() == ChatMessageFlow.OUT) {
                holder.wrapper.setBackgroundResource(R.drawable.speech_bubble_orange);
                lp.gravity = Gravity.LEFT;
                holder.wrapper.setLayoutParams(lp);

                LinearLayout.LayoutParams rlp = (LinearLayout.LayoutParams) holder.messageTime.getLayoutParams();
                rlp.gravity = Gravity.RIGHT;
                holder.message.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                holder.message.setTypeface(null, Typeface.NORMAL);
            } else if (chatMessage.getMessageFlow() == ChatMessageFlow.IN) {
                holder.wrapper.setBackgroundResource(R.drawable.speech_bubble_green);
                lp.gravity = Gravity.RIGHT;
                holder.wrapper.setLayoutParams(lp);

                LinearLayout.LayoutParams rlp = (LinearLayout.LayoutParams) holder.messageTime.getLayoutParams();
                rlp.gravity = Gravity.LEFT;
                holder.message.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                holder.message.setTypeface(null, (chatMessage.getStatus() == ChatStatus.DELIVERED) ? Typeface.BOLD : Typeface.NORMAL);
            }
            return vi;
        }
    }
}
