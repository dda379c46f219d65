/* Stand-in for Firebase's UploadTask (see FirebaseStorage): uploads finish at once. */
package com.google.firebase.storage;

public class UploadTask {

    public static class TaskSnapshot {
    }
}
