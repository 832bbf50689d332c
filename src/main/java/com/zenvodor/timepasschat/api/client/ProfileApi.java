/*
 * Retrofit endpoints for other users' profiles: a paged search, a single-profile fetch and a spam
 * report. Search criteria travel in the body while the page number travels in the API_PAGE header,
 * not the URL. readProfileById fills the userProfileId path placeholder.
 */
package com.zenvodor.timepasschat.api.client;

import com.zenvodor.timepasschat.api.ApiHeader;
import com.zenvodor.timepasschat.api.ApiUrl;
import com.zenvodor.timepasschat.dto.SearchDto;
import com.zenvodor.timepasschat.dto.SpamReportDto;
import com.zenvodor.timepasschat.dto.UserProfileDto;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ProfileApi {
    @POST(ApiUrl.Profile.SEARCH)
    public Call<List<UserProfileDto>> search(@Header(ApiHeader.API_PAGE) int pageNumber, @Body SearchDto searchDto);

    @GET(ApiUrl.Profile.PROFILE_BY_ID)
    public Call<UserProfileDto> readProfileById(@Path("userProfileId") long userProfileId);

    @POST(ApiUrl.Profile.REPORT_SPAM)
    public Call<ResponseBody> reportSpam(@Body SpamReportDto spamReportDto);

}
