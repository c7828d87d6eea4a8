/*
 * Lists phrases from a string-array resource, filters them by the search box text, and plays a
 * matching raw sound when a row is tapped. onCreate loads a banner and an interstitial ad, builds
 * the adapter, fills the list with init, and then starts the polling loop in detect. That loop
 * re-runs init on the UI thread whenever the search text changes. Each tap raises play_count,
 * which the loop reads together with ad_time to decide when to show the interstitial.
 */
package com.example.mbg_voice

import android.media.MediaPlayer
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import kotlin.concurrent.thread

class MainActivity : AppCompatActivity() {
    lateinit var myAdapter: ArrayAdapter<String>
    lateinit var mInterstitialAd: InterstitialAd
    lateinit var mAdView: AdView
    /**
     * Parallel to voice: index i in word is the label whose sound name is voice[i], and init keeps
     * both lists aligned.
     */
    var word = mutableListOf<String>()
    var voice = mutableListOf<String>()
    /**
     * Set on the first tap so later taps can stop the previous player without touching an
     * uninitialized lateinit.
     */
    var media_init = false
    var play_count = 0
    /**
     * Counts loop passes; with a 10 ms sleep each pass, 6000 passes take at least about 60
     * seconds.
     */
    var ad_time = 0
    var last_input = ""
    lateinit var mediaPlayer: MediaPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        MobileAds.initialize(this) {}

        mAdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        mInterstitialAd = InterstitialAd(this).apply { adUnitId = "ca-app-pub-0000000000000000/0000000000"}
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        mInterstitialAd.adListener = object : AdListener() {
            // Reloads after the ad is closed so that a later show has an ad ready.
            override fun onAdClosed() {
                // Load the next interstitial.
                mInterstitialAd.loadAd(AdRequest.Builder().build())
            }
            override fun onAdFailedToLoad(errorCode: Int) {
                mInterstitialAd.show()
            }
        }

        // adapter setup
        val itemLayout = android.R.layout.simple_list_item_1
        // Created before init because init clears and refills this adapter.
        myAdapter = ArrayAdapter(this, itemLayout)
        init()
        detect()
    }

    // Polls the search bar for changes and shows an interstitial after enough playbacks
    private fun detect (){
        thread{
            while(!isDestroyed) {
                val search_input: String = findViewById<EditText>(R.id.search_bar).text.toString()
                Log.e("search input", search_input)
                SystemClock.sleep(10)
                ad_time += 1
                // Filters only when the text has changed, so an unchanged box does not rebuild the
                // list every 10 ms.
                if (last_input !=search_input ){
                    last_input = search_input
                    runOnUiThread {
                        init(search_input)
                    }
                }
                // Both limits must be passed, for example on pass 6001 with 11 taps; both counters
                // reset even when no ad is loaded.
                if (ad_time > 6000 && play_count > 10){
                    runOnUiThread {
                        if (mInterstitialAd.isLoaded) {
                            mInterstitialAd.show()
                        } else {
                            Log.d("TAG", "The interstitial wasn't loaded yet.")
                        }
                    }
                    ad_time = 0
                    play_count = 0
                }
            }
        }
    }

    fun init(search : String = "") {
        val stringArray = resources.getStringArray(R.array.talk)
        word.clear()
        voice.clear()
        for (entry in stringArray) {
            // An entry such as "hello@greet" gives the label "hello" and the raw resource name
            // "greet".
            val split_list = entry.split("@")
            if (split_list[0].contains(search)) {
                word.add(split_list[0])
                voice.add(split_list[1])
            }
        }
        myAdapter.clear()
        myAdapter.addAll(word)
        findViewById<ListView>(R.id.listview).adapter = myAdapter

        // The listener is set again on each filter, and position indexes voice, which holds the
        // same entries in the same order as the adapter.
        findViewById<ListView>(R.id.listview).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if(media_init) {
                    mediaPlayer.stop()
                    mediaPlayer.reset()
                }
                // Looks up the raw resource id from the name stored for the tapped row.
                val voice_id = resources.getIdentifier(voice[position], "raw", packageName)
                mediaPlayer = MediaPlayer.create(this@MainActivity, voice_id)
                media_init = true
                play_count += 1
                mediaPlayer.start()
            }
        }
    }
}
