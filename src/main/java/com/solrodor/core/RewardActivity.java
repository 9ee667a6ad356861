/*
 * Borrows AdController's shared views for one ad playback. onCreate adds adContainer to its
 * content, wires the close-tagged view to finish, and seeds the countdown label.
 * onAttachedToWindow reports play start and runs a one-second Timer whose ticks are posted to the
 * main thread. onDestroy stops the timer, strips and destroys the shared webView, detaches
 * adContainer and reports close. Each webAdListener callback fires only when the listener is
 * non-null.
 */
package com.solrodor.core;

import android.app.Activity;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Full-screen host for the shared adContainer. The reward fires once a countdown, started from
 * currentEntry.timeout or 30, goes below zero.
 */
public abstract class RewardActivity extends Activity {

    // ----------------------------------------------------------

    public TextView countdownView = null;
    /**
     * Recreated on every window attach and cancelled in onDestroy.
     */
    public Timer timer = null;
    public TimerTask timerTask = null;

    /* Activity interface >>>>>>>> */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(AdKeys.TAG, "onCreate -");
        if (AdController.getInstance().adContainer != null) {
            // addContentView uses the container's own layout params. A view that still has a
            // parent cannot be added again, which is why onDestroy removes it from its parent.
            addContentView(AdController.getInstance().adContainer, AdController.getInstance().adContainer.getLayoutParams());
            View close = AdController.getInstance().adContainer.findViewWithTag(AdKeys.CLOSE_BUTTON_TAG);


            if (close != null) {
                // Closing only finishes the activity; all cleanup happens in onDestroy.
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }


            // adContainer must hold a TextView tagged COUNTDOWN_TAG, because the result is used
            // straight away with no null check.
            countdownView = AdController.getInstance().adContainer.findViewWithTag(AdKeys.COUNTDOWN_TAG);
            countdownView.setText(String.format("%d", AdController.getInstance().currentEntry != null ? AdController.getInstance().currentEntry.timeout : 30));


        } else {
            // finish() does not return early, so the play failure is still reported, and onDestroy
            // will later report close as well.
            finish();
            if (AdController.getInstance().webAdListener != null) {
                AdController.getInstance().webAdListener.onWebAdPlayFailed("play failed - missing parent panel");
            }

        }

    }

    @Override public void onStart() {
        super.onStart();


        Log.i(AdKeys.TAG, "onStart -");
        Window window = getWindow();


        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);


            WindowManager.LayoutParams windowParams = window.getAttributes();
            // Short-edges cutout mode exists only from API 28.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                windowParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            window.setAttributes(windowParams);
        }
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(8);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
    }

    @Override public void onRestart() {
        super.onRestart();
        Log.i(AdKeys.TAG, "onRestart -");
    }

    @Override public void onResume() {
        super.onResume();
        Log.i(AdKeys.TAG, "onResume -");
    }

    @Override public void onPause() {
        super.onPause();
        Log.i(AdKeys.TAG, "onPause -");
    }

    @Override public void onAttachedToWindow() {
        super.onAttachedToWindow();


        Log.i(AdKeys.TAG, "onAttachedToWindow -");

        if (AdController.getInstance().webAdListener != null) {
            AdController.getInstance().webAdListener.onWebAdPlayStart();
        }


        // Cancelling any earlier timer keeps a repeated attach from running two countdowns.
        if (timerTask != null) {
            timerTask.cancel();
        }

        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            // < 1초마다 카운트다운, 0 미만이면 보상 지급 >
            private void tick() {
                try {
                    if (countdownView != null) {
                        int count = Integer.parseInt(countdownView.getText().toString());
                        if (count - 1 < 0) {
                            countdownView.setText(String.format("%d", 0));


                            cancel();
                            if (AdController.getInstance().webAdListener != null) {
                                AdController.getInstance().webAdListener.onReward(AdKeys.REWARD_KEY);
                            }

                        } else {
                            countdownView.setText(String.format("%d", count - 1));
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override public void run() {
                // run executes on the Timer's own thread, and posting tick to mainHandler keeps
                // all TextView access on the UI thread.
                AdController.getInstance().mainHandler.post(this::tick);
            }
        };
        // The first tick comes one second after attach, then one per second at a fixed rate.
        timer.scheduleAtFixedRate(timerTask, 1000, 1000);


    }

    @Override public void onDestroy() {
        super.onDestroy();
        Log.i(AdKeys.TAG, "onDestroy -");
        if (timerTask != null) {
            timerTask.cancel();
        }

        if (timer != null) {
            timer.cancel();
        }

        if (AdController.getInstance().webView != null) {
            Context context = AdController.getInstance().webView.getContext();

            // Repoints the wrapper to the application context so the WebView no longer holds this
            // activity as its base.
            if (context instanceof MutableContextWrapper) {
                ((MutableContextWrapper) AdController.getInstance().webView.getContext()).setBaseContext(context.getApplicationContext());
            }

            if (AdController.getInstance().webView.getParent() != null) {
                ((ViewGroup) AdController.getInstance().webView.getParent()).removeView(AdController.getInstance().webView);
            }

            AdController.getInstance().webView.setOnLongClickListener(null);

            AdController.getInstance().webView.setWebViewClient(null);
            AdController.getInstance().webView.setWebChromeClient(null);


            // < 빈 페이지 로드 >
            AdController.getInstance().webView.loadUrl(AdKeys.BLANK_URL);


            // < ====== 초기화 과정 ====== >
            AdController.getInstance().webView.stopLoading();
            AdController.getInstance().webView.onPause();
            AdController.getInstance().webView.getSettings().setJavaScriptEnabled(false);
            AdController.getInstance().webView.removeAllViews();
            AdController.getInstance().webView.destroyDrawingCache();
            AdController.getInstance().webView.destroy();
            AdController.getInstance().webView = null;
            AdController.getInstance().lastResult = null;


        }

        // Detaching the container frees it to be added to another parent later.
        if (AdController.getInstance().adContainer != null && AdController.getInstance().adContainer.getParent() != null) {
            ((ViewGroup) AdController.getInstance().adContainer.getParent()).removeView(AdController.getInstance().adContainer);
        }

        // Close is reported on every destroy, including after a missing-container play failure.
        if (AdController.getInstance().webAdListener != null) {
            AdController.getInstance().webAdListener.onWebAdClose();
        }




    }



    /* < Activity interface <<<<<<<< */
}
