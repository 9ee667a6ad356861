/*
 * A singleton on the main looper. start and the ON_PAUSE branch of onStateChanged toggle running,
 * and handleMessage does the counting. running, delayMillis and lastStartTime carry the wait in
 * progress across a pause, while intervalIndex and accumulatedSeconds only grow and are never
 * reset here. Each beat goes out through the analytics singleton, which drops it if analytics has
 * not finished init.
 */
package com.project.mirrorcore.heartbeat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.project.mirrorcore.MirrorAnalyticsSDK;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts foreground time in stepped intervals and reports the running total as a
 * "native_heartbeat" event. All scheduling uses message what 19 on this handler's looper. Pausing
 * keeps the unfinished part of the current interval for the next resume.
 */
public class HeartbeatReporter extends Handler implements LifecycleEventObserver {
    public static final int INITIAL_STATE;

    static {
        INITIAL_STATE = 0;
    }

    /**
     * These are the delays between beats, in seconds. The index stops at the last entry, so
     * reported totals run 10, 30, 60, 120, then grow by 60 per beat.
     */
    public final int[] intervalSeconds = {10, 20, 30, 60};
    public final AtomicLong accumulatedSeconds = new AtomicLong(0L); // Accumulated seconds for the current app session Active time

    public volatile int intervalIndex = 0; // Index pointing to the next interval in intervalSeconds (increases progressively but capped at max index)
    public volatile boolean running = false; // Flag indicating the handler is actively scheduling messages
    /**
     * Together with delayMillis, this lets ON_PAUSE work out how much of the current wait is left.
     */
    public volatile long lastStartTime = SystemClock.elapsedRealtime(); // SystemClock.elapsedRealtime() when the current waiting period started
    /**
     * Starts at 10000 ms. After a pause, it holds only the part of the wait that was left.
     */
    public volatile long delayMillis = intervalSeconds[0] * 1000L; // Currently scheduled delay in milliseconds before sending the next message (starts with the first interval)

    // --- Singleton Instance ---
    public static class InstanceHolder {
        // Use getMainLooper() to ensure callbacks happen on the main thread from the start
        public static final HeartbeatReporter instance = new HeartbeatReporter(Looper.getMainLooper());
    }
    // --- End Singleton Instance ---

    public HeartbeatReporter(Looper looper) {
        // Any looper works here. The singleton uses the main looper, so handleMessage and the
        // activity callbacks run on the same thread.
        super(looper);
    }

    // Method to start the heartbeat scheduling
    public void start() {
        // A start while already running does nothing, so repeated resumes do not add extra beats.
        if (running) return;
        running = true;
        // Marks the start of the wait for delayMillis, which ON_PAUSE later measures against.
        lastStartTime = SystemClock.elapsedRealtime();
        // A remainder under a second fires at once. For example, a 20000 ms wait paused after
        // 19500 ms leaves 500 ms, which is sent immediately on resume.
        if (delayMillis < 1000) { // If the delay is less than 1 second, send immediately
            sendEmptyMessage(19);
        } else {
            // If the running flag becomes false between the check and here,
            // sendEmptyMessageDelayed might post one last message before the stop logic
            // can remove it. Adding a check helps reduce this very small window.
            if (running) { // Double-check flag before posting delayed message
                removeMessages(19); // Avoid duplicates
                sendEmptyMessageDelayed(19, delayMillis);
            }
        }
    }

    // Handle incoming messages
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 19) { // heartbeat message
            // If stopped between dispatch and handling, just exit
            if (!running) {
                // A beat delivered after running was cleared adds no time and schedules nothing.
                return;
            }

            // Add the scheduled interval duration to the total active time
            accumulatedSeconds.addAndGet(intervalSeconds[intervalIndex]);

            // Report the accumulated active time
            long totalActiveTime = accumulatedSeconds.get();
            HashMap<String, Object> heartbeatParams = new HashMap<>();
            // passTime is a decimal string of seconds, built from whole scheduled intervals rather
            // than measured elapsed time.
            heartbeatParams.put("passTime", Long.toString(totalActiveTime));

            // Before analytics init, mirrorCPTrankEvent drops this beat, but its seconds stay
            // counted in the total.
            MirrorAnalyticsSDK.mirrorGetInstance().mirrorCPTrankEvent("native_heartbeat", heartbeatParams);

            // --- Logic for scheduling the *next* heartbeat ---

            // Reset lastStartTime as this is now the start of a new waiting period
            // We need a timestamp from when the delay (currently `this.delayMillis`) starts.
            lastStartTime = SystemClock.elapsedRealtime();

            // Advance the interval index for the *next* delay, capped at the max index
            if (intervalIndex < intervalSeconds.length - 1) {
                // The index steps from 0 to 3 once each, then the 60-second interval repeats.
                intervalIndex++;
            }

            // Update the delay *for the next scheduled post* based on the (potentially advanced) index
            delayMillis = intervalSeconds[intervalIndex] * 1000L;

            // Schedule the *next* message using the now updated delayMillis
            if (running) { // Check flag again before sending next message
                // Keeps at most one beat pending.
                removeMessages(19); // Ensure only one is pending
                // For example, after the first beat (total 10) the index becomes 1 and the wait
                // 20000 ms, and that beat adds 20 for a total of 30. From index 3 onward, every
                // wait is 60000 ms.
                sendEmptyMessageDelayed(19, delayMillis);
            }
        }
    }

    // Handle lifecycle events - requires this class to be registered as an observer
    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Only resume and pause matter; every other lifecycle event is ignored.
        switch (event) {
            // Every resume calls start, whose running check prevents double scheduling.
            case ON_RESUME:
                // Re-start heartbeat when app comes to foreground
                start();
                break;
            case ON_PAUSE:
                // A second pause without a resume must not subtract elapsed time from delayMillis
                // again.
                if (!running) {
                    return;
                }
                running = false; // Stop future scheduling

                // Remove the *currently scheduled* message from the queue
                removeMessages(19);

                // Calculate time spent in the current interval before pausing
                long currentTime = SystemClock.elapsedRealtime();
                // For example, a 30000 ms wait paused after 12000 ms leaves delayMillis at 18000.
                // On resume that wait runs, and the beat still adds the full 30 seconds. Time
                // spent paused never counts, since start() resets lastStartTime.
                long passedTime = currentTime - lastStartTime; // How long since the current delay started

                // Calculate the remaining time in the *current* interval
                // If negative, means it should have fired; treat remaining as 0
                delayMillis = Math.max(0, delayMillis - passedTime); // Pending delay to fire on resume

                // accumulatedSeconds only accumulates full intervals; the partial interval is not counted here.
                break;

        }
    }
}
