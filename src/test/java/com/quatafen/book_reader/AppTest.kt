package com.quatafen.book_reader

import android.app.Application
import android.net.Uri
import android.os.Looper
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.quatafen.book_reader.helpers.LocalHelper
import com.quatafen.book_reader.helpers.ServerHelper
import com.quatafen.book_reader.models.Post
import com.quatafen.book_reader.models.Resource
import com.quatafen.book_reader.models.User
import com.quatafen.book_reader.tools.Tools
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.Date

/**
 * Starts the stand-in server on a free loopback port for each test and points the app at it; the
 * Firebase Storage stand-in keeps its files in [storage].
 */
abstract class AppTest {
    lateinit var server: StubServer
    private var broken: HttpServer? = null
    val app: Application get() = RuntimeEnvironment.getApplication()

    @get:Rule
    val storage = TemporaryFolder()

    @Before
    fun startServer() {
        server = StubServer.start(0)
        System.setProperty("server.url", "http://127.0.0.1:${server.port}/")
        System.setProperty("firebase.storage.dir", storage.root.path)
    }

    @After
    fun stopServer() {
        server.stop()
        broken?.stop(0)
        FirebaseAuth.getInstance().signOut()
    }

    /** Points the app at a server on this machine that answers every request with status 500. */
    fun failingServer() {
        broken = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { it.sendResponseHeaders(500, -1); it.close() }
            start()
        }
        System.setProperty("server.url", "http://127.0.0.1:${broken!!.address.port}/")
    }

    /** Runs the main looper until [done] holds; answers of the server arrive from OkHttp's threads. */
    fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /** Runs the main looper for a while, so that pending requests come back. */
    fun settle(millis: Long = 300) {
        val end = System.currentTimeMillis() + millis
        waitUntil { System.currentTimeMillis() > end }
    }

    /** The value now stored at [path] in the Firebase stand-in. */
    fun dbValue(path: String): Any? {
        var snapshot: DataSnapshot? = null
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(s: DataSnapshot) { snapshot = s }
            override fun onCancelled(error: DatabaseError) {}
        })
        waitUntil { snapshot != null }
        return snapshot!!.value
    }

    /** Asserts that [url] names a file uploaded to the Firebase Storage stand-in. */
    fun assertStored(url: String?) =
        assertTrue("$url", url != null && File(Uri.parse(url).path!!).run { isFile && startsWith(storage.root) })

    /** Creates an account and its server user; the last one created is signed in. */
    fun signUp(name: String, fanPage: Boolean = false, saveAsClient: Boolean = true): User {
        val email = "${name.lowercase().replace(" ", ".")}.${counter++}@correo.com"
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, PASSWORD)
        waitUntil { FirebaseAuth.getInstance().currentUser?.email == email }
        val user = User(user_name = name, email = email, uid = FirebaseAuth.getInstance().uid,
            secondary_id = Tools.generateIdByName(name), isFanPage = if (fanPage) true else null)
        ServerHelper.createUser(user, { user._id = it.id }, {})
        waitUntil { user._id != null }
        if (saveAsClient) LocalHelper(app).setClient(user)
        return user
    }

    /** Stores a post of [user] on the server, dated like the app does, [minutesAgo] in the past. */
    fun postOn(user: User, type: Int, text: String? = null, source: ArrayList<Resource>? = null,
               minutesAgo: Int = 0, inner: Post? = null): Post {
        val post = Post(type = type, text = text, source = source, user = user, post = inner,
            date_mobile = Date(System.currentTimeMillis() - minutesAgo * 60_000L).toString())
        var saved: Post? = null
        ServerHelper.postUser(post, { saved = it }, {})
        waitUntil { saved != null }
        return saved!!
    }

    /** The posts of [user] that the server holds, newest first. */
    fun postsOnServer(user: User): List<Post> {
        var posts: List<Post>? = null
        ServerHelper.getUsersPost(user._id!!, "none", 100) { posts = it.result }
        waitUntil { posts != null }
        return posts!!
    }

    companion object {
        const val PASSWORD = "secreto1"
        private var counter = 0
    }
}
