/*
 * Stand-in for Firebase Storage's StorageTask: work that runs on a background thread and reports
 * to success and failure listeners on the main thread (through a play-services Task).
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Unlike Firebase's StorageTask, this is not itself a Task, so only success and failure listeners
 * can be added.
 */
public abstract class StorageTask<ResultT> {

    private final TaskCompletionSource<ResultT> source = new TaskCompletionSource<>();

    void run(Runnable work) {
        new Thread(work).start();
    }

    void succeed(ResultT result) {
        source.setResult(result);
    }

    void fail(Exception e) {
        source.setException(e);
    }

    public StorageTask<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        source.getTask().addOnSuccessListener(listener);
        return this;
    }

    public StorageTask<ResultT> addOnFailureListener(OnFailureListener listener) {
        source.getTask().addOnFailureListener(listener);
        return this;
    }
}
