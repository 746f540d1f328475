/*
 * Stand-in for Firebase Storage's UploadTask (see FirebaseStorage). Later, on the main thread, it
 * reads the bytes behind the Uri through the app's ContentResolver and stores them at the
 * reference's path; progress listeners get the real byte counts, then the success or failure
 * listeners run (through a real com.google.android.gms.tasks Task).
 */
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class UploadTask {
    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();

    UploadTask(final StorageReference reference, final Uri uri) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                File file = reference.file();
                // The app's context, which real Firebase takes from its FirebaseApp.
                try (InputStream in = ActivityThread.currentApplication().getContentResolver().openInputStream(uri)) {
                    file.getParentFile().mkdirs();
                    TaskSnapshot snapshot = new TaskSnapshot(reference, Files.copy(in, file.toPath(),
                            StandardCopyOption.REPLACE_EXISTING));
                    for (OnProgressListener<? super TaskSnapshot> listener : progressListeners) {
                        listener.onProgress(snapshot);
                    }
                    source.setResult(snapshot);
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        });
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        source.getTask().addOnSuccessListener(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        source.getTask().addOnFailureListener(listener);
        return this;
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    public static class TaskSnapshot {
        private final StorageReference reference;
        private final long bytes;

        TaskSnapshot(StorageReference reference, long bytes) {
            this.reference = reference;
            this.bytes = bytes;
        }

        public StorageMetadata getMetadata() {
            return new StorageMetadata(reference);
        }

        public long getBytesTransferred() {
            return bytes;
        }

        public long getTotalByteCount() {
            return bytes;
        }
    }
}
