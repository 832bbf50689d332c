/*
 * Declares the account endpoints as a Retrofit interface, so each method returns a Call that the
 * caller must execute or enqueue to send the request. Paths come from ApiUrl.Account and header
 * names from ApiHeader. Bodies are serialized by whatever converter the Retrofit instance was
 * built with. Calls typed ResponseBody leave the reply unparsed for the caller. getAccount, the
 * photo calls, login and sso decode the reply into DTOs.
 */
package com.zenvodor.timepasschat.api.client;

import com.zenvodor.timepasschat.api.ApiHeader;
import com.zenvodor.timepasschat.api.ApiUrl;
import com.zenvodor.timepasschat.dto.AuthorizationDto;
import com.zenvodor.timepasschat.dto.ChangePwdDto;
import com.zenvodor.timepasschat.dto.LoginDto;
import com.zenvodor.timepasschat.dto.RegisterDto;
import com.zenvodor.timepasschat.dto.SingleSignOnDto;
import com.zenvodor.timepasschat.dto.UserPhotoDto;
import com.zenvodor.timepasschat.dto.UserProfileDto;
import com.zenvodor.timepasschat.dto.req.CreateUserPhotoReq;
import com.zenvodor.timepasschat.dto.req.UpdateUserPhotoReq;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface AccountApi {

    @POST(ApiUrl.Account.REGISTER)
    public Call<ResponseBody> register(@Body RegisterDto registerDto);

    /**
     * The userProfileId argument fills the {userProfileId} placeholder that the GET_ACCOUNT path
     * must contain.
     */
    @GET(ApiUrl.Account.GET_ACCOUNT)
    public Call<UserProfileDto> getAccount(@Path("userProfileId") long userProfileId);

    /**
     * The captcha key and the user's answer travel as two request headers next to the profile
     * body.
     */
    @POST(ApiUrl.Account.CREATE)
    public Call<ResponseBody> create(@Body UserProfileDto userProfileDto, @Header(ApiHeader.API_CAPTCHA_KEY) String apiCaptchaKey, @Header(ApiHeader.API_CAPTCHA_VALUE) String captcha);

    @PUT(ApiUrl.Account.UPDATE_ACCOUNT)
    public Call<ResponseBody> update(@Body UserProfileDto userProfileDto);

    /**
     * Sent as multipart: the request DTO becomes a named part serialized by the converter, and the
     * file part carries its own name and content headers.
     */
    @Multipart
    @POST(ApiUrl.Account.CREATE_PHOTO)
    public Call<UserPhotoDto> createPhoto(@Part("createUserPhotoReq") CreateUserPhotoReq createUserPhotoReq, @Part MultipartBody.Part file);

    @Multipart
    @PUT(ApiUrl.Account.UPDATE_PHOTO)
    public Call<UserPhotoDto> updatePhoto(@Part("updateUserPhotoReq") UpdateUserPhotoReq updateUserPhotoReq, @Part MultipartBody.Part file);

    @POST(ApiUrl.Account.DEACTIVATE)
    public Call<ResponseBody> deactivate();

    /**
     * Only activate, among these calls, passes an explicit Authorization header value supplied by
     * the caller.
     */
    @POST(ApiUrl.Account.ACTIVATE)
    public Call<ResponseBody> activate(@Header(ApiHeader.AUTHORIZATION) String authCode);

    /**
     * Form-encoded, so the address goes as an email field rather than a converter-serialized body.
     */
    @FormUrlEncoded
    @POST(ApiUrl.Account.FORGOT_PASSWORD)
    public Call<ResponseBody> forgotPassword(@Field("email") String email);

    @POST(ApiUrl.Account.CHANGE_PASSWORD)
    public Call<ResponseBody> changePassword(@Body ChangePwdDto changePwdDto);

    @POST(ApiUrl.Account.LOGIN)
    public Call<AuthorizationDto> login(@Body LoginDto loginDto);

    @POST(ApiUrl.Account.GOOGLE_SIGN_IN)
    public Call<AuthorizationDto> sso(@Body SingleSignOnDto singleSignOnDto);
}
