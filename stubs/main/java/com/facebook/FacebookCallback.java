package com.facebook;

/** Stand-in for Facebook's SDK, see the README. */
public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
