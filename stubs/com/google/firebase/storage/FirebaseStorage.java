// Stand-in for Firebase Storage (not served by any registry): files kept in a folder on this
// machine (system property "firebase.storage.dir", default <java.io.tmpdir>/firebase-storage).
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
