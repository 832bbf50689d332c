package com.zenvodor.timepasschat.api.client;

import com.zenvodor.timepasschat.dto.ReadShortlistRequest;
import com.zenvodor.timepasschat.dto.ShortlistDto;
import com.zenvodor.timepasschat.dto.UserProfileDto;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ShortlistApi {
    @POST("shortlist/v1/create")
    public Call<ResponseBody> createShortlist(@Body ShortlistDto shortlistDto);

    /**
     * Reads are POSTs with a request body. Paging goes in the api-page header.
     */
    @POST("shortlist/v1/read")
    public Call<List<UserProfileDto>> readShortlist(@Header("api-page") int page, @Body ReadShortlistRequest readShortlistRequest);

    /**
     * Deletion also uses POST, sending the full ShortlistDto body rather than a DELETE with a path
     * id.
     */
    @POST("shortlist/v1/delete")
    public Call<ResponseBody> deleteShortlist(@Body ShortlistDto shortlistDto);

}
