/*
 * Wraps either a Retrofit response or the throwable from a failed call, gives one success flag,
 * and reads API status details from the response headers. An instance built from a throwable
 * reports HTTP status -1, an empty message and exception, and status code UNKNOWN_CLIENT_ERROR.
 */
package com.zenvodor.timepasschat.api;

import retrofit2.Response;

public class ApiResponse<T> {

    private Response<T> response;
    private Throwable throwable;
    boolean isSuccess = false;

    public ApiResponse(Throwable throwable) {
        this.throwable = throwable;
        this.isSuccess = false;
    }

    public ApiResponse(Response<T> response) {
        this.response = response;
        // A 2xx code is required. A 4xx response carrying an API status header still counts as a
        // failure, and a null response is a failure too.
        this.isSuccess = response != null && response.isSuccessful();
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public int getHttpStatus() {
        return (response != null) ? response.code() : -1;
    }

    public ApiStatus getApiStatus() {
        return ApiStatus.byCode(getApiStatusCode());
    }

    public String getApiStatusCode() {
        return (response != null) ?
                response.headers().get(ApiHeader.API_STATUS_CODE)
                : ApiStatus.UNKNOWN_CLIENT_ERROR.code();
    }

    public String getApiStatusMessage() {
        return (response != null) ? response.headers().get(ApiHeader.API_STATUS_MESSAGE) : "";
    }

    public String getApiStatusException() {
        return (response != null) ? response.headers().get(ApiHeader.API_STATUS_EXCEPTION) : "";
    }

    public Response<T> retrofitResponse() {
        return response;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
