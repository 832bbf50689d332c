/*
 * Implements each hook as a no-op, so a subclass can override only the ones it needs, such as
 * onSuccess.
 */
package com.zenvodor.timepasschat.api;

public class ApiOnCompleteListenerAdapter<T> implements ApiOnCompleteListener<T> {

    @Override
    public void onComplete(ApiResponse<T> response) {
        //Ignore
    }

    @Override
    public void onSuccess(ApiResponse<T> response) {
        //Ignore
    }

    @Override
    public void onFailure(ApiResponse<T> response) {
        //Ignore
    }
}
