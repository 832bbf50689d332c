/*
 * Retrofit endpoint that fetches a captcha as a CaptchaDto. AccountApi.create takes a captcha key
 * and value as headers.
 */
package com.zenvodor.timepasschat.api.client;

import com.zenvodor.timepasschat.api.ApiUrl;
import com.zenvodor.timepasschat.dto.CaptchaDto;

import retrofit2.Call;
import retrofit2.http.GET;

public interface CaptchaApi {
    @GET(ApiUrl.Captcha.GET)
    public Call<CaptchaDto> getCaptcha();
}
