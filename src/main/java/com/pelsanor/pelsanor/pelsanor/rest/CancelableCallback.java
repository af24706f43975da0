package com.pelsanor.pelsanor.pelsanor.rest;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A Retrofit callback that counts as running from its creation until its call ends. cancelAll
 * cancels every running one: its result is then dropped instead of reaching onSuccess or
 * onFailure. The call itself is not stopped.
 */
public abstract class CancelableCallback<T> implements Callback<T> {
    private static final List<CancelableCallback<?>> running = new ArrayList<>();

    private boolean canceled = false;

    public CancelableCallback() {
        synchronized (running) {
            running.add(this);
        }
    }

    /** True while any CancelableCallback made and not yet finished or cancelled exists. */
    public static boolean runningProcess() {
        synchronized (running) {
            return !running.isEmpty();
        }
    }

    /** Cancels every running callback, so none of their results is delivered. */
    public static void cancelAll() {
        synchronized (running) {
            for (CancelableCallback<?> callback : running) {
                callback.canceled = true;
            }
            running.clear();
        }
    }

    @Override
    public void success(T t, Response response) {
        if (finish()) {
            onSuccess(t, response);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        if (finish()) {
            onFailure(error);
        }
    }

    /** Marks this callback done; true when its result should still be delivered. */
    private boolean finish() {
        synchronized (running) {
            running.remove(this);
            return !canceled;
        }
    }

    public abstract void onSuccess(T t, Response response);

    public abstract void onFailure(RetrofitError error);
}
