/*
 * Turns a Retrofit callback into one completion path: onResponse and onFailure both wrap their
 * outcome in an ApiResponse and pass it to done(). Callers set it up with chained calls to
 * showProgress, ignoreError and addApiOnCompleteListener before handing it to Retrofit. done()
 * then closes any progress dialog, lets ApiErrorHandler show the shared error dialog, and notifies
 * each listener in order. The callback registers itself as the first listener, so a subclass can
 * override onComplete, onSuccess or onFailure instead of adding listeners.
 */
package com.zenvodor.timepasschat.api;

import android.app.ProgressDialog;
import android.content.Context;

import com.zenvodor.commons.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiCallback<T> implements Callback<T>, ApiOnCompleteListener<T> {

    private final Context context;
    /**
     * Holds this callback at index 0, then listeners in the order added; a listener added twice is
     * notified twice.
     */
    private List<ApiOnCompleteListener<T>> onCompleteListenerList;
    private ProgressDialog progressDialog;
    private boolean isIgnoreError = false;

    public ApiCallback(Context context) {
        this.context = context;

        onCompleteListenerList = new ArrayList<>();
        onCompleteListenerList.add(this);
    }

    public ApiCallback<T> showProgress() {
        // The dialog appears as soon as this is called, and only done() dismisses it.
        progressDialog = DialogUtil.showProgress(context);
        return this;
    }

    public ApiCallback<T> ignoreError() {
        isIgnoreError = true;
        return this;
    }

    public ApiCallback<T> addApiOnCompleteListener(ApiOnCompleteListener<T> onCompleteListener) {
        onCompleteListenerList.add(onCompleteListener);
        return this;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        done(new ApiResponse<T>(response));
    }

    @Override
    public void onFailure(Call<T> call, Throwable throwable) {
        done(new ApiResponse<T>(throwable));
    }

    protected void done(ApiResponse<T> response) {
        // Exceptions from dismissing are swallowed so that error handling and the listeners still
        // run.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            // Ignore
        }

        // Invoke the default error handler first unless errors are ignored
        if (!isIgnoreError && !response.isSuccess()) {
            ApiErrorHandler.handleError(context, response);
        }

        // Invoke all the listeners
        for (ApiOnCompleteListener<T> onCompleteListener : onCompleteListenerList) {
            // onComplete() invoked always
            onCompleteListener.onComplete(response);

            // Each listener gets onComplete first, then exactly one of onSuccess or onFailure,
            // before the next listener is called.
            if (response.isSuccess()) {
                onCompleteListener.onSuccess(response);
            } else {
                onCompleteListener.onFailure(response);
            }
        }
    }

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
