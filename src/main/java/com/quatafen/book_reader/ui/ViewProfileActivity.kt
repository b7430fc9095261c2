/*
 * Shows a profile that is either a user or a fan page. The viewed User comes from the intent or a
 * server lookup, and once it is present, bindData does the rest: it hides the follow controls on
 * one's own profile, picks the fan-page or user layout, asks Firebase for the follow state and
 * loads a PostFragment for the profile. The isFollowing flag is shared by the initial Firebase
 * check, the click handler and the delayed bindButtons repaint. setUpFollowing and setUpToFollow
 * then paint either the like control or the follow button, depending on isFanPage.
 */
package com.quatafen.book_reader.ui

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.pedant.SweetAlert.SweetAlertDialog
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.quatafen.book_reader.DrawableAlwaysCrossFadeFactory
import com.quatafen.book_reader.R
import com.quatafen.book_reader.ReactConstants
import com.quatafen.book_reader.adapters.FilterAdapter
import com.quatafen.book_reader.fragments.users.PostFragment
import com.quatafen.book_reader.helpers.FirebaseHelper
import com.quatafen.book_reader.helpers.LocalHelper
import com.quatafen.book_reader.helpers.ServerHelper
import com.quatafen.book_reader.models.FollowUser
import com.quatafen.book_reader.models.User
import com.quatafen.book_reader.tools.GlideApp

import de.hdodenhof.circleimageview.CircleImageView

class ViewProfileActivity : AppCompatActivity() {

