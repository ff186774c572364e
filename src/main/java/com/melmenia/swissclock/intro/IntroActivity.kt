/*
 * Runs a three-page intro in a pager that cannot be swiped, or forwards straight to HomeActivity
 * once the intro has been marked done. setPages builds the pages, the indicator, a slower scroller
 * and a page listener: the listener collapses the toolbar on page 0 and expands it after a delay
 * on later pages. onNextClick moves forward one page and fades in that page's title. On the last
 * page it stores the done flag and opens HomeActivity instead. hideActionBar and showActionBar
 * share mToolbarHeight and mVaActionBar, and a hide must run first so the toolbar height is
 * captured before any expand.
 */
package com.melmenia.swissclock.intro

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.melmenia.swissclock.HomeActivity
import com.melmenia.swissclock.R
import com.melmenia.swissclock.intro.fragments.InfoFinishFragment
import com.melmenia.swissclock.intro.fragments.InfoPermissionFragment
import com.melmenia.swissclock.intro.fragments.InfoStartFragment
import com.melmenia.swissclock.utility.FixedSpeedScroller
import com.melmenia.watch.core.NotificationHelper
import com.melmenia.watch.core.PreferenceHelper
import com.melmenia.watch.core.ViewPagerAdapter
import com.melmenia.watch.core.view.LockableViewPager
import com.rd.PageIndicatorView
import com.rd.animation.type.AnimationType
import com.rd.draw.data.Orientation
import com.rd.draw.data.RtlMode

