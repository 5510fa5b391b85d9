/*
 * Plays the local audio file of one inbox message at a time through MediaPlayer, only once audio
 * focus allows it, and reports its state as local broadcasts whose action is the message's trid
 * and whose "AudioAction" extra is 1 for playing, 0 for stopped, 2 for error and 3 for progress.
 * play stores the message and calls initSetup, which requests focus. A granted request re-enters
 * initSetup, which builds the player and prepares it asynchronously. onPrepared then calls play
 * again, and because the trid matches, playMedia starts playback. A runnable polls progress every
 * 100 ms. stopPlayer releases the player and clears focus, polling and the current message.
 */
package com.pritanor.android.smartechappinbox.helpers

import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.pritanor.android.logger.SMTLogger
import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData

/**
 * Implements the player and audio-focus callbacks itself, so every listener registered on the
 * player and on the focus request is this same object.
 */
class SMTMediaPlayer(val context: Context) : MediaPlayer.OnCompletionListener,
    MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener,
    AudioManager.OnAudioFocusChangeListener {

    /**
     * Built only on API 26 and later inside requestAudioFocus; if removeAudioFocus reads it before
     * it is built, the access throws and is caught there.
     */
    private lateinit var audioFocusRequest: AudioFocusRequest

    /**
     * True only from onPrepared until the next completion, error or stopPlayer release; pause,
     * seek, resume and release act on the player only while it holds.
     */
    private var mIsPrepared: Boolean = false

    /**
     * The message that owns the player; its trid is both the identity that play, pause and stop
     * compare and the action of every broadcast sent.
     */
    private var notification: SMTInboxMessageData? = null

    private var mediaPlayer: MediaPlayer? = null

    /**
     * Uses the Looper of the thread that constructs this object, so the progress runnable runs on
     * that thread.
     */
    var seekHandler = Handler()

    private lateinit var audioManager: AudioManager

    /**
     * Set when focus comes back as delayed, so initSetup does not ask again and the gain callback
     * builds the player instead.
     */
    private var playbackDelayed = false
    /**
     * Set only by a granted focus request; initSetup builds the player only when it is true.
     */
    private var playbackNowAuthorized = false
    private val focusLock = Any()

    /**
     * Builds a fresh player for the message's local file and starts preparing it; any failure
     * discards the player and broadcasts an error for that message.
     */
    private fun initMediaPlayer(notification: SMTInboxMessageData) {

        try {
            // A player still preparing or left from an earlier try is released before its
            // replacement.
            mediaPlayer?.release()
            mediaPlayer = MediaPlayer()

            mediaPlayer?.setOnCompletionListener(this)

            mediaPlayer?.setOnErrorListener(this)

            mediaPlayer?.setOnPreparedListener(this)

            mediaPlayer?.setOnSeekCompleteListener(this)

            // Puts the new player in the idle state that setDataSource requires.
            mediaPlayer?.reset()

            val audioAttributes = AudioAttributes.Builder()
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build()

            mediaPlayer?.setAudioAttributes(audioAttributes)

            mediaPlayer?.setDataSource(notification.mMediaLocalPath)

            // Returns at once; playback continues in onPrepared when preparation finishes.
            mediaPlayer?.prepareAsync()

            // Polling starts before preparation ends, but the runnable reports only while the
            // player is playing, so early ticks just reschedule.
            seekHandler.postDelayed(moveSeekBarThread, 100)

        } catch (ex: Throwable) {
            SMTLogger.printStackTrace(ex)
            mediaPlayer?.release()
            mediaPlayer = null
            notifyPlayerError(notification)
        }
    }

    /**
     * Calls play with the stored message; because that message and the player both exist and the
     * trids match, play goes to playMedia, which starts the prepared player.
     */
    override fun onPrepared(mediaPlayer: MediaPlayer?) {
        mIsPrepared = true

        notification?.let {
            play(it)
        }
    }

    /**
     * Reposts itself every 100 ms while a player exists. Once mediaPlayer is null, or a call
     * inside the try throws before the repost, the chain ends until initMediaPlayer posts it
     * again.
     */
    private val moveSeekBarThread = object : Runnable {
        override fun run() {
            if (mediaPlayer != null) {
                try {
                    if (mediaPlayer?.isPlaying == true) {
                        val currentPosition = mediaPlayer?.currentPosition
                        val duration = mediaPlayer?.duration

                        if (currentPosition != null && duration != null) {
                            notifyPlayingProgress(currentPosition, duration)
                        }
                    }
                    seekHandler.postDelayed(this, 100)
                } catch (th: Throwable) {
                    SMTLogger.printStackTrace(th)
                }
            }
        }
    }

    /**
     * Runs in two phases: the first call asks for focus, and requestAudioFocus calls back in after
     * a grant to build the player. While a delayed request is pending, it does nothing.
     */
    private fun initSetup(notification: SMTInboxMessageData?) {

        if (playbackNowAuthorized) {
            notification?.let { initMediaPlayer(it) }
        } else {
            if (!playbackDelayed) {
                requestAudioFocus()
            }
        }
    }

    /**
     * Sends action 1 with the position and duration in milliseconds right after start, so
     * listeners can draw the bar before the first poll.
     */
    private fun notifyAudioPlaying() {
        try {
            if (notification != null) {
                val actionIntent = Intent(notification!!.smtPayload.trid)
                actionIntent.putExtra("AudioAction", 1)
                actionIntent.putExtra("AudioProgressRate", mediaPlayer!!.currentPosition)
                actionIntent.putExtra("AudioMaxDuration", mediaPlayer!!.duration)
                sendLocalBroadCast(actionIntent)
            }
        } catch (th: Throwable) {
            SMTLogger.printStackTrace(th)
        }

    }

    private fun notifyAudioStop() {
        try {
            if (notification != null) {
                val actionIntent = Intent(notification!!.smtPayload.trid)
                actionIntent.putExtra("AudioAction", 0)
                sendLocalBroadCast(actionIntent)
            }
        } catch (th: Throwable) {
            SMTLogger.printStackTrace(th)
        }
    }

    /**
     * Takes the message as a parameter so initMediaPlayer can report on the message it was given,
     * not only on the stored field.
     */
    private fun notifyPlayerError(notification: SMTInboxMessageData?) {
        try {
            if (notification != null) {
                val actionIntent = Intent(notification.smtPayload.trid)
                actionIntent.putExtra("AudioAction", 2)
                sendLocalBroadCast(actionIntent)
            }
        } catch (th: Throwable) {
            SMTLogger.printStackTrace(th)
        }
    }

    /**
     * Sends action 3 with the polled position and duration, for example 1500 of 30000 ms.
     */
    private fun notifyPlayingProgress(mCurrentPosition: Int, mediaDuration: Int) {
        try {
            if (notification != null) {
                val actionIntent = Intent(notification!!.smtPayload.trid)
                actionIntent.putExtra("AudioAction", 3)
                actionIntent.putExtra("AudioProgressRate", mCurrentPosition)
                actionIntent.putExtra("AudioMaxDuration", mediaDuration)
                sendLocalBroadCast(actionIntent)
            }
        } catch (th: Throwable) {
            SMTLogger.printStackTrace(th)
        }

    }

    /**
     * Keeps the player and its position so playMedia or a focus gain can resume with start; no
     * broadcast is sent on pause.
     */
    private fun pauseMedia() {

        if (mIsPrepared) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.pause()
            }
        }
    }

    /**
     * A prepared idle player is started and announced. An unprepared one is rebuilt from the
     * stored message. A prepared player that is already playing is left alone.
     */
    private fun playMedia() {
        if (mediaPlayer != null) {
            try {
                if (mIsPrepared && mediaPlayer?.isPlaying == false) {
                    mediaPlayer?.start()
                    notifyAudioPlaying()
                } else {
                    if (!mIsPrepared) {
                        initMediaPlayer(notification!!)
                    }
                }
            } catch (ex: Throwable) {
                SMTLogger.printStackTrace(ex)
            }
        }
    }

    /**
     * completion listener
     */
    override fun onCompletion(mp: MediaPlayer?) {
        // Because the flag is cleared first, stopPlayer skips its release branch and only removes
        // polling and focus, broadcasts stop and clears the message.
        mIsPrepared = false
        stopPlayer()
    }

    /**
     * Codes other than the three listed return at once without a log or broadcast. Returning true
     * marks the error as handled, so MediaPlayer does not go on to call onCompletion.
     */
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        var error = ""
        mIsPrepared = false
        when (what) {
            MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK -> error =
                "MEDIA ERROR NOT VALID FOR PROGRESSIVE PLAYBACK "
            MediaPlayer.MEDIA_ERROR_SERVER_DIED -> error = "MEDIA ERROR SERVER DIED "
            MediaPlayer.MEDIA_ERROR_UNKNOWN -> error = "MEDIA ERROR UNKNOWN "
            else -> return true
        }

        SMTLogger.d(
            "SMTInboxAudioPlayerService",
            "$error$extra"
        )

        notifyPlayerError(notification)

        return true
    }

    /**
     * Acts only when the given message has the same trid as the current one; others are ignored.
     */
    fun pause(notification: SMTInboxMessageData) {
        if (this.notification != null) {
            if (this.notification?.smtPayload?.trid == notification.smtPayload?.trid) {
                pauseMedia()
            }
        }
    }

    /**
     * For the same trid with a live player, this resumes or starts through playMedia. A different
     * message stops the current one first. With no player yet, the message is stored and focus
     * setup begins, so a repeat call while focus is delayed makes no new request.
     */
    fun play(notification: SMTInboxMessageData) {
        if (this.notification != null && mediaPlayer != null) {
            if (this.notification?.smtPayload?.trid == notification.smtPayload.trid) {
                playMedia()
                return
            } else {
                stopPlayer()
            }
        }
        this.notification = notification

        initSetup(notification)
    }

    /**
     * Ignored until prepared; listeners see the new position through the next progress poll.
     */
    fun seekAudio(mMsec: Int) {
        if (mediaPlayer != null && mIsPrepared) {
            mediaPlayer?.seekTo(mMsec)
        }
    }

    /**
     * Stops only when the given message is the current one, matched by trid.
     */
    fun stop(notification: SMTInboxMessageData) {
        if (this.notification != null && this.notification?.smtPayload?.trid == notification.smtPayload?.trid) {
            stopPlayer()
        }
    }

    /**
     * A prepared player is stopped if playing and released, paused or not. Focus, the progress
     * polling and the current message are cleared in every case.
     */
    fun stopPlayer() {
        try {
            if (mediaPlayer != null && mIsPrepared) {
                if (mediaPlayer!!.isPlaying) {
                    mediaPlayer!!.stop()
                }
                mediaPlayer!!.release()
                mediaPlayer = null
                mIsPrepared = false
            }

            seekHandler.removeCallbacks(moveSeekBarThread)
            removeAudioFocus()
            notifyAudioStop()
            // Cleared last so that notifyAudioStop still carries the old trid.
            notification = null
        } catch (th: Throwable) {
            SMTLogger.printStackTrace(th)
        }
    }

    /**
     * Abandons focus with the API that matches how it was requested, then resets both flags so the
     * next play asks for focus again.
     */
    private fun removeAudioFocus() {
        try {
            when (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                true -> audioManager.abandonAudioFocusRequest(audioFocusRequest)
                else -> audioManager.abandonAudioFocus(this)
            }
            playbackNowAuthorized = false
            playbackDelayed = false
        } catch (th: Throwable) {
            SMTLogger.printStackTrace(th)
        }
    }

    /**
     * On API 26 and later, it requests focus with an AudioFocusRequest that accepts delayed gain.
     * Older versions use the stream-based request, which has no delayed result.
     */
    private fun requestAudioFocus() {

        //Requesting audio focus

        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        try {
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {

                    val audioAttributes = AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build()

                    audioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).apply {
                        setAudioAttributes(audioAttributes)
                        setAcceptsDelayedFocusGain(true)
                        // Focus changes are delivered through a Handler on the thread that made
                        // the request.
                        setOnAudioFocusChangeListener(this@SMTMediaPlayer, Handler())
                    }.build()

                    val res = audioManager.requestAudioFocus(audioFocusRequest)

                    // A grant authorizes playback. A delay sets the waiting flag. A failure or any
                    // other result leaves playback unauthorized.
                    synchronized(focusLock) {
                        when (res) {
                            AudioManager.AUDIOFOCUS_REQUEST_GRANTED -> {
                                playbackNowAuthorized = true
                            }
                            AudioManager.AUDIOFOCUS_REQUEST_FAILED -> {
                                playbackNowAuthorized = false
                            }
                            AudioManager.AUDIOFOCUS_REQUEST_DELAYED -> {
                                playbackDelayed = true
                                playbackNowAuthorized = false
                            }
                            else -> {
                                playbackNowAuthorized = false
                            }
                        }
                    }
                    // After the result is recorded, a granted request re-enters initSetup to build
                    // the player straight away, a delayed one waits for the gain callback, and a
                    // refused one is reported as a player error.
                    if (playbackNowAuthorized) {
                        initSetup(notification!!)
                    } else if (!playbackDelayed) {
                        notifyPlayerError(notification)
                    }

                }
                else -> {
                    // On older versions, only a grant counts; any other result is broadcast as an
                    // error.
                    playbackNowAuthorized =
                        (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
                            .requestAudioFocus(
                                this, AudioManager.STREAM_MUSIC,
                                AudioManager.AUDIOFOCUS_GAIN
                            ) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED

                    if (playbackNowAuthorized) {
                        initSetup(notification!!)
                    } else {
                        notifyPlayerError(notification)
                    }
                }
            }

        } catch (th: Throwable) {
            SMTLogger.printStackTrace(th)
        }
    }

    /**
     * Delivers inside this process only; receivers register for the message's trid as the action.
     */
    private fun sendLocalBroadCast(actionIntent: Intent?) {
        try {
            LocalBroadcastManager.getInstance(context).sendBroadcast(actionIntent!!)
        } catch (th: Throwable) {
            SMTLogger.printStackTrace(th)
        }
    }

    /**
     * Nothing to do; the progress poll reports the position after a seek.
     */
    override fun onSeekComplete(mp: MediaPlayer) {

    }

    /**
     * audio focus callback method
     */
    override fun onAudioFocusChange(focusChange: Int) {

        // A gain either builds the player after a delayed grant or resumes a prepared one. A
        // transient loss pauses, ducking lowers the volume, and a permanent loss stops and
        // releases everything.
        when (focusChange) {
            // Resume playback / Gain the focus
            AudioManager.AUDIOFOCUS_GAIN -> {
                if (playbackDelayed) {
                    synchronized(focusLock) {
                        playbackDelayed = false
                    }
                    // Calls initMediaPlayer directly because playbackNowAuthorized is still false
                    // here, and initSetup would otherwise skip building the player.
                    initMediaPlayer(notification!!)
                } else if (mIsPrepared && mediaPlayer != null) {
                    if (!mediaPlayer!!.isPlaying) mediaPlayer!!.start()
                    // Restores full volume after ducking, whether it paused or kept playing.
                    mediaPlayer!!.setVolume(1.0f, 1.0f)
                }
            }

            //Temporary focus lost
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                // Lost focus for a short time, but we have to stop
                // playback. We don't release the media player because playback
                // is likely to resume
                playbackDelayed = false

                if (mediaPlayer != null) {
                    if (mediaPlayer!!.isPlaying) {
                        // The stored message matches itself, so pause reaches pauseMedia and keeps
                        // the position for a later gain.
                        pause(notification!!)
                    }
                }
            }

            // Lost focus for a short time, but it's ok to keep playing at an attenuated level
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {

                if (mediaPlayer?.isPlaying == true) {
                    // Plays on at 10% volume; a later gain restores 1.0.
                    mediaPlayer?.setVolume(0.1f, 0.1f)
                }
            }

            // Lost focus for an unbounded amount of time. Stop playback and release media player
            AudioManager.AUDIOFOCUS_LOSS -> {
                playbackDelayed = false
                // The stored message matches itself, so stopPlayer runs: it releases a prepared
                // player, abandons focus and clears the message.
                stop(notification!!)

                playbackNowAuthorized = false
                playbackDelayed = false
                notifyAudioStop()
            }

        }
    }

}
