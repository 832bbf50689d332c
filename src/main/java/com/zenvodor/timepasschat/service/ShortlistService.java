/*
 * Creates and removes shortlist entries of the types shortlist, like and chat block on the server
 * and mirrors them in a local table. Each public call fills a request with the logged-in user as
 * sender and the target profile as receiver, then registers a listener on the caller's callback
 * before queueing the request. The local table is changed only from that listener, after the
 * server answers. The exists checks read only the local table, so they reflect what the server has
 * confirmed.
 */
package com.zenvodor.timepasschat.service;

import android.content.Context;

import com.zenvodor.timepasschat.api.Api;
import com.zenvodor.timepasschat.api.ApiCallback;
import com.zenvodor.timepasschat.api.ApiOnCompleteListenerAdapter;
import com.zenvodor.timepasschat.api.ApiResponse;
import com.zenvodor.timepasschat.api.ApiStatus;
import com.zenvodor.timepasschat.api.client.ShortlistApi;
import com.zenvodor.timepasschat.db.ds.ShortlistDs;
import com.zenvodor.timepasschat.db.model.Shortlist;
import com.zenvodor.timepasschat.dto.ShortlistDto;
import com.zenvodor.timepasschat.enums.ShortlistType;
import com.zenvodor.timepasschat.helper.AuthHelper;

import okhttp3.ResponseBody;

public class ShortlistService {

    /**
     * A chat block is stored as a shortlist entry of type CHAT_BLOCK, so it uses the same create
     * and delete paths as shortlists and likes.
     */
    public void blockChat(Context context, Long userProfileIdTo, ApiCallback<ResponseBody> apiCallback) {
        shortlist(context, userProfileIdTo, ShortlistType.CHAT_BLOCK, apiCallback);
    }

    public void unblockChat(Context context, Long userProfileIdTo, ApiCallback<ResponseBody> apiCallback) {
        deleteShortlist(context, userProfileIdTo, ShortlistType.CHAT_BLOCK, apiCallback);
    }

    public void like(Context context, Long userProfileIdTo, ApiCallback<ResponseBody> apiCallback) {
        shortlist(context, userProfileIdTo, ShortlistType.LIKE, apiCallback);
    }

    public void shortlist(Context context, Long userProfileIdTo, ApiCallback<ResponseBody> apiCallback) {
        shortlist(context, userProfileIdTo, ShortlistType.SHORTLIST, apiCallback);
    }

    /**
     * Builds the create request for the given type. The local row is written only when the server
     * succeeds or answers that the entry already exists.
     */
    private void shortlist(Context context, final Long userProfileIdTo, final ShortlistType shortlistType, ApiCallback<ResponseBody> apiCallback) {
        final Long userProfileIdFrom = AuthHelper.getLoggedInUserIdAsLong(context);

        ShortlistDto shortlistDto = new ShortlistDto();
        shortlistDto.setUserProfileFrom(userProfileIdFrom);
        shortlistDto.setUserProfileTo(userProfileIdTo);
        shortlistDto.setShortlistType(shortlistType);

        // The listener is added before enqueue so it is in place before any response can arrive;
        // it runs alongside whatever the caller's callback does.
        apiCallback.addApiOnCompleteListener(new ApiOnCompleteListenerAdapter<ResponseBody>() {
            @Override
            public void onSuccess(ApiResponse<ResponseBody> response) {
                update();
            }

            @Override
            public void onFailure(ApiResponse<ResponseBody> response) {
                // An entry that already exists on the server is still written locally, so a
                // missing local row gets filled in.
                if (response.getApiStatus() == ApiStatus.SHORTLIST_ALREADY_EXISTS) {
                    update();
                }
            }

            private void update(){
                Shortlist shortlist = new Shortlist();
                shortlist.setUserProfileId(userProfileIdTo);
                shortlist.setShortlistType(shortlistType);
                new ShortlistDs().create(shortlist);
            }
        });

        Api.build(ShortlistApi.class).createShortlist(shortlistDto).enqueue(apiCallback);
    }

    /**
     * Removes only the SHORTLIST type; likes have no delete here, and chat blocks are removed
     * through unblockChat.
     */
    public void deleteShortlist(Context context, Long userProfileIdTo, ApiCallback<ResponseBody> apiCallback) {
        deleteShortlist(context, userProfileIdTo, ShortlistType.SHORTLIST, apiCallback);
    }

    private void deleteShortlist(Context context, final Long userProfileIdTo, final ShortlistType shortlistType, ApiCallback<ResponseBody> apiCallback) {
        Long userProfileIdFrom = AuthHelper.getLoggedInUserIdAsLong(context);

        ShortlistDto shortlistDto = new ShortlistDto();
        shortlistDto.setUserProfileFrom(userProfileIdFrom);
        shortlistDto.setUserProfileTo(userProfileIdTo);
        shortlistDto.setShortlistType(shortlistType);

        // The local row is removed only on success; on any failure it stays.
        apiCallback.addApiOnCompleteListener(new ApiOnCompleteListenerAdapter<ResponseBody>() {
            @Override
            public void onSuccess(ApiResponse<ResponseBody> response) {
                Shortlist shortlist = new Shortlist();
                shortlist.setUserProfileId(userProfileIdTo);
                shortlist.setShortlistType(shortlistType);
                new ShortlistDs().delete(shortlist);
            }
        });
        Api.build(ShortlistApi.class).deleteShortlist(shortlistDto).enqueue(apiCallback);
    }

    /**
     * Reads the local table only, with no server call.
     */
    public boolean existsLike(Long userProfileId) {
        return new ShortlistDs().exists(userProfileId, ShortlistType.LIKE);
    }

    public boolean existsShortlist(Long userProfileId) {
        return new ShortlistDs().exists(userProfileId, ShortlistType.SHORTLIST);
    }
}
