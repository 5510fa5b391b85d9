/*
 * Runs audio playback commands in a started, never-bound service. Each start delivers a message
 * and an action code, which go to a player that is created on the first command and kept in
 * mediaPlayer until onDestroy stops it.
 */
package com.pritanor.android.smartechappinbox.helpers

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.pritanor.android.logger.SMTLogger
import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData

/**
 * Started by SMTInboxAudioView with "Action" (4 play, 5 pause, 6 stop, 7 seek), "Notification"
 * and, for a seek, "Progress" in milliseconds. One SMTMediaPlayer serves every audio row.
 */
class SMTInboxAudioPlayerService : Service() {

    private var mediaPlayer: SMTMediaPlayer? = null

    override fun onBind(intent: Intent?): IBinder? = null

    @Suppress("DEPRECATION")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            val notification =
                intent?.getParcelableExtra<SMTInboxMessageData>("Notification") ?: return START_NOT_STICKY
            // The player is created on first use and reused afterwards, so every later command
            // reaches the same instance.
            val player = mediaPlayer ?: SMTMediaPlayer(applicationContext).also { mediaPlayer = it }
            // A missing action reads as 0, and 0 or any other unknown code matches no branch and
            // does nothing.
            when (intent.getIntExtra("Action", 0)) {
                4 -> player.play(notification)
                5 -> player.pause(notification)
                6 -> player.stop(notification)
                // A seek without Progress goes to position 0.
                7 -> player.seekAudio(intent.getIntExtra("Progress", 0))
            }
        } catch (t: Throwable) {
            SMTLogger.printStackTrace(t)
        }
        // START_NOT_STICKY: the system does not recreate the service after killing it merely to
        // redeliver a null intent.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        mediaPlayer?.stopPlayer()
        super.onDestroy()
    }
}
