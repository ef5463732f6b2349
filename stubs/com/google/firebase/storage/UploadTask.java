/*
 * Stand-in for Firebase Storage's UploadTask.
 */
package com.google.firebase.storage;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    public class TaskSnapshot {
    }
}
