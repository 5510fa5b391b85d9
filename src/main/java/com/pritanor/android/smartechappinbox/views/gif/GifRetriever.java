/*
 * Wraps Glide's StandardGifDecoder. setBytes parses the GIF, and startAnimation starts one thread
 * that walks the frames once, hands each bitmap to the listener and sleeps between frames.
 * stopAnimation clears the volatile animating flag and interrupts the thread, and the flag is
 * checked again under the instance lock before each callback. The bitmap provider allocates fresh
 * bitmaps and arrays, and its release methods do nothing, leaving discarded buffers to the garbage
 * collector.
 */
package com.pritanor.android.smartechappinbox.views.gif;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.pritanor.android.logger.SMTLogger;

/**
 * Decodes a GIF and plays its frames once, each after its own delay, on a thread of its own.
 * Every decoded frame goes to the OnFrameAvailable listener, on that thread.
 */
public final class GifRetriever {

    public interface OnFrameAvailable {
        void onFrameAvailable(Bitmap bitmap);
    }

    private final StandardGifDecoder decoder = new StandardGifDecoder(new GifDecoder.BitmapProvider() {
        @NonNull
        @Override
        public Bitmap obtain(int width, int height, @NonNull Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(@NonNull Bitmap bitmap) {
        }

        @NonNull
        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(@NonNull byte[] bytes) {
        }

        @NonNull
        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(@NonNull int[] array) {
        }
    });
    private OnFrameAvailable onFrameAvailable;
    private volatile boolean animating;
    private Thread animationThread;

    public void setBytes(byte[] bytes) {
        // Parses the whole GIF into the decoder; startAnimation reads its frames from there.
        decoder.read(bytes);
    }

    public void setOnFrameAvailable(OnFrameAvailable onFrameAvailable) {
        this.onFrameAvailable = onFrameAvailable;
    }

    public boolean isAnimating() {
        return animating;
    }

    public int getCurrentFrameIndex() {
        // Comes straight from the decoder, so it reflects the frame the animation thread last
        // advanced to.
        return decoder.getCurrentFrameIndex();
    }

    public int getFrameCount() {
        return decoder.getFrameCount();
    }

    /**
     * Synchronized with stopAnimation, so starting and stopping cannot interleave. A call while a
     * pass is running returns without starting a second thread.
     */
    public synchronized void startAnimation() {
        if (animating || decoder.getFrameCount() == 0) {
            return;
        }
        animating = true;
        animationThread = new Thread(() -> {
            try {
                // Ends after the last frame or at a stop. For 3 frames the thread delivers three
                // frames and sleeps only twice.
                for (int i = 0; i < decoder.getFrameCount() && animating; i++) {
                    // advance must come before getNextFrame, which renders the frame the decoder's
                    // counter now points at.
                    decoder.advance();
                    Bitmap frame = decoder.getNextFrame();
                    // Under the lock that stopAnimation takes, so no frame follows a stop.
                    synchronized (this) {
                        // Inside the lambda, this is the GifRetriever itself, so this block uses
                        // the same monitor as startAnimation and stopAnimation.
                        if (!animating) {
                            break;
                        }
                        if (onFrameAvailable != null) {
                            // The listener runs on the animation thread while the lock is held. A
                            // slow listener therefore delays stopAnimation, and any view work it
                            // does must be handed to the main thread.
                            onFrameAvailable.onFrameAvailable(frame);
                        }
                    }
                    // There is no sleep after the last frame, so the thread ends right after
                    // delivering it.
                    if (animating && i < decoder.getFrameCount() - 1) {
                        Thread.sleep(decoder.getNextDelay());
                    }
                }
            } catch (InterruptedException ignored) {
                // stopAnimation interrupts the delay.
            } catch (Throwable t) {
                SMTLogger.INSTANCE.printStackTrace(t);
            } finally {
                // Cleared on every exit, so startAnimation can run again after a pass ends, is
                // stopped or fails.
                animating = false;
            }
        }, "GifRetriever");
        animationThread.start();
    }

    public synchronized void stopAnimation() {
        animating = false;
        // A listener that calls stopAnimation from the animation thread re-enters the lock, since
        // Java monitors are reentrant, and does not interrupt itself; the cleared flag alone ends
        // its loop.
        if (animationThread != null && animationThread != Thread.currentThread()) {
            animationThread.interrupt();
        }
        animationThread = null;
    }
}
