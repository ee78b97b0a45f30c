/*
 * Spins a windmill image while the user holds a button and microphone access is granted. A
 * main-thread Handler reacts to MSG_START, MSG_ROTATE and MSG_STOP. MSG_START is honoured only
 * while the button is held: it switches on acceleration, resets spinCounter and starts a
 * RotateRunnable thread if none is rotating. That thread starts a SpeedDecayRunnable and a
 * SpeedUpRunnable, then adds speed to angle every 5 ms and posts MSG_ROTATE so the view is turned
 * on the main thread. Speed rises while accelerating is true, falls once MSG_START stops resetting
 * spinCounter, and MSG_STOP ends rotation when speed reaches zero, while stopped, set in onStop,
 * ends every loop.
 */
package com.velrilio;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.List;

import com.velrilio.recorder.WindmillController;
import com.velrilio.recorder.WindmillManager;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class BelowActivity extends Activity implements View.OnTouchListener, EasyPermissions.PermissionCallbacks{
    /**
     * Rotation in degrees, written by the rotate thread and read on the main thread. volatile
     * makes each new value visible across threads.
     */
    private volatile float angle;
    private ImageView windmillView;
    private Button blowButton;

    /**
     * Degrees added per 5 ms step. It is raised by 0.4 every 100 ms while accelerating and lowered
     * by 0.4 every 100 ms while decaying.
     */
    private volatile float speed = 1.f;
    private boolean blowing;
    private volatile boolean accelerating;
    /**
     * Counts 100 ms ticks since the last MSG_START, and SpeedDecayRunnable begins slowing once it
     * passes 2.
     */
    private volatile int spinCounter;
    private volatile boolean rotating;
    /**
     * Marks the current rotate thread. A RotateRunnable keeps looping only while it is this
     * instance.
     */
    private volatile RotateRunnable rotateRunnable;

    private volatile boolean stopped;
    private WindmillController windmillController;

    public static final int MSG_START = 0;
    public static final int MSG_ROTATE = 1;
    public static final int MSG_STOP = 2;
    DisplayMetrics metrics;

    /**
     * Built on the activity's thread with no explicit Looper, so the callback runs on the main
     * thread and may touch views.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ROTATE:
                    windmillView.setRotation(angle);
                    break;
                case MSG_START:
                    if (blowing) {
                        if (!accelerating) {
                            accelerating = true;
                        }
                        // Resetting the counter holds SpeedDecayRunnable in its waiting loop, so a
                        // steady stream of MSG_START messages postpones the slowdown.
                        if (spinCounter > 0) {
                            spinCounter = 0;
                        }
                        // Only one rotate thread is started at a time. Later MSG_START messages
                        // during rotation only refresh acceleration.
                        if (!rotating) {
                            rotating = true;
                            rotateRunnable = new RotateRunnable();
                            new Thread(rotateRunnable).start();
                        }
                    }
                    break;
                case MSG_STOP:
                    // Clearing rotating ends the RotateRunnable loop at its next check.
                    rotating = false;
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    protected void initViews(){
        windmillView = (ImageView) findViewById(R.id.activity_blow_windmill);
        blowButton = (Button) findViewById(R.id.activity_blow_btn);
        blowButton.setOnTouchListener(this);

        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The button is a square one sixth of the screen height. For a 1080x1920 display, i = 320,
        // the left margin is (1080-320)/2 = 380 and the top margin is 1920/6*4 = 320*4 = 1280,
        // which centres it horizontally in the fifth sixth of the screen.
        int i= metrics.heightPixels/6;
        layoutParams.width = i;
        layoutParams.height =i;
        layoutParams.setMargins((metrics.widthPixels-i)/2,metrics.heightPixels/6*4,0,0);
        blowButton.setLayoutParams(layoutParams);
    }


    /**
     * Resets the flags and the angle. speed keeps its current value.
     */
    public void initData(){

        stopped = false;
        rotating = false;
        blowing = false;
        angle = 0.f;
        accelerating = false;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_below);
        //设置为竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ImageView ivLeftMenu= (ImageView) findViewById(R.id.iv_left_menu);
        metrics=new DisplayMetrics();
        // Metrics must be read before initViews, which sizes the button from them.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        initViews();
        initData();

        // The controller receives the same handler that reacts to MSG_START, MSG_ROTATE and
        // MSG_STOP.
        windmillController = WindmillManager.getInstance(handler);

        ivLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        windmillController.destory();
        super.onDestroy();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

        // The settings dialog appears only when the user has chosen never to be asked again,
        // because a fresh request would then show no system prompt.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle("提示")
                    .setRationale("该功能需要麦克风权限，点击确定去设置页面打开麦克风")
                    .build()
                    .show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Toast.makeText(getApplicationContext(),"麦克风已打开",Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets EasyPermissions call onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

        class RotateRunnable implements Runnable {

        @Override
        public void run() {
            // Each new rotate thread launches one decay thread and one speed-up thread alongside
            // itself.
            new Thread(new SpeedDecayRunnable()).start();
            new Thread(new SpeedUpRunnable()).start();
            // The identity check lets a newer RotateRunnable supersede this one, and stopped also
            // ends the loop after onStop.
            while (rotating && rotateRunnable == this && !stopped) {
                angle = angle + speed;
                // Past 360 the angle restarts at 1. For example, 359.5 + 1 = 360.5 becomes 1.
                if(angle>360){
                    angle = 1;
                }
                handler.sendEmptyMessage(MSG_ROTATE);
                try {
                    // 5 ms steps give at most about 200 updates a second, so a speed of 1 turns
                    // roughly 200 degrees per second.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class SpeedDecayRunnable implements Runnable {

        @Override
        public void run() {
            // wait until listener detect blowing
            while (spinCounter <= 2  && !stopped) {
                // The counter goes 0, 1, 2, 3 over three 100 ms ticks, so this loop exits about
                // 300 ms after the last MSG_START reset it.
                spinCounter ++;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Acceleration ends once MSG_START stops arriving, and that also ends
            // SpeedUpRunnable's loop.
            accelerating = false;

            // 风车还在加速 or 处于暂停/停止状态？
            while (!(speed <= 0) && !accelerating && !stopped) {
                // From a top speed of about 10.2, some 26 steps of 0.4 bring it to zero, which
                // takes roughly 2.6 s unless acceleration resumes.
                speed -= 0.4;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // 风车是否还在加速？（即在此期间，是否还在接受麦克风的信号？）
            if (accelerating) {
            } else {
                // Speed reached zero or the activity stopped, so rotation is ended through the
                // main thread.
                handler.sendEmptyMessage(MSG_STOP);
                return;
            }

            // 重启减速线程
            new Thread(new SpeedDecayRunnable()).start();
            // A new MSG_START set accelerating during the decay, so a fresh decay and speed-up
            // pair takes over while the rotate thread keeps running.
            new Thread(new SpeedUpRunnable()).start();
        }
    }

    class SpeedUpRunnable implements Runnable {

        @Override
        public void run() {
            // Speed grows only while it is at most 10, so starting from 1 it climbs to 9.8, then
            // 10.2, and stays there.
            while (accelerating && !stopped) {
                // 加速
                if(speed <= 10)
                    speed += 0.4;

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing stopped lets new threads run again. Threads that exited after onStop are not
        // restarted here.
        stopped = false;
    }



    @Override
    protected void onStop() {
        super.onStop();
        // Setting stopped ends all three worker loops at their next check.
        windmillController.shutDown();
        stopped = true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Releasing the button only clears blowing, so further MSG_START messages are ignored
        // while the spin decays on its own.
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            blowing = false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // Without RECORD_AUDIO the press only starts the permission request, and blowing stays
            // false.
            if (!EasyPermissions.hasPermissions(BelowActivity.this, Manifest.permission.RECORD_AUDIO))
            {
                // Ask for one permission
                EasyPermissions.requestPermissions(BelowActivity.this, "该功能需要麦克风权限，点击确定以打开麦克风。", 1, Manifest.permission.RECORD_AUDIO);
            } else {
                blowing = true;
                windmillController.start();
            }
        }
        // Returning false leaves the event unconsumed, so the button's own touch handling still
        // runs.
        return false;
    }
}
