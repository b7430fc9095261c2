/*
 * Wraps Firebase for the whole app as one shared object. Sign-up, sign-in, password reset and
 * sign-out hand their results to callbacks. The signed-in uid, read from the auth instance, keys
 * the per-user database paths. Reactions are stored as one entry per user under a post and tallied
 * on read, comments are pushed to and read from a per-post list, and uploadMedia stores a file
 * under a random name and returns its download URL. Every read except listenToReactions is a
 * single-value event, and cancelled reads are ignored, so their callbacks never run.
 */
package com.quatafen.book_reader.helpers

import android.net.Uri
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import com.quatafen.book_reader.LoginListener
import com.quatafen.book_reader.MediaUpload
import com.quatafen.book_reader.ReactConstants
import com.quatafen.book_reader.models.Comment
import com.quatafen.book_reader.models.Post
import com.quatafen.book_reader.models.Reaction
import com.quatafen.book_reader.models.User
import java.io.File
import java.util.UUID

/**
 * Sign-in goes through Firebase Auth; comments, reactions, follows and the device token live in the
 * Realtime Database under comments/{post}, reactions/{post}/{uid}, follows/{uid}/{other} and
 * users/{uid}; media files go to Firebase Storage under media/.
 */
object FirebaseHelper {
    /**
     * Both instances are fetched the first time the object is used, so the default Firebase app
     * must already be initialised by then.
     */
    val mAuth: FirebaseAuth = FirebaseAuth.getInstance()
    private val database = FirebaseDatabase.getInstance()

    /** Uid of the signed-in user, null when nobody is signed in. */
    val UID: String?
        @JvmName("signedInUid") get() = mAuth.uid

    /**
     * Java sees UID's getter under the name signedInUid, and this function gives callers a getUID
     * name as well.
     */
    fun getUID(): String? = UID

    fun login(email: String, password: String, listener: LoginListener) {
        mAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener {
            // A failure that carries no exception passes null to onError.
            if (it.isSuccessful) listener.onSuccess() else listener.onError(it.exception?.localizedMessage)
        }
    }

    fun createUser(user: User, password: String, listener: LoginListener) {
        // user.email!! throws when the user has no email, before any request is made.
        mAuth.createUserWithEmailAndPassword(user.email!!, password).addOnCompleteListener {
            if (it.isSuccessful) listener.onSuccess() else listener.onError(it.exception?.localizedMessage)
        }
    }

    fun forgotPasswordActivity(email: String, onSuccess: () -> Unit, onError: (String?) -> Unit) {
        mAuth.sendPasswordResetEmail(email).addOnCompleteListener {
            if (it.isSuccessful) onSuccess() else onError(it.exception?.localizedMessage)
        }
    }

    fun logOut() {
        mAuth.signOut()
    }

    fun updateDeviceToken(token: String) {
        // When nobody is signed in, the token is dropped rather than kept for later.
        val uid = UID ?: return
        database.getReference("users").child(uid).child("device_token").setValue(token)
    }

    /** Counts every reaction of the post, again on each change. */
    fun listenToReactions(post: Post, onChange: (Reaction) -> Unit) {
        // A post without an id registers no listener, and onChange never runs.
        val postId = post._id ?: return
        // No handle to the listener is returned, so it can't be removed, and onChange runs again
        // on every later change to the post's reactions.
        database.getReference("reactions").child(postId).addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val reaction = Reaction()
                for (child in snapshot.children) {
                    // Children whose type matches none of the six constants, or that have no type,
                    // count for nothing. Example: two LIKE entries and one LOVE entry give like 2
                    // and love 1.
                    when (child.child("type").value) {
                        ReactConstants.LIKE -> reaction.like++
                        ReactConstants.LOVE -> reaction.love++
                        ReactConstants.SMILE -> reaction.happy++
                        ReactConstants.WOW -> reaction.surprised++
                        ReactConstants.SAD -> reaction.sad++
                        ReactConstants.ANGRY -> reaction.mad++
                    }
                }
                // A post with no reactions still calls onChange, with a Reaction that no loop
                // iteration touched.
                onChange(reaction)
            }

