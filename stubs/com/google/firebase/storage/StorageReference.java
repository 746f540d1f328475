/*
 * Stand-in for a Firebase Storage reference (see FirebaseStorage). getDownloadUrl answers a
 * file:// URL of the stored file.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path.replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    public StorageReference child(String name) {
        return new StorageReference(storage, path + "/" + name);
    }

    File file() {
        return new File(storage.root, path);
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(this, uri);
    }

    public Task<Void> delete() {
        // The task is already complete on return, and a missing file fails it with
        // FileNotFoundException. Firebase answers later, with a StorageException.
        return file().delete() ? Tasks.<Void>forResult(null) : Tasks.<Void>forException(notFound());
    }

    public Task<Uri> getDownloadUrl() {
        return file().exists() ? Tasks.forResult(Uri.fromFile(file())) : Tasks.<Uri>forException(notFound());
    }

    private Exception notFound() {
        return new FileNotFoundException("Object does not exist at location: " + path);
    }
}
