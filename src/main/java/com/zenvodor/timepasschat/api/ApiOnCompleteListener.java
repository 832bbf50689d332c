/*
 * Contract: onComplete for every result, then onSuccess or onFailure.
 */
package com.zenvodor.timepasschat.api;

public interface ApiOnCompleteListener<T> {

    // Called always and once
    void onComplete(ApiResponse<T> response);

    void onSuccess(ApiResponse<T> response);

    void onFailure(ApiResponse<T> response);
}