    /**
     * Read from LocalHelper in onCreate and sent as the second FollowUser argument, unwrapped with
     * !!, each time the follow control is clicked.
     */
    private var transmiter: User? = null
    /**
     * The profile on display. It stays null until the intent extra or the server fetch supplies
     * it; the bind methods read it with ?. while bindData and determineOfFollowing unwrap fields
     * with !!.
     */
    var client: User? = null
    /**
     * False until checkIfHeIsFollowing answers. A click flips it before the request is sent, and a
     * failed request flips it back.
     */
    var isFollowing = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_profile)

        val localhelper = LocalHelper(this)

        // The profile comes either as a parcelled User or as a "uid" to fetch. With neither, it
        // throws. A failed fetch leaves the screen unbound and shows the error.
        if (intent.getParcelableExtra<User>("user") != null) {
            client = intent.getParcelableExtra("user")
            bindData()
        } else {

            // This id only feeds getBasicUserInfo; bindData runs from the success callback once
            // client holds the fetched User.
            val _id = intent.getStringExtra("uid")!!

            ServerHelper.getBasicUserInfo(_id, onSuccess = {
                client = it
                bindData()
            }, onError = {
                SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Oops...")
                    .setContentText(it)
                    .show()
            })

        }

        // In the parcel branch this runs after bindData, which is harmless because only
        // determineOfFollowing reads it and that runs on a later click.
        transmiter = localhelper.client

        // A horizontal strip whose adapter gets a single entry, "Publicaciones".
        val filterLayoutManager = LinearLayoutManager(this@ViewProfileActivity)
        filterLayoutManager.orientation = LinearLayoutManager.HORIZONTAL

        findViewById<RecyclerView>(R.id.filter_post)?.layoutManager =
            filterLayoutManager


        findViewById<RecyclerView>(R.id.filter_post)?.adapter =
            FilterAdapter(arrayListOf("Publicaciones"))

        // The close icon calls plain finish(), unlike back, which goes through
        // finishAfterTransition.
        findViewById<ImageView>(R.id.close)?.setOnClickListener {
            finish()
        }
    }

    private fun bindData() {
        // When the signed-in Firebase uid matches the profile's uid, both layouts' follow controls
        // are hidden. The follow state is still queried below, and the click handlers are still
        // set on the hidden views.
        if (FirebaseHelper.mAuth.uid == client?.uid) {
            findViewById<LinearLayout>(R.id.container_button)?.visibility = View.GONE
            findViewById<Button>(R.id.follow_button)?.visibility = View.GONE
            findViewById<RelativeLayout>(R.id.follow_page_button)?.visibility = View.GONE
        }

        // Picks the layout before any follow state is painted, so the paint methods below write
        // into the container that is visible.
        bindBasicInfo()

        // The follow check is keyed by uid and throws if uid is null. Its result is painted at
        // once, without the delays bindButtons adds.
        FirebaseHelper.checkIfHeIsFollowing(client?.uid!!) {
            isFollowing = it

            if (isFollowing) {
                setUpFollowing()
            } else {
                setUpToFollow()
            }
        }
        // The fan-page control and the user button both lead to the same toggle; only the one
        // inside the visible container can be reached.
        findViewById<RelativeLayout>(R.id.follow_page_button)?.setOnClickListener {
            determineOfFollowing()
        }
        findViewById<Button>(R.id.follow_button)?.setOnClickListener {
            determineOfFollowing()
        }

        // The fragment gets the profile's _id, not the uid used for the follow check, under the
        // key "_id".
        val fragment = PostFragment()

        val bundle = Bundle()
        bundle.putString("_id", client?._id!!)
        fragment.arguments = bundle

        setUpFragment(fragment)
    }

    private fun determineOfFollowing() {

        // The flag is toggled before the request so the control shows the new state without
        // waiting for the server. Example: not following becomes true; bindButtons runs 110 ms
        // later and posts setUpFollowing for another 100 ms, so the repaint lands about 210 ms
        // after the click.
        isFollowing = !isFollowing

        Handler().postDelayed({
            bindButtons()
        }, 110)

        // FollowUser carries the viewed profile, the local user and the state wanted after the
        // toggle. The empty onSuccess leaves the already painted state as is.
        ServerHelper.followUser(
            FollowUser(
                client!!,
                transmiter!!,
                isFollowing
            ),
            onSuccess = {
            },
            onError = {
                // Undo the optimistic toggle when the request fails
                isFollowing = !isFollowing
                Handler().postDelayed({
                    // Repaints through the same 110 + 100 ms path as a click, now with the
                    // restored flag.
                    bindButtons()
                }, 110)
            })

    }

    /**
     * Swaps the user container for the fan-page one, then loads the picture and banner and sets
     * the name.
     */
    private fun setUpFanPage() {
        findViewById<LinearLayout>(R.id.container_user)?.visibility = View.GONE

        findViewById<LinearLayout>(R.id.container_fan_page)?.visibility = View.VISIBLE

        // In the picture request, the diskCacheStrategy(ALL) call comes after apply(), so ALL
        // rather than RESOURCE is the disk strategy used.
        GlideApp.with(this).load(client?.profile_url)
            .apply(
                RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            ).transition(
                DrawableTransitionOptions.with(DrawableAlwaysCrossFadeFactory())
            )
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(resources.getDrawable(R.drawable.avatar))
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // On failure, the avatar is set by hand. Returning false lets Glide go on with
                    // its own failure handling for the target.
                    findViewById<CircleImageView>(R.id.picture_fan_page)?.setImageDrawable(resources.getDrawable(
                        R.drawable.avatar
                    ))

                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false means Glide still delivers the resource to the same view
                    // through into(); the listener has set it already.
                    findViewById<CircleImageView>(R.id.picture_fan_page)?.setImageDrawable(resource)

                    return false
                }
            })
            .into(findViewById<CircleImageView>(R.id.picture_fan_page))


        // The banner skips the memory cache in both the options and the builder, so each load
        // comes from the disk cache or the source. It has no placeholder.
        GlideApp.with(this)
            .load(client?.banner)
            .apply(
                RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .skipMemoryCache(true)
            )
            .transition(
                DrawableTransitionOptions.with(DrawableAlwaysCrossFadeFactory())
            )
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .skipMemoryCache(true)
            .listener(object : RequestListener<Drawable> {
                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    findViewById<ImageView>(R.id.banner_fan_page)?.setImageDrawable(resource)
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // A failed banner load changes nothing, and the view keeps whatever it showed
                    // before.
                    return false
                }

            })
            .into(findViewById<ImageView>(R.id.banner_fan_page))

        findViewById<TextView>(R.id.fan_page_name)?.text = client?.user_name
    }

    private fun setUpFragment(fragment: Fragment) {
        val fragmentManager = supportFragmentManager

        val fragmentTransaction = fragmentManager.beginTransaction()
        // replace() swaps out any fragment already in R.id.container. The entry goes on the back
        // stack, but onBackPressed below does not call super, so back finishes the activity
        // instead of popping it.
        fragmentTransaction.replace(R.id.container, fragment)

        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
    }

    /**
     * Reads isFollowing when called, not when the posted runnable runs, and posts the matching
     * paint 100 ms later on the main thread's Handler.
     */
    internal fun bindButtons() {

        if (isFollowing) {
            Handler().postDelayed(
                {
                    setUpFollowing()
                },
                100
            )
        } else {
            Handler().postDelayed(
                {
                    setUpToFollow()
                },
                100
            )
        }
    }

    /**
     * Paints the followed state. A null isFanPage counts as a user profile; only true takes the
     * fan-page branch, which turns the like icon on, colours the text blue and returns.
     */
    private fun setUpFollowing() {

        if (client?.isFanPage != null) {

            if (client?.isFanPage!!) {
                findViewById<ImageView>(R.id.like_page_button_icon)?.setImageDrawable(resources.getDrawable(R.drawable.ic_like))
                findViewById<TextView>(R.id.like_page_button_text)
                    .setTextColor(Color.parseColor(ReactConstants.BLUE))
                return
            }
        }

        // setCompoundDrawables draws using the drawable's bounds, so the icon gets 60×60 px bounds
        // first; without them it would have zero size.
        val drawable = resources.getDrawable(R.drawable.ic_check_black_24dp)
        drawable.setBounds(0, 0, 60, 60)
        findViewById<Button>(R.id.follow_button).setCompoundDrawables(drawable, null, null, null)
        findViewById<Button>(R.id.follow_button)?.text = "Siguiendo"
        ViewCompat.setBackgroundTintList(findViewById<Button>(R.id.follow_button), ColorStateList.valueOf(resources.getColor(R.color.green)))
    }

    /**
     * Mirror of setUpFollowing for the not-followed state: the fan page gets the plain like icon
     * and dark grey text, and users get "Seguir" on a colorPrimary tint.
     */
    private fun setUpToFollow() {
        if (client?.isFanPage != null) {

            if (client?.isFanPage!!) {
                findViewById<ImageView>(R.id.like_page_button_icon)?.setImageDrawable(resources.getDrawable(R.drawable.icons8_facebook_like_48))
                findViewById<TextView>(R.id.like_page_button_text)
                    .setTextColor(Color.DKGRAY)
                return
            }
        }

        val drawable = resources.getDrawable(R.drawable.ic_person_add_black_24dp)
        drawable.setBounds(0, 0, 60, 60)
        findViewById<Button>(R.id.follow_button).setCompoundDrawables(drawable, null, null, null)
        findViewById<Button>(R.id.follow_button)?.text = "Seguir"
        ViewCompat.setBackgroundTintList(findViewById<Button>(R.id.follow_button), ColorStateList.valueOf(resources.getColor(R.color.colorPrimary)))
    }

    /**
     * Same loading as setUpFanPage, but into the user container's views, and it also shows
     * secondary_id under the name.
     */
    private fun setUpUserInfo() {

        findViewById<LinearLayout>(R.id.container_fan_page)?.visibility = View.GONE

        findViewById<LinearLayout>(R.id.container_user)?.visibility = View.VISIBLE

        GlideApp.with(this).load(client?.profile_url)
            .apply(
                RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            ).transition(
                DrawableTransitionOptions.with(DrawableAlwaysCrossFadeFactory())
            )
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(resources.getDrawable(R.drawable.avatar))
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    findViewById<CircleImageView>(R.id.user_image)?.setImageDrawable(
                        resources.getDrawable(
                            R.drawable.avatar
                        )
                    )
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    findViewById<CircleImageView>(R.id.user_image)?.setImageDrawable(resource)
                    return false
                }
            })
            .into(findViewById<CircleImageView>(R.id.user_image))


        GlideApp.with(this)
            .load(client?.banner)
            .apply(
                RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .skipMemoryCache(true)
            )
            .transition(
                DrawableTransitionOptions.with(DrawableAlwaysCrossFadeFactory())
            )
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .skipMemoryCache(true)
            .listener(object : RequestListener<Drawable> {
                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    findViewById<ImageView>(R.id.banner)?.setImageDrawable(resource)

                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }

            })
            .into(findViewById<ImageView>(R.id.banner))

        findViewById<TextView>(R.id.name_profile)?.text = client?.user_name
        findViewById<TextView>(R.id.sub_id)?.text = client?.secondary_id
    }

    /**
     * Only isFanPage == true selects the fan-page layout; null and false both fall through to the
     * user layout. Both paths log at error level.
     */
    private fun bindBasicInfo() {

        if (client?.isFanPage != null) {

            if (client?.isFanPage!!) {
                Log.e("VIEW PROxFILE", "LOADING FAN PAGE ${client?.isFanPage}")
                setUpFanPage()
                return
            }
        }
        Log.e("VIEW PROFILE", "LOADING USER PAGE ")
        setUpUserInfo()

    }

    override fun onBackPressed() {
        // Plays the return transition if the activity was started with one; otherwise it simply
        // finishes.
        finishAfterTransition()
    }
}
