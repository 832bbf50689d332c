/*
 * Retrofit endpoints for app-wide data: getAppDetails fetches an AppDto, and feedback posts a
 * FeedbackDto and returns the raw reply body.
 */
package com.zenvodor.timepasschat.api.client;

import com.zenvodor.timepasschat.api.ApiUrl;
import com.zenvodor.timepasschat.dto.AppDto;
import com.zenvodor.timepasschat.dto.FeedbackDto;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface AppApi {
    @GET(ApiUrl.App.APP_DETAILS)
    public Call<AppDto> getAppDetails();

    @POST(ApiUrl.App.FEEDBACK)
    public Call<ResponseBody> feedback(@Body FeedbackDto feedbackDto);
}
