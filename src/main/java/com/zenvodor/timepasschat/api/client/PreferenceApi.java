/*
 * Retrofit endpoints that read a UserPreferenceDto and post one back to save it, with the save
 * reply left as a raw body.
 */
package com.zenvodor.timepasschat.api.client;

import com.zenvodor.timepasschat.api.ApiUrl;
import com.zenvodor.timepasschat.dto.UserPreferenceDto;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface PreferenceApi {
    @GET(ApiUrl.Preference.READ)
    public Call<UserPreferenceDto> read();

    @POST(ApiUrl.Preference.SAVE)
    public Call<ResponseBody> save(@Body UserPreferenceDto prefDto);
}
