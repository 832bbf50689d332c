package com.zenvodor.timepasschat.api.client;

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

/**
 * Retrofit interface for account endpoints. Paths are relative to the base URL of the Retrofit
 * instance that creates it.
 */
public interface AccountApi {

    @POST("account/v1/register")
    public Call<ResponseBody> register(@Body RegisterDto registerDto);

    @GET("account/v1/read/{userProfileId}")
    public Call<UserProfileDto> getAccount(@Path("userProfileId") long userProfileId);

    /**
     * The captcha key and the user's typed answer go in the api-captcha-key and api-captcha-value
     * headers, separate from the profile body.
     */
    @POST("account/v1/create")
    public Call<ResponseBody> create(@Body UserProfileDto userProfileDto, @Header("api-captcha-key") String apiCaptchaKey, @Header("api-captcha-value") String captcha);

    @PUT("account/v1/update")
    public Call<ResponseBody> update(@Body UserProfileDto userProfileDto);

    /**
     * Multipart request: the request object is sent as a part named createUserPhotoReq next to the
     * file part. The file part carries its own name and headers.
     */
    @Multipart
    @POST("account/v2/create/photo")
    public Call<UserPhotoDto> createPhoto(@Part("createUserPhotoReq") CreateUserPhotoReq createUserPhotoReq, @Part MultipartBody.Part file);

    @Multipart
    @PUT("account/v2/update/photo")
    public Call<UserPhotoDto> updatePhoto(@Part("updateUserPhotoReq") UpdateUserPhotoReq updateUserPhotoReq, @Part MultipartBody.Part file);

    @POST("account/v1/deactivate")
    public Call<ResponseBody> deactivate();

    /**
     * Unlike most calls here, the authorization header is passed in explicitly on this call.
     */
    @POST("account/v1/activate")
    public Call<ResponseBody> activate(@Header("authorization") String authCode);

    /**
     * Form-encoded, so the address goes as an email= form field rather than as JSON.
     */
    @FormUrlEncoded
    @POST("account/v1/forgotpwd")
    public Call<ResponseBody> forgotPassword(@Field("email") String email);

    @POST("account/v1/changepwd")
    public Call<ResponseBody> changePassword(@Body ChangePwdDto changePwdDto);

    @POST("account/v1/login")
    public Call<AuthorizationDto> login(@Body LoginDto loginDto);

    @POST("account/v1/sso")
    public Call<AuthorizationDto> sso(@Body SingleSignOnDto singleSignOnDto);
}
