/*
 * Robolectric tests set up one MainActivity per test instance, read its list through the adapter,
 * type into the search bar, and click rows. They then check activity fields such as last_input,
 * ad_time, play_count and mediaPlayer. waitFor lets background work catch up before the main
 * looper is idled.
 */
package com.example.mbg_voice

import android.os.Looper
import android.widget.EditText
import android.widget.ListView
import com.google.android.gms.ads.AdListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity = controller.get()
    val list = activity.findViewById<ListView>(R.id.listview)

    init {
        // Gives every media source default info so ShadowMediaPlayer can prepare the raw voice
        // resources.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
    }

    fun shown() = (0 until list.count).map { list.getItemAtPosition(it) }

    fun waitFor(done: () -> Boolean) {
        // Up to 5000 one-millisecond sleeps, about five seconds, that stop sleeping once done()
        // holds; idling then runs work posted to the main thread.
        repeat(5000) { if (!done()) Thread.sleep(1) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun startShowsEveryPhraseInOrder() {
        assertEquals(listOf("Good morning", "Good night", "Thank you"), shown())
    }

    @Test
    fun searchNarrowsTheList() {
        activity.findViewById<EditText>(R.id.search_bar).setText("night")
        waitFor { activity.last_input == "night" }
        assertEquals(listOf("Good night"), shown())
        // Once destroyed, ad_time must stay the same across two reads taken 100 ms apart.
        controller.destroy()
        Thread.sleep(100)
        val polls = activity.ad_time
        Thread.sleep(100)
        assertEquals(polls, activity.ad_time)
    }

    @Test
    fun tapPlaysTheVoiceAndStopsThePrevious() {
        list.performItemClick(null, 0, 0)
        val first = shadowOf(activity.mediaPlayer)
        list.performItemClick(null, 2, 0)
        val second = shadowOf(activity.mediaPlayer)
        // Position 2 is "Thank you", so it must play R.raw.thanks.
        assertEquals(R.raw.thanks to State.STARTED, second.sourceResId to second.state)
        assertEquals(State.IDLE, first.state)
    }

    @Test
    fun interstitialShowsAfterMoreThanTenPlays() {
        var closed = 0
        val listener = activity.mInterstitialAd.adListener!!
        activity.mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() = listener.onAdClosed().also { closed++ }
        }
        repeat(10) { list.performItemClick(null, 1, 0) }
        val polls = activity.ad_time
        // Ten plays plus more than 1000 ad_time units must still show no interstitial.
        waitFor { activity.ad_time > polls + 1000 }
        assertEquals(0, closed)
        list.performItemClick(null, 1, 0)
        waitFor { activity.play_count == 0 }
        // show() clears isLoaded, so true means the ad was requested again after closing.
        assertEquals(1 to true, closed to activity.mInterstitialAd.isLoaded)
    }
}
