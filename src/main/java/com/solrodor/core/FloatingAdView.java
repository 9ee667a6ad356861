/*
 * Shows a draggable image ad in its own window above an activity. The constructor sizes and places
 * it from AdController's adConfig, loads adConfig.imageUrl with Picasso, and schedules a fade to
 * 40% alpha after 30 seconds. attachToActivity adds it through the WindowManager taken from the
 * context wrapper, and scheduleDetach removes it and clears the controller's isShowing and adView,
 * both on the main thread. Touch handling moves the window with the finger and keeps the spot in
 * the static savedPosition, so a later instance opens there. It also restores full opacity while
 * pressed and reports short, spaced-out taps to the DismissListener. adConfig must be set and the
 * constructor needs a MutableContextWrapper.
 */
package com.solrodor.core;

import android.app.Activity;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FloatingAdView extends ImageView {
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every path returns true, so the view claims each gesture; claiming ACTION_DOWN is what
        // makes MOVE and UP arrive here.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 손가락이 눌림
                lastDownTime = System.currentTimeMillis();

                // < 예약된 반투명 처리 취소 >
                for (Runnable r : pendingRunnables) {
                    // Cancels every fade queued so far, including the constructor's, so the ad
                    // stays opaque while it is touched.
                    if (r != null) handler.removeCallbacks(r);
                }


                // < 불투명 복원 >
                setAlpha(1.0f);


                break;


            case MotionEvent.ACTION_MOVE:
                // 손가락이 움직임
                try {
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();

                    // Centres the window on the finger: with a 300 px wide window and rawX 500, x
                    // becomes 500 - 150 = 350.
                    int newX = (int) (event.getRawX() - params.width / 2);
                    int newY = (int) (event.getRawY() - params.height / 2);
                    params.x = newX;
                    params.y = newY;

                    // savedPosition is updated only after updateViewLayout returns, so a failed
                    // update or a missing window manager leaves the remembered spot unchanged.
                    if (windowManager != null) {
                        windowManager.updateViewLayout(this, params);

                        savedPosition.x = newX;
                        savedPosition.y = newY;
                    }
                } catch (Exception e) {
                    Log.w(AdKeys.TAG, "", e);
                }


                break;


            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 손가락이 떨어짐

                // < 30초 후 반투명 처리 >
                Runnable r = () -> setAlpha(0.4f);
                pendingRunnables.add(r);
                handler.postDelayed(r, 1000 * 30);


                // < 짧은 터치 >
                if ((System.currentTimeMillis() - lastDownTime) < 150) {
                    long currentTime = System.currentTimeMillis();


                    // < 연속 탭 막기 >
                    if ((currentTime - lastTapTime) < 500) {
                        // < 연속 탭은 무시 >
                    } else {
                        // < 마지막 탭 시각 기록 >
                        lastTapTime = currentTime;


                        // < 탭 알림 >
                        if (listener != null) {
                            listener.onTap();
                        }
                        return true;
                    }
                }


                break;
        }


        return true;
    }


    // ---------------------------------------------------------------------------------------


    public Handler handler = new Handler(Looper.getMainLooper());
    public long lastDownTime;
    public long lastTapTime;
    public List<Runnable> pendingRunnables = new ArrayList<>();


    /**
     * Static, so the dragged spot outlives this view and is applied by the next FloatingAdView;
     * (-1, -1) means nothing has been saved.
     */
    public static Point savedPosition = new Point(-1, -1);
    public DismissListener listener = null;


    public WindowManager windowManager = null;
    public MutableContextWrapper contextWrapper = null;






    // ---------------------------------------------------------------------------------------


    public FloatingAdView(Context context) {

        super(context);


        // < 컨텍스트 임시 보관 >
        contextWrapper = (MutableContextWrapper) context;


        // < 화면 정보 >
        Size screenSize = ScreenUtils.getScreenSize(context.getApplicationContext());


        // < 레이아웃 생성 >
        WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        // frameSize is in dp and is converted to px, because window params take pixels.
        param.width = DimensionUtils.dpToPx(context, AdController.getInstance().adConfig.frameSize.getWidth());
        param.height = DimensionUtils.dpToPx(context, AdController.getInstance().adConfig.frameSize.getHeight());


        // < 원점 - x축 >
        int x = AdController.getInstance().adConfig.maxSize.x >= 0 ? AdController.getInstance().adConfig.maxSize.x < 50 ? (int) (AdController.getInstance().adConfig.maxSize.x / 100f * screenSize.getWidth()) : AdController.getInstance().adConfig.maxSize.x == 50 ? (int) (screenSize.getWidth() * 0.5f - param.width * 0.5f) : (int) (AdController.getInstance().adConfig.maxSize.x / 100f * screenSize.getWidth() - param.width) : AdController.getInstance().adConfig.minSize.x;


        // < 원점 - y축 >
        int y = AdController.getInstance().adConfig.maxSize.y >= 0 ? AdController.getInstance().adConfig.maxSize.y < 50 ? (int) (AdController.getInstance().adConfig.maxSize.y / 100f * screenSize.getHeight()) : AdController.getInstance().adConfig.maxSize.y == 50 ? (int) (screenSize.getHeight() * 0.5f - param.height * 0.5f) : (int) (AdController.getInstance().adConfig.maxSize.y / 100f * screenSize.getHeight() - param.height) : AdController.getInstance().adConfig.minSize.y;


        // < 기억된 원점 복구 >
        if (savedPosition.x != -1 || savedPosition.y != -1) {
            x = savedPosition.x;
            y = savedPosition.y;
        }


        param.x = x;
        param.y = y;


        param.format = PixelFormat.RGBA_8888;
        param.gravity = Gravity.LEFT | Gravity.TOP;


        // < 윈도우 타입 >
        param.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;


        // < 포커스 비활성, 외부 터치 허용 >
        param.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;


        // < 상태 바 초기 상태 전환 >
        param.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        try {
            // The ALWAYS cutout mode needs API 30, SHORT_EDGES needs 28, and below 28 the field is
            // left alone.
            if (Build.VERSION.SDK_INT >= 30) {
                param.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
            } else if (Build.VERSION.SDK_INT >= 28) {
                param.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        } catch (Exception e) {
            Log.w(AdKeys.TAG, "", e);
        }


        // < 레이아웃 적용 >
        setLayoutParams(param);


        // < view: 이미지 로딩 >
        Picasso.get().load(AdController.getInstance().adConfig.imageUrl).into(this);


        // < 30초 후 반투명 처리 >
        Runnable r = () -> setAlpha(0.4f);
        pendingRunnables.add(r);
        handler.postDelayed(r, 1000 * 30);


    }


    /**
     * Creates the wrapper only if none exists; otherwise it repoints the existing wrapper, which
     * the view also uses as its own context.
     */
    public void setContext(Context context) {
        if (contextWrapper == null) {
            contextWrapper = new MutableContextWrapper(context);
        } else {
            contextWrapper.setBaseContext(context);
        }
    }
    /**
     * If the view is already attached it is removed first, so addView is never called twice for
     * it. The window manager is fetched from the current wrapper base, and addView is deferred
     * until the decor view has run the work already queued for it. A failure there is only logged.
     */
    public void attachToActivity(Activity activity) {

        // onVisible
        AdController.getInstance().mainHandler.post(() -> {

            // < 중복 접근 방지 - detach view >
            if (getParent() != null && windowManager != null) {
                windowManager.removeView(this);
            }


            // < 윈도우 매니저 획득 >
            windowManager = (WindowManager) contextWrapper.getSystemService(Context.WINDOW_SERVICE);


            // < view 초기화 완료 지점 접근 >
            activity.getWindow().getDecorView().post(() -> {

                // < 뷰 추가 >
                if (windowManager != null) {
                    try {
                        windowManager.addView(this, getLayoutParams());
                    } catch (Exception e) {
                        Log.w(AdKeys.TAG, "", e);
                    }
                }
            });


        });


    }
    /**
     * Posting to mainHandler lets callers on any thread request removal safely.
     */
    public void scheduleDetach() {
        // onUnVisible
        AdController.getInstance().mainHandler.post(this::detach);
    }
    /**
     * Only an attached view with a window manager is removed, and only then are isShowing and
     * adView reset; otherwise the controller state is left as it is.
     */
    private void detach() {
        if (getParent() != null && windowManager != null) {
            windowManager.removeView(this);
            AdController.getInstance().isShowing = false;
            AdController.getInstance().adView = null;
        }
    }


    // ---------------------------------------------------------------------------------------


    public void setListener(DismissListener listener) {
        this.listener = listener;
    }


    /**
     * onTap runs on the main thread from onTouchEvent, once per accepted short tap.
     */
    public interface DismissListener {
        void onTap();
    }


    // ---------------------------------------------------------------------------------------


}
