/*
 * Retrofit endpoints that add a profile to a shortlist, read the shortlisted profiles one page at
 * a time and remove an entry again. All three use POST with a body, delete included.
 */
package com.zenvodor.timepasschat.api.client;

import com.zenvodor.timepasschat.api.ApiHeader;
import com.zenvodor.timepasschat.api.ApiUrl;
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
    @POST(ApiUrl.Shortlist.CREATE)
    public Call<ResponseBody> createShortlist(@Body ShortlistDto shortlistDto);

    /**
     * The page number goes in the API_PAGE header, as in ProfileApi.search, with the filter in the
     * body.
     */
    @POST(ApiUrl.Shortlist.READ)
    public Call<List<UserProfileDto>> readShortlist(@Header(ApiHeader.API_PAGE) int page, @Body ReadShortlistRequest readShortlistRequest);

    @POST(ApiUrl.Shortlist.DELETE)
    public Call<ResponseBody> deleteShortlist(@Body ShortlistDto shortlistDto);

}
