/*
 * A TimerTask whose run method, called on the Timer's thread, posts tick to the main handler. tick
 * parses the countdown label and lowers it by one. When the label is already at 0, tick shows the
 * close button and cancels the task.
 */
package com.solrodor.core;

import android.view.View;

import java.util.TimerTask;

/**
 * The interstitial's once-a-second tick. It counts the label down and shows the close button once
 * the count would go below zero.
 */
public class CountdownTask extends TimerTask {
    public final InterstitialAdActivity activity;

    public CountdownTask(InterstitialAdActivity activity) {
        this.activity = activity;
    }

    private void tick() {
        try {
            if (activity.countdownView != null) {
                // The label must hold an integer. A parse failure falls into the catch below, and
                // that tick changes nothing.
                int count = Integer.parseInt(activity.countdownView.getText().toString());
                // For example, a label starting at 5 counts down to 0 on the fifth tick, and the
                // sixth tick, reading 0, reveals the button.
                if (count - 1 < 0) {
                    activity.countdownView.setText(String.format("%d", 0));
                    if (activity.closeButton != null) {
                        activity.closeButton.setVisibility(View.VISIBLE);
                    }
                    // TimerTask.cancel stops future runs from the Timer. A tick that was already
                    // posted would only repeat this branch at 0.
                    cancel();
                } else {
                    activity.countdownView.setText(String.format("%d", count - 1));
                }
            }
        } catch (Exception e) {
        }
    }

    @Override public void run() {
        // The Timer runs on its own thread; the views change on the main thread.
        AdController.getInstance().mainHandler.post(this::tick);
    }
}
