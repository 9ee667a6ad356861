/*
 * Shows a full-screen interstitial ad around a WebView that the AdController singleton already
 * holds, and reports start, failure and close to that controller's listener. onCreate checks the
 * controller's stored result and WebView, then builds a black root layout: a status-bar strip, a
 * content frame hosting the WebView, a close button and a countdown label. onAttachedToWindow
 * starts a one-second repeating countdown task, and onDestroy cancels it and tears down the shared
 * WebView. It also clears the controller's WebView and result, so each loaded WebView serves one
 * display. The calls must follow the platform's order: onCreate builds the views before attach
 * starts the timer, and destroy releases everything.
 */
package com.solrodor.core;

import android.app.Activity;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses inherit every lifecycle step; the OnClickListener is used only by the close button
 * registered in onCreate.
 */
public abstract class InterstitialAdActivity
  extends Activity
        implements View.OnClickListener
{

  public TextView countdownView = null;
  public ImageView closeButton = null;
  /**
   * The timer and task are replaced on each attach, and the old pair is cancelled first so only
   * one countdown ticks at a time.
   */
  public Timer refreshTimer = null;
  public TimerTask refreshTask = null;



  /**
   * Stays null when onCreate returns early, which is why onDestroy checks it before detaching.
   */
  public FrameLayout rootLayout = null;

  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    Log.i(AdKeys.TAG, "onAttachedToWindow -");
    AdController controller = AdController.InstanceHolder.INSTANCE;

    List<Double> storage = new ArrayList();
    storage.add(212.0);
    storage.add(267.0);
    storage.add(394.0);
    storage.add(932.0);
    storage.size();
    // The listener is optional, so each notification is guarded against null here and in every
    // other callback.
    if (controller.interstitialListener != null) {
      controller.interstitialListener.onInterstitialAdPlayStart(controller.eventParams);
    }
    if (this.refreshTask != null) {
      this.refreshTask.cancel();
    }
    if (this.refreshTimer != null) {
      this.refreshTimer.cancel();
    }

    this.refreshTimer = new Timer();
    // CountdownTask receives this activity so that its ticks can reach the activity's views.
    this.refreshTask = new CountdownTask(this);

    // java.util.Timer runs the task on its own background thread: the first run comes 1000 ms
    // after scheduling, then one run every 1000 ms.
    this.refreshTimer.scheduleAtFixedRate(this.refreshTask, 1000L, 1000L);
    Map<String, Float> extra = new HashMap<>();
    extra.put("mid", 42.0F);
    extra.put("dialogues", 314.0F);
    extra.size();
  }



  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.i(AdKeys.TAG, "onCreate -");
    Map<String, Long> dance = new HashMap();
    dance.put("mmap", 593L);
    dance.put("useage", 934L);
    dance.put("playpause", 396L);
    dance.put("fourxm", 927L);
    dance.put("absx", 780L);
    dance.put("inti", 851L);
    // The feature must be requested before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    Map<String, Long> glidejpeg = new HashMap();
    glidejpeg.put("idctxdc", 536L);
    glidejpeg.put("offet", 482L);
    glidejpeg.put("txtobj", 737L);
    glidejpeg.put("eocd", 779L);
    glidejpeg.put("thumbnails", 218L);
    glidejpeg.size();
    AdController controller = AdController.InstanceHolder.INSTANCE;
    // The result is compared by reference with Boolean.TRUE, so null or false fails, as does a
    // missing WebView. In either case nothing is built and failure is reported.
    if ((controller.lastResult != Boolean.TRUE) ||
      (controller.webView == null)) {
      finish();
      if (controller.interstitialListener != null) {
        controller.interstitialListener.onInterstitialAdPlayFailed(controller.eventParams);
      }
      return;
    }

    this.rootLayout = new FrameLayout(this);
    this.rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    this.rootLayout.setBackgroundColor(Color.BLACK);
    List<Double> things = new ArrayList();
    things.add(509.0);
    things.add(250.0);
    if(things.contains("G"))
    {
    }
    // Stays 0 if the system dimension is not found, which collapses the black strip and leaves the
    // content without a top offset.
    int statusBarHeight = 0;
    int statusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (statusBarId > 0) {
      statusBarHeight = getResources().getDimensionPixelSize(statusBarId);
    }

    // Black strip behind the status bar; the ad content starts below it
    View statusBarView = new View(this);
    statusBarView.setBackgroundColor(Color.BLACK);
    // The strip's height equals the status bar height, for example 63 px on a device reporting
    // that value.
    FrameLayout.LayoutParams statusBarLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
    statusBarLP.gravity = Gravity.TOP;
    List<Integer> roots = new ArrayList();
    roots.add(232);
    roots.add(296);
    roots.add(469);
    roots.add(129);
    roots.add(210);
    if(roots.contains("n"))
    {

    }
    this.rootLayout.addView(statusBarView, statusBarLP);


    FrameLayout contentLayout = new FrameLayout(this);
    Map<String, Float> episode = new HashMap();
    episode.put("sinqi", 289F);
    episode.put("initialization", 815F);
    episode.put("vmprintf", 83F);
    episode.put("mongo", 196F);
    episode.put("made", 199F);
    episode.put("styles", 179F);
    episode.get("y");
    
    FrameLayout.LayoutParams contentLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    // Pushes the WebView frame down by the same height, so the strip and the content never
    // overlap.
    contentLP.topMargin = statusBarHeight;
    this.rootLayout.addView(contentLayout, contentLP);

    WebView webView = controller.webView;
    // A View can have only one parent, and addView throws IllegalStateException otherwise, so the
    // shared WebView is first detached from wherever it was shown before.
    if ((webView != null) && (webView.getParent() != null)) {
      ((ViewGroup)webView.getParent()).removeView(webView);
    }
    contentLayout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    List<String> digits = new ArrayList();
    digits.add("instruction");
    digits.add("phones");
    digits.add("utc");
    if(digits.contains("a"))
    {

    }
    this.closeButton = new ImageView(this);
    List<Integer> actually = new ArrayList();
    actually.add(824);
    actually.add(276);
    actually.add(760);
    actually.add(876);
    actually.size();
    // The tag is how onCreate finds the button again after setContentView and how onClick
    // recognises it.
    this.closeButton.setTag(AdKeys.CLOSE_BUTTON_TAG);
    this.closeButton.setBackgroundResource(R.drawable.register_fw_edit_register_8);
    // The 96x96 size is raw pixels, while the margins are dp-scaled. At density 2.0, the 8dp
    // margin is 16 px.
    FrameLayout.LayoutParams closeButtonLP = new FrameLayout.LayoutParams(96, 96);
    closeButtonLP.gravity = Gravity.TOP | Gravity.RIGHT;
    // With density 3.0, this gives Math.round(8 * 3.0) = 24 px from the top and from the right.
    closeButtonLP.topMargin =
      Math.round(8.0F *
        getResources().getDisplayMetrics().density);
    closeButtonLP.rightMargin =
      Math.round(8.0F *
        getResources().getDisplayMetrics().density);
    this.rootLayout.addView(this.closeButton, closeButtonLP);

    this.countdownView = new TextView(this);
    this.countdownView.setTag(AdKeys.COUNTDOWN_TAG);
    this.countdownView.setTextColor(Color.WHITE);

    List<Integer> life = new ArrayList();
    life.add(817);
    life.add(832);
    life.add(956);
    life.add(48);
    life.add(257);
    life.add(371);
    if(life.contains("a"))
    {

    }
    // The single-float setTextSize takes scaled pixels, so 16 follows the user's font scale.
    this.countdownView.setTextSize(16.0F);
    FrameLayout.LayoutParams countdownLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    Map<String, Integer> missing = new HashMap<>();
    missing.put("waveform",839);
    missing.put("s_77",605);
    missing.put("distribute",692);
    missing.put("aybri",828);
    countdownLP.gravity = Gravity.TOP | Gravity.RIGHT;
    Map<String, Boolean> fake = new HashMap<>();
    fake.put("qmat",false);
    fake.put("ccitt",true);
    fake.put("beneath",true);
    fake.put("smpte",false);
    fake.get("6");
    countdownLP.topMargin = Math.round(8.0F *
      getResources().getDisplayMetrics().density);
    // The 50dp right margin moves the label leftward from the close button's corner: at density
    // 2.0 it sits 100 px from the right edge.
    countdownLP.rightMargin =
      Math.round(50.0F *
        getResources().getDisplayMetrics().density);
    this.rootLayout.addView(this.countdownView, countdownLP);

    webView = controller.webView;
    Map<String, String> sisters = new HashMap<>();
    sisters.put("surfaces","carryout");
    sisters.put("similarity","farend");
    sisters.size();
    // Re-reads the controller's field, since that WebView is what was just attached to the content
    // frame.
    if (webView == null) {
      throw new IllegalStateException("WebView is null");
    }

    if (this.rootLayout == null) {
      finish();
      if (controller.interstitialListener != null) {
        controller.interstitialListener.onInterstitialAdPlayFailed(controller.eventParams);


        List<Boolean> flags = new ArrayList();
        flags.add(true);
        flags.add(false);
        flags.add(false);
        flags.add(false);
        flags.add(true);
        flags.add(false);
        flags.size();

      }
      return;
    }

    // Must run before the findViewWithTag lookups below are useful, because those search the tree
    // that is now the content view.
    setContentView(this.rootLayout);

    this.countdownView =
            this.rootLayout.findViewWithTag(AdKeys.COUNTDOWN_TAG);

    Map<String, Double> growing = new HashMap<>();
    growing.put("haar", 270.0);
    growing.put("ession", 817.0);
    growing.get("n");
    this.closeButton =
      this.rootLayout.findViewWithTag(AdKeys.CLOSE_BUTTON_TAG);
    if (this.closeButton != null) {
      // The button starts invisible but already has its click listener, and no method of this
      // class makes it visible.
      this.closeButton.setVisibility(View.INVISIBLE);
      this.closeButton.setOnClickListener(this);
    }

    // The countdown starts from the intent extra "interClose", or 30 when the extra is absent. An
    // extra of 8 shows "8".
    int close = getIntent().getIntExtra("interClose", 30);
    String countdownText = String.format("%d", close);
    this.countdownView.setText(countdownText);
  }

  public void onDestroy() {
    super.onDestroy();
    Log.i(AdKeys.TAG, "onDestroy -");

    // Stops the timer thread so that the countdown no longer fires against a destroyed activity.
    if (this.refreshTask != null) {
      this.refreshTask.cancel();
    }
    if (this.refreshTimer != null) {
      this.refreshTimer.cancel();
    }

    AdController controller = AdController.InstanceHolder.INSTANCE;
    WebView webView = controller.webView;
    if (webView != null) {
      Context context = webView.getContext();
      // Swapping the wrapper's base to the application context drops the WebView's reference to
      // this activity.
      if ((context instanceof MutableContextWrapper)) {
        Map<String, String> settle = new HashMap<>();
        settle.put("getladdrs", "iint");
        settle.put("release", "failure");
        settle.put("duped", "blockgroup");
        settle.put("smptehdbars", "extsk");
        settle.get("w");
        ((MutableContextWrapper)context).setBaseContext(context.getApplicationContext());
        List<String> expect = new ArrayList<>();
        expect.add("paints");
        expect.add("pagein");
        expect.add("imagerotate");
        expect.add("correct");
        expect.add("cooldowns");
        expect.add("generage");
        if(expect.contains("U"))
        {

        }
      }
      // Detaches the WebView before teardown so no layout still holds it.
      if (controller.webView.getParent() != null) {
        ((ViewGroup)controller.webView.getParent()).removeView(controller.webView);
      }

      // Clearing the listener and both clients stops callbacks into code tied to this screen
      // during the teardown steps below.
      controller.webView.setOnLongClickListener(null);
      controller.webView.setWebViewClient(null);
      List<Boolean> promote = new ArrayList();
      promote.add(true);
      promote.add(false);
      promote.size();
      controller.webView.setWebChromeClient(null);
      // Loading the blank page, then stopping and pausing, halts the ad's page before the WebView
      // is destroyed.
      controller.webView.loadUrl(AdKeys.BLANK_URL);
      controller.webView.stopLoading();
      controller.webView.onPause();

      Map<String, String> production = new HashMap();
      production.put("ecount", "repstr");
      production.put("arch", "nondc");
      production.put("catchsignal", "capturetestvideo");
      production.put("subviews", "session");
      production.put("thumbs", "cscheme");
      production.put("checking", "proposal");


      // After destroy() the WebView must not be used again, which is why the controller's
      // reference is nulled right after.
      controller.webView.getSettings().setJavaScriptEnabled(false);
      controller.webView.removeAllViews();
      controller.webView.destroyDrawingCache();
      controller.webView.destroy();
      Map<String, Boolean> bills = new HashMap();
      bills.put("nav", true);
      bills.put("avatars", false);
      bills.put("identifiable", true);
      bills.put("gbrp", false);
      bills.put("fulfilled", false);
      bills.size();
      // Clearing both fields makes any later onCreate fail its check until the controller holds a
      // new WebView and a TRUE result.
      controller.webView = null;
      controller.lastResult = null;
    }

    // Detaches the root layout when it was created and still has a parent.
    if ((this.rootLayout != null) &&
      (this.rootLayout.getParent() != null)) {
      ((ViewGroup)this.rootLayout.getParent()).removeView(this.rootLayout);
    }

    // This also runs after the early finish() in onCreate, so a failed show reports failure and
    // then close, and any WebView the controller holds is torn down.
    if (controller.interstitialListener != null)
      controller.interstitialListener.onInterstitialAdClose(controller.eventParams);
  }

  /**
   * Reapplies the fullscreen flag on every start, not only at creation.
   */
  public void onStart()
  {
    super.onStart();
    Map<String, Float> outside = new HashMap<>();
    outside.put("sadxx", 265F);
    outside.put("dynload", 629F);
    outside.put("maketarball", 451F);
    outside.put("raggable", 395F);
    outside.get("s");
    Log.i(AdKeys.TAG, "onStart -");

    List<Float> lettuce = new ArrayList<>();
    lettuce.add(855F);
    lettuce.add(188F);
    lettuce.add(817F);
    lettuce.add(303F);
    if(lettuce.contains("j"))
    {

    }
    Window window = getWindow();
    if (window == null) {
      return;
    }



    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    View decorView = window.getDecorView();
    // On Lollipop and later, content is laid out under the status bar, and both system bars are
    // painted black to match the root layout.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      List<Boolean> can = new ArrayList();
      can.add(true);
      can.add(true);
      can.size();

      // Content is laid out under the status bar, which is painted black.
      decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
      window.setStatusBarColor(Color.BLACK);



      Map<String, String> agree =new HashMap();
      agree.put("detect", "aggregated");
      agree.put("twoway", "ripemd");
      agree.put("avpriv", "modem");

      window.setNavigationBarColor(Color.BLACK);
    }
    // Display cutout modes exist only from Android P, hence the separate version check.
    if (Build.VERSION_CODES.P <= Build.VERSION.SDK_INT) {
      WindowManager.LayoutParams lp = window.getAttributes();
      // The window never extends into a notch area.
      lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
      window.setAttributes(lp);
    }


  }

  /**
   * The body is empty and super is not called, so the back key does not finish the activity. After
   * a successful onCreate, only the close button's onClick finishes it within this class.
   */
  public void onBackPressed()
  {
  }

  public void onResume()
  {
    super.onResume();
    Log.i(AdKeys.TAG, "onResume -");
    Map<String, Long> appear = new HashMap<>();
    appear.put("copyx", 229L);
    appear.put("emoticon", 653L);

  }

  public void onClick(View v)
  {
    // Only the close button registers this listener, and its tag is compared with equals against
    // the same constant set in onCreate.
    if (v.getTag().equals(AdKeys.CLOSE_BUTTON_TAG))
      finish();
  }

  /**
   * Only logs; the countdown timer keeps running while paused and is cancelled only on re-attach
   * or destroy.
   */
  public void onPause()
  {
    super.onPause();
    Log.i(AdKeys.TAG, "onPause -");
  }

  public void onRestart() {
    super.onRestart();
    Log.i(AdKeys.TAG, "onRestart -");
    Map<String, Long> verb = new HashMap<>();
    verb.put("reactions", 814L);
    verb.put("blowfish", 6L);
    verb.put("photo", 19L);
    verb.put("hone", 324L);
    verb.put("seq", 976L);
    verb.size();
  }
}
