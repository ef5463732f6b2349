/*
 * Stand-in for Firebase Storage's StreamDownloadTask.
 */
package com.google.firebase.storage;

import java.io.IOException;
import java.io.InputStream;

public class StreamDownloadTask extends StorageTask<StreamDownloadTask.TaskSnapshot> {

    public interface StreamProcessor {
        void doInBackground(TaskSnapshot taskSnapshot, InputStream inputStream) throws IOException;
    }

    public class TaskSnapshot {
    }
}
