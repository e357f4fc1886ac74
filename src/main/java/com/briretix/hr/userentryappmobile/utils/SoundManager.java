/*
 * Plays short sound effects through one shared SoundPool. getInstance lazily creates the single
 * instance, and initialize loads four raw sounds and keeps their pool ids. playClickSound maps a
 * Constants code to one of those ids, so initialize must run first; before that, every id is 0 and
 * nothing plays. Loading is asynchronous, so a play right after initialize may be silent.
 */
package com.briretix.hr.userentryappmobile.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.briretix.hr.userentryappmobile.R;

public class SoundManager {

    private SoundPool soundPool;
    private static SoundManager  singleton;
    private int audioNfcSuccess;
    private int audioNfcError;
    private int audioVader;
    private int audioBinSuccess;
    private int audioTimerBeepShort;

    public SoundManager() {
        // With one stream, starting a sound while another plays stops the older one, since every
        // play uses priority 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // at or above api v 21 (lollipop)
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(1)
                    .build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
        }
    }

    public static void initialize(Context context) {
        SoundManager.getInstance().loadSound(context);
    }

    /**
     * Synchronized, so concurrent first calls cannot create two pools.
     */
    public synchronized static SoundManager getInstance() {
        if (singleton == null) {
            singleton = new SoundManager();
        }
        return singleton;
    }

    public void loadSound(Context context) {

        // Each load returns the pool's id for that sound, which playClickSound later passes to
        // play.
        audioNfcSuccess = soundPool.load(context,R.raw.nfcsuccess, 1);
        audioNfcError = soundPool.load(context,R.raw.nfcerror, 1);
        audioBinSuccess = soundPool.load(context,R.raw.binsuccessshort, 1);
        audioTimerBeepShort = soundPool.load(context,R.raw.timerbeepshort, 1);
    }

    public void playClickSound(int audio_id) {

        // Any code other than these four plays nothing.
        switch (audio_id) {
            case Constants.AUDIO_NFC_SUCCESS:
                // Full volume on both channels, priority 0, no loop and normal speed.
                soundPool.play(audioNfcSuccess, 1, 1, 0, 0, 1f);
                break;
            case Constants.AUDIO_NFC_ERROR:
                soundPool.play(audioNfcError, 1, 1, 0, 0, 1f);
                break;
            case Constants.AUDIO_BIN_SUCCESS_SHORT:
                soundPool.play(audioBinSuccess, 1, 1, 0, 0, 1f);
                break;
            case Constants.AUDIO_TIMER_BEEP_SHORT:
                soundPool.play(audioTimerBeepShort, 1, 1, 0, 0, 1f);
                break;
        }
    }
}
