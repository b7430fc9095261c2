// Stand-in for Firebase Authentication (not served by any registry): email/password accounts
// kept in memory for this process; results are delivered on the main looper.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    /** email -> {password, uid} */
    private static final Map<String, String[]> accounts = new HashMap<>();
    private static FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        Task<AuthResult> task = new Task<>();
        Task.post(() -> {
            FirebaseUser user = null;
            String failure = null;
            synchronized (this) {
                String[] account = accounts.get(email);
                if (account == null) failure = "No existe una cuenta con ese correo";
                else if (!account[0].equals(password)) failure = "La contraseña no es válida";
                else user = currentUser = new FirebaseUser(account[1], email);
            }
            complete(task, user, failure);
        });
        return task;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        Task<AuthResult> task = new Task<>();
        Task.post(() -> {
            FirebaseUser user = null;
            String failure = null;
            synchronized (this) {
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    failure = "El correo no tiene un formato válido";
                } else if (password.length() < 6) {
                    failure = "La contraseña debe tener al menos 6 caracteres";
                } else if (accounts.containsKey(email)) {
                    failure = "El correo ya está en uso por otra cuenta";
                } else {
                    String uid = UUID.randomUUID().toString().replace("-", "");
                    accounts.put(email, new String[]{password, uid});
                    user = currentUser = new FirebaseUser(uid, email);
                }
            }
            complete(task, user, failure);
        });
        return task;
    }

    /** Nothing is sent; only checks that the account exists. */
    public Task<Void> sendPasswordResetEmail(String email) {
        Task<Void> task = new Task<>();
        Task.post(() -> {
            boolean known;
            synchronized (this) {
                known = accounts.containsKey(email);
            }
            if (known) task.setResult(null);
            else task.setException(new Exception("No existe una cuenta con ese correo"));
        });
        return task;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    private static void complete(Task<AuthResult> task, FirebaseUser user, String failure) {
        // Every failure in this stub is a plain Exception with a Spanish message, unlike Firebase,
        // which fails with FirebaseAuthException subclasses such as
        // FirebaseAuthInvalidUserException or FirebaseAuthWeakPasswordException.
        if (failure != null) task.setException(new Exception(failure));
        else task.setResult(() -> user);
    }
}
