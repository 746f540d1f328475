/*
 * Stand-in for Firebase Storage's StorageMetadata (see FirebaseStorage): where a file was stored.
 */
package com.google.firebase.storage;

public class StorageMetadata {
    private final StorageReference reference;

    StorageMetadata(StorageReference reference) {
        this.reference = reference;
    }

    public StorageReference getReference() {
        return reference;
    }
}
