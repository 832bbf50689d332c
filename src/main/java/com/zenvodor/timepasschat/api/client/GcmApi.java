/*
 * Retrofit endpoints for push registration and chat delivery. register and unregister manage the
 * device entry, and chatStatus reports a message state. The two chat overloads send a message
 * either as a plain body or as a multipart request with a file, and both return a ChatResponseDto.
 */
package com.zenvodor.timepasschat.api.client;

import com.zenvodor.timepasschat.api.ApiHeader;
import com.zenvodor.timepasschat.api.ApiUrl;
import com.zenvodor.timepasschat.dto.ChatDto;
import com.zenvodor.timepasschat.dto.ChatResponseDto;
import com.zenvodor.timepasschat.dto.ChatStatusDto;
import com.zenvodor.timepasschat.dto.GcmRegisterDto;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface GcmApi {
    @POST(ApiUrl.Gcm.REGISTER)
    public Call<ResponseBody> register(@Body GcmRegisterDto gcmRegisterDto);

    @POST(ApiUrl.Gcm.UNREGISTER)
    public Call<ResponseBody> unregister(@Header(ApiHeader.AUTHORIZATION) String authCode);

    @POST(ApiUrl.Gcm.CHAT_STATUS)
    public Call<ResponseBody> chatStatus(@Body ChatStatusDto chatStatus);

    @POST(ApiUrl.Gcm.CHAT)
    public Call<ChatResponseDto> chat(@Body ChatDto chatDto);

    /**
     * Shares its Java name with the plain chat call but posts to a different path, with the
     * message in a part named msg beside the file part.
     */
    @Multipart
    @POST(ApiUrl.Gcm.CHAT_IMAGE)
    public Call<ChatResponseDto> chat(@Part("msg") ChatDto chatDto, @Part MultipartBody.Part file);

}
