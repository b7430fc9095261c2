// Stand-in for Google Play services Tasks (not served by any registry): a result that completes
// once, whose listeners always run on the main looper.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private boolean complete;
    private T result;
    private Exception exception;
    private final List<Runnable> waiting = new ArrayList<>();

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized T getResult() {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        if (exception != null) throw new RuntimeException(exception);
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        whenComplete(() -> listener.onComplete(this));
        return this;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        whenComplete(() -> {
            if (isSuccessful()) listener.onSuccess(getResult());
        });
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        whenComplete(() -> {
            if (!isSuccessful()) listener.onFailure(getException());
        });
        return this;
    }

    /** For the stand-ins: completes the task successfully. */
    public void setResult(T value) {
        finish(value, null);
    }

    /** For the stand-ins: completes the task with a failure. */
    public void setException(Exception e) {
        finish(null, e);
    }

    /** For the stand-ins: runs the action on the main looper. */
    public static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    private synchronized void finish(T value, Exception e) {
        if (complete) throw new IllegalStateException("Task is already complete");
        complete = true;
        result = value;
        exception = e;
        for (Runnable r : waiting) post(r);
        waiting.clear();
    }

    private synchronized void whenComplete(Runnable r) {
        if (complete) post(r);
        else waiting.add(r);
    }
}
