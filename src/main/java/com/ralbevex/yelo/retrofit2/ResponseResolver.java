/*
 * Adapts a Retrofit Callback to two abstract outcomes, success(body) and failure(error, body).
 * Each callback first dismisses the optional loading dialog and then decides. An HTTP 2xx response
 * whose BaseModel status is unset or 2xx succeeds; any other outcome builds an APIError, shows its
 * message as a toast when showError is set, and calls failure.
 */
package com.ralbevex.yelo.retrofit2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralbevex.yelo.retrofit2.models.BaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Turns a call's outcome into success or failure. A progress dialog shows while the call runs,
 * and a failure's message is shown when showError is set.
 */
public abstract class ResponseResolver<T> implements Callback<T> {
    private final Activity activity;
    private final boolean showError;
    private ProgressDialog progressDialog;

    public ResponseResolver(Activity activity, boolean showLoading, boolean showError) {
        this.activity = activity;
        this.showError = showError;
        if (showLoading) {
            progressDialog = ProgressDialog.show(activity, null, "Loading...", true, false);
        }
    }

    public abstract void success(T t);

    public abstract void failure(APIError error, T t);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        dismissLoading();
        T body = response.body();
        // When the body is not a BaseModel, the error body is parsed instead. A successful
        // response has no error body, so answer is null and the HTTP code alone decides.
        BaseModel answer = body instanceof BaseModel ? (BaseModel) body : readErrorBody(response);
        if (response.isSuccessful() && (answer == null || !isError(answer.status))) {
            success(body);
            return;
        }
        // A status of 0 in the answer counts as unset. For example, HTTP 500 with an unreadable
        // error body gives APIError(500, the HTTP reason phrase).
        int status = answer != null && answer.status != 0 ? answer.status : response.code();
        String message = answer != null && answer.message != null ? answer.message : response.message();
        fail(new APIError(status, message), body);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        dismissLoading();
        fail(new APIError(0, "No connection: " + t.getMessage()), null);
    }

    private static BaseModel readErrorBody(Response<?> response) {
        try {
            return response.errorBody() == null ? null
                    : new Gson().fromJson(response.errorBody().charStream(), BaseModel.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean isError(int status) {
        // For example, 201 passes, while 199 and 300 count as errors.
        return status != 0 && (status < 200 || status >= 300);
    }

    private void fail(APIError error, T t) {
        if (showError) {
            Toast.makeText(activity, error.getMessage(), Toast.LENGTH_LONG).show();
        }
        failure(error, t);
    }

    private void dismissLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
