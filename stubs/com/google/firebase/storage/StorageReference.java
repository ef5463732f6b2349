/*
 * Stand-in for Firebase Storage's StorageReference: one object location, kept as a file by
 * FirebaseStorage.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String bucket;
    private final String path;

    StorageReference(FirebaseStorage storage, String bucket, String path) {
        this.storage = storage;
        this.bucket = bucket;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String p = path.isEmpty() ? pathString : path + "/" + pathString;
        return new StorageReference(storage, bucket, p.replaceAll("/+", "/").replaceAll("^/|/$", ""));
    }

    public String getPath() {
        return "/" + path;
    }

    File file() {
        return new File(new File(storage.root, bucket), path);
    }

    public Task<Uri> getDownloadUrl() {
        if (!file().isFile()) {
            return Tasks.forException(new StorageException("Object does not exist at location."));
        }
        // The URL is formed locally and has no token parameter, unlike the download URL that
        // Firebase's server returns.
        return Tasks.forResult(Uri.parse("https://firebasestorage.googleapis.com/v0/b/" + bucket + "/o/"
                + Uri.encode(path) + "?alt=media"));
    }

    public UploadTask putBytes(final byte[] bytes) {
        final UploadTask task = new UploadTask();
        task.run(new Runnable() {
            @Override
            public void run() {
                try {
                    File f = file();
                    f.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(f);
                    out.write(bytes);
                    out.close();
                    task.succeed(task.new TaskSnapshot());
                } catch (Exception e) {
                    task.fail(new StorageException("An unknown error occurred: " + e));
                }
            }
        });
        return task;
    }

    public StreamDownloadTask getStream(final StreamDownloadTask.StreamProcessor processor) {
        final StreamDownloadTask task = new StreamDownloadTask();
        task.run(new Runnable() {
            @Override
            public void run() {
                File f = file();
                if (!f.isFile()) {
                    task.fail(new StorageException("Object does not exist at location."));
                    return;
                }
                try {
                    InputStream in = new FileInputStream(f);
                    StreamDownloadTask.TaskSnapshot snapshot = task.new TaskSnapshot();
                    processor.doInBackground(snapshot, in);
                    in.close();
                    task.succeed(snapshot);
                } catch (Exception e) {
                    task.fail(new StorageException("An unknown error occurred: " + e));
                }
            }
        });
        return task;
    }
}