class IntroActivity : AppCompatActivity(),
    DataChangeListener {
    private var mToolbarHeight: Int = 0
    private val mAnimDuration: Long = 500
    private lateinit var mVaActionBar: ValueAnimator

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The flag is set by onNextClick on the last page.
        if (PreferenceHelper.isIntroDone(applicationContext)) {
            val intent = Intent(this, HomeActivity::class.java)
            // Copies the extras of the intent that launched this activity, so anything passed in
            // still reaches HomeActivity.
            intent.putExtras(getIntent())
            startActivity(intent)
            finish()
        }
        setContentView(R.layout.activity_intro)
        // This resolves to this class's animated setTitle(String), not
        // Activity.setTitle(CharSequence), because String is the more specific parameter type.
        setTitle("")
        val toolbar = findViewById<Toolbar>(R.id.my_toolbar)
        setSupportActionBar(toolbar)

        setPages()


        // Channels are created here on every onCreate of this activity.
        val notificationHelper = NotificationHelper(applicationContext)
        notificationHelper.createChannels()
    }

    //-- Pages
    private fun setPages() {
        //Init Data
        val adapter = ViewPagerAdapter(supportFragmentManager)
        // Insertion order sets page indices 0 to 2. onNextClick uses these titles, and page 0 has
        // an empty one.
        adapter.addFragment(InfoStartFragment.newInstance(), "")
        adapter.addFragment(InfoPermissionFragment.newInstance(), "Authorisations")
        adapter.addFragment(InfoFinishFragment.newInstance(), "Done")

        //Lock Swipe
        val pager = findViewById<LockableViewPager>(R.id.pager)
        // With swiping off, only onNextClick changes pages, so the title and the done flag stay in
        // step with the position.
        pager.setSwipeable(false)
        //Set Data
        pager.adapter = adapter
        setIndicator()

        //animated action bar
        val mPageChangeListener: ViewPager.SimpleOnPageChangeListener =
            object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Page 0 collapses the toolbar right away. Any other page expands it after 500
                    // ms, once the page transition has had time to run.
                    if (position == 0) {
                        hideActionBar()
                    } else {
                        Handler().postDelayed({
                            showActionBar()
                        }, 500)
                    }
                }
            }

        findViewById<LockableViewPager>(R.id.pager).addOnPageChangeListener(mPageChangeListener)

        // Force call to onPageSelected for pager's initial position.
        findViewById<LockableViewPager>(R.id.pager).post(Runnable {
            // The posted call runs after the pager is attached, so the first hideActionBar can
            // read a measured toolbar height instead of 0.
            mPageChangeListener.onPageSelected(
                findViewById<LockableViewPager>(R.id.pager).getCurrentItem()
            )
        })

        // Replace the pager's scroller to slow down page transitions
        try {
            // The field is looked up on ViewPager itself because it is declared there. If the
            // lookup or the assignment fails, the error is only printed and the pager keeps its
            // default scroller.
            val mScroller = ViewPager::class.java.getDeclaredField("mScroller")
            mScroller.isAccessible = true
            val scroller = FixedSpeedScroller(
                findViewById<LockableViewPager>(R.id.pager).context,
                1000
            )
            mScroller[findViewById<LockableViewPager>(R.id.pager)] = scroller
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }

    //Interface
    override fun onNextClick() {
        // This detects the last page. For example, on index 2 with 3 pages, 2 + 1 == 3, so the
        // intro ends.
        if (findViewById<LockableViewPager>(R.id.pager).currentItem + 1 == (findViewById<LockableViewPager>(
                R.id.pager
            ).adapter as ViewPagerAdapter).count
        ) {
            //End
            PreferenceHelper.saveIntroDone(applicationContext, true)

            val intent = Intent(this, HomeActivity::class.java)
            intent.putExtra(HomeActivity.INTRO_DONE_INTENT, true)
            startActivity(intent)
            finish()
        } else {
            //Next Page
            findViewById<LockableViewPager>(R.id.pager).setCurrentItem(
                findViewById<LockableViewPager>(R.id.pager).currentItem + 1
            )
            // The title is read after setCurrentItem, so it belongs to the new page. Moving from 0
            // to 1 gives "Authorisations".
            setTitle(
                (findViewById<LockableViewPager>(R.id.pager).adapter as ViewPagerAdapter).getPageTitle(
                    findViewById<LockableViewPager>(R.id.pager).currentItem
                ) as String
            )
        }
    }

    //-- Indicator
    private fun setIndicator() {
        // The indicator starts on the first dot, matching the pager's initial item 0.
        findViewById<PageIndicatorView>(R.id.pageIndicatorView).setSelected(0)
        findViewById<PageIndicatorView>(R.id.pageIndicatorView).setAnimationType(AnimationType.SCALE)
        findViewById<PageIndicatorView>(R.id.pageIndicatorView).setOrientation(Orientation.HORIZONTAL)
        findViewById<PageIndicatorView>(R.id.pageIndicatorView).setRtlMode(RtlMode.Off)
        findViewById<PageIndicatorView>(R.id.pageIndicatorView).setInteractiveAnimation(false)
        findViewById<PageIndicatorView>(R.id.pageIndicatorView).setAutoVisibility(true)
        findViewById<PageIndicatorView>(R.id.pageIndicatorView).setFadeOnIdle(false)
    }

    //-- Action Bar
    fun hideActionBar() {
        // The height is captured only once, while the toolbar still has its full size. Later calls
        // must not re-read it, because the animation shrinks the layout height, and a fresh read
        // could return 0.
        if (mToolbarHeight == 0) {
            mToolbarHeight = findViewById<Toolbar>(R.id.my_toolbar).height
        }

        // Each call builds a new animator that drives the toolbar's layout-param height from the
        // full height down to 0.
        mVaActionBar = ValueAnimator.ofInt(mToolbarHeight, 0)
        mVaActionBar.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animator: ValueAnimator) {
                (findViewById<Toolbar>(R.id.my_toolbar).layoutParams as AppBarLayout.LayoutParams).height =
                    animator.animatedValue as Int
                // requestLayout is needed for each new height to take effect.
                findViewById<Toolbar>(R.id.my_toolbar).requestLayout()
            }
        })
        mVaActionBar.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // The action bar is hidden only after the height reaches 0, so the collapse stays
                // visible until it ends.
                if (supportActionBar != null) {
                    supportActionBar!!.hide()
                }
            }
        })
        mVaActionBar.setDuration(mAnimDuration)
        mVaActionBar.start()
    }

    fun showActionBar() {
        // If the bar is already showing, the method returns early, so moving from page 1 to 2 does
        // not animate again.
        if (supportActionBar!!.isShowing) {
            return
        }
        // This expands from 0 back to the height cached by hideActionBar.
        mVaActionBar = ValueAnimator.ofInt(0, mToolbarHeight)
        mVaActionBar.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animator: ValueAnimator) {
                (findViewById<Toolbar>(R.id.my_toolbar).layoutParams as AppBarLayout.LayoutParams).height =
                    animator.animatedValue as Int
                findViewById<Toolbar>(R.id.my_toolbar).requestLayout()
            }
        })
        mVaActionBar.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                // The bar is shown at the start, so it is visible while it grows.
                if (supportActionBar != null) {
                    supportActionBar!!.show()
                }
            }
        })
        mVaActionBar.setDuration(mAnimDuration)
        mVaActionBar.start()
    }

    //--- Title
    override fun setTitle(title: String) {

        // Fade out, swap the title on repeat, then fade back in
        val animation = AlphaAnimation(1.0f, 0.0f)
        // The fade out takes 200 ms. One REVERSE repeat then fades back in over 200 ms, for 400 ms
        // in all.
        animation.duration = 200
        animation.repeatCount = 1
        animation.repeatMode = Animation.REVERSE
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {}
            // The repeat fires when alpha reaches 0, so the text changes while it is invisible.
            override fun onAnimationRepeat(animation: Animation?) {
                findViewById<Toolbar>(R.id.my_toolbar).title = title
            }
        })

        //Inject Text
        if (title != findViewById<Toolbar>(R.id.my_toolbar).title) {
            findViewById<Toolbar>(R.id.my_toolbar).startAnimation(animation)
        }
    }
}