            override fun onCancelled(error: DatabaseError) {}
        })
    }

    /**
     * If the post has no id or nobody is signed in, onResult is never called, unlike
     * checkIfHeIsFollowing, which answers false.
     */
    fun checkIfUserReactedPost(post: Post, onResult: (reacted: Boolean, type: String?) -> Unit) {
        val postId = post._id ?: return
        val uid = UID ?: return
        database.getReference("reactions").child(postId).child(uid).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // type is null when the entry is absent, and the cast throws if the stored type
                // isn't a string.
                onResult(snapshot.exists(), snapshot.child("type").value as String?)
            }

            override fun onCancelled(error: DatabaseError) {}
        })
    }

    fun setReactionToPost(post: Post, reactText: String, user: User) {
        // The entry is keyed by uid, so a new type overwrites the user's earlier reaction instead
        // of adding a second one.
        val reaction = hashMapOf<String, Any>("type" to reactText, "user" to user.toHash())
        // post._id!! and UID!! throw when the post has no id or nobody is signed in.
        database.getReference("reactions").child(post._id!!).child(UID!!).setValue(reaction)
    }

    fun removeReactionFromPost(post: Post) {
        // Removing the user's node drops them from every count that listenToReactions makes.
        database.getReference("reactions").child(post._id!!).child(UID!!).removeValue()
    }

    fun getCommentsFromPost(post: Post, onLoaded: (ArrayList<Comment>) -> Unit) {
        database.getReference("comments").child(post._id!!).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val comments = ArrayList<Comment>()
                for (child in snapshot.children) {
                    // Children come in key order, and push keys sort by creation time, so comments
                    // arrive oldest first.
                    comments.add(FirebaseParser.parseComment(child))
                }
                onLoaded(comments)
            }

            override fun onCancelled(error: DatabaseError) {}
        })
    }

    fun addComentToPost(post: Post, comment: Comment, onAdded: () -> Unit) {
        // push() gives the comment its own key. onAdded runs only on success, and a failed write
        // calls nothing.
        database.getReference("comments").child(post._id!!).push().setValue(comment.toHash())
            .addOnSuccessListener { onAdded() }
    }

    fun uploadMedia(file: File, listener: MediaUpload, extension: String) {
        // The path is media/<random uuid>.<extension>, so uploads of files with the same name
        // never collide.
        val reference = FirebaseStorage.getInstance().reference.child("media/${UUID.randomUUID()}.$extension")
        reference.putFile(Uri.fromFile(file))
            .addOnProgressListener {
                // The multiplication happens in Long, and the total is clamped to at least 1 so a
                // zero total can't divide by zero. Example: 512 of 2048 bytes gives 100*512/2048 =
                // 25.
                listener.onLoading((100 * it.bytesTransferred / Math.max(it.totalByteCount, 1)).toInt())
            }
            .addOnSuccessListener {
                // The download URL needs a second request after the upload finishes. If that
                // request fails, no listener method runs.
                reference.downloadUrl.addOnSuccessListener { uri -> listener.onMediaUpload(uri.toString()) }
            }
            .addOnFailureListener { listener.onError(it.localizedMessage ?: "Error al subir el archivo") }
    }

    fun checkIfHeIsFollowing(uid: String, onResult: (Boolean) -> Unit) {
        // When nobody is signed in, the answer is false at once, with no database read.
        val myUid = UID ?: return onResult(false)
        database.getReference("follows").child(myUid).child(uid).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // Only the presence of follows/{me}/{uid} counts; its value is never read.
                onResult(snapshot.exists())
            }

            override fun onCancelled(error: DatabaseError) {}
        })
    }
}
