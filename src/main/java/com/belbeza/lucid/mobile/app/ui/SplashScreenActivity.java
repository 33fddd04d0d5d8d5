/*
 * Shows a splash picture chosen by screen shape and moves on after 5.5 seconds or when the picture
 * is tapped, whichever comes first. Both the timer task and the click listener set timerExpired
 * and call navigateNext on the main thread. navigateNext starts the next screen and finishes this
 * one, and its isFinishing check makes later calls do nothing. onDestroy cancels the timer.
 */
package com.belbeza.lucid.mobile.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import app.resources.AppResourceIds;
import app.resources.FeatureIds;
import app.resources.Id;
import app.resources.Layout;
import app.resources.ResourceConfig;
import app.resources.StringResources;
import app.ui.base.BaseActivity;
import app.input.util.AppUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbeza.lucid.mobile.app.views.disclaimer.DisclaimerActivity;
import com.belbeza.lucid.mobile.app.views.welcome.WelcomeActivity;

import logging.api.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreenActivity extends BaseActivity {
  @BindView(Id.image_view) public ImageView mImageView;
  
  public Timer timer;
  /**
   * Gate for navigateNext; it stays false until the 5500 ms task runs or the picture is tapped.
   */
  public boolean timerExpired;
  
  public final void navigateNext() {
    if (isFinishing()) return;
    if (!timerExpired) return;
    
    try {
      // Checked first, so with has_disclaimer on, the disclaimer opens instead of intro, welcome
      // or main.
      if (ResourceConfig.getBoolean(FeatureIds.has_disclaimer)) {
        Intent intent = new Intent(SplashScreenActivity.this, DisclaimerActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        return;
      }
      
      if (ResourceConfig.hasIntroPage()) {
        String actionName = ResourceConfig.getIntroActionName();
        if (AppUtils.hasText(actionName)) {
          Logger.log.debug("showing introPage with actionName: %s", actionName);
          Intent intent = new Intent();
          intent.setAction(actionName);
          intent.putExtra("_on_start", true);
          startActivity(intent);
          overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
          return;
        }
        
      } else if (ResourceConfig.hasWelcomePage()) {
        Intent intent = new Intent(SplashScreenActivity.this, WelcomeActivity.class);
        intent.putExtra("_content_path", getString(StringResources.welcome_path));
        intent.putExtra("_init_on_start", true);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        return;
      }
      
      Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
      intent.putExtra("_init_on_start", true);
      intent.putExtra("_welcome_on_start", false);
      intent.putExtra("_on_start", true);
      startActivity(intent);
      overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    } finally {
      // Runs on every path past the two guards, including the early returns, so each such pass
      // finishes this screen and the next call stops at isFinishing.
      finish();
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(Layout.activity_splash_screen);
    ButterKnife.bind(this);
    
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    int height = metrics.heightPixels;
    int width = metrics.widthPixels;
    float scale;
    // Ratio of long side to short side, whatever the orientation: 1920x1080 gives 1.78 and the
    // phone image, 2048x1536 gives 1.33 and the tablet image.
    if (height > width) {
      scale = (float) height / width;
    } else {
      scale = (float) width / height;
    }
    
    if (scale < 1.5) {
      mImageView.setImageResource(AppResourceIds.splash_tablet);
    } else {
      mImageView.setImageResource(AppResourceIds.splash_phone);
    }
    
    mImageView.setClickable(true);
    mImageView.setOnClickListener(v -> {
      // Cancelling stops a timer task that has not run yet; setting the flag lets navigateNext
      // pass its guard right away.
      if (timer != null) {
        timer.cancel();
        timerExpired = true;
      }
      navigateNext();
    });
    
    timer = new Timer();
    // After 5500 ms this runs on the Timer's own thread; navigateNext is handed to the main thread,
    // where the isFinishing check stops a second start after a tap.
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        timerExpired = true;
        runOnUiThread(SplashScreenActivity.this::navigateNext);
      }
    }, 5500);
  }
  
  @Override
  public void onDestroy() {
    // Ends the timer's thread, which outlives the single task it ran.
    timer.cancel();
    super.onDestroy();
  }
}
