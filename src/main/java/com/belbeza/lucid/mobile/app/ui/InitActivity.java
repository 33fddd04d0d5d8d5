/*
 * Shows a start layout for 1.5 seconds, then picks the app's first real screen from resource flags
 * and closes itself. onCreate posts a delayed task on the handler, the task calls
 * launchStartScreen, and onDestroy drops the task if this screen is gone first. Screens are tried
 * in a fixed order: splash, disclaimer, intro, welcome, then the main screen.
 */
package com.belbeza.lucid.mobile.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import app.resources.FeatureIds;
import app.resources.Layout;
import app.resources.ResourceConfig;
import app.resources.StringResources;
import app.ui.base.BaseActivity;
import app.input.util.AppUtils;

import com.belbeza.lucid.mobile.app.views.disclaimer.DisclaimerActivity;
import com.belbeza.lucid.mobile.app.views.welcome.WelcomeActivity;

import logging.api.Logger;

public class InitActivity extends BaseActivity {
  
  /**
   * Created on the main thread with the default constructor, so the posted task runs there;
   * onDestroy passes null to remove every pending callback at once.
   */
  public final Handler handler = new Handler();
  
  /**
   * Only the first enabled branch starts an activity: with both has_splash_screen and
   * has_disclaimer on, only the splash starts, and the splash screen then checks the disclaimer
   * itself.
   */
  public static void launchStartScreen(final InitActivity activity) {
    try {
      if (ResourceConfig.getBoolean(FeatureIds.has_splash_screen)) {
        Intent intent = new Intent(activity, SplashScreenActivity.class);
        activity.startActivity(intent);
        
      } else if (ResourceConfig.getBoolean(FeatureIds.has_disclaimer)) {
        Intent intent = new Intent(activity, DisclaimerActivity.class);
        activity.startActivity(intent);
        
      } else if (ResourceConfig.hasIntroPage()) {
        // A blank action name falls back to the main screen with the same extras as the last
        // branch, so an intro flag without an action acts like no intro.
        String actionName = ResourceConfig.getIntroActionName();
        if (AppUtils.hasText(actionName)) {
          Logger.log.debug("showing intro using actionName: %s", actionName);
          Intent intent = new Intent();
          intent.setAction(actionName);
          intent.putExtra("_on_start", true);
          activity.startActivity(intent);
        } else {
          Intent intent = new Intent(activity, MainActivity.class);
          intent.putExtra("_init_on_start", true);
          intent.putExtra("_welcome_on_start", false);
          intent.putExtra("_on_start", true);
          activity.startActivity(intent);
        }
        
      } else if (ResourceConfig.hasWelcomePage()) {
        Intent intent = new Intent(activity, WelcomeActivity.class);
        intent.putExtra("_content_path", activity.getString(StringResources.welcome_path));
        intent.putExtra("_init_on_start", true);
        activity.startActivity(intent);
        
      } else {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("_init_on_start", true);
        intent.putExtra("_welcome_on_start", false);
        intent.putExtra("_on_start", true);
        activity.startActivity(intent);
      }
      
      // Fade into the next screen
      activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
      
    } finally {
      // In finally so this screen closes even when startActivity throws, for example when no
      // activity handles the intro action; back never returns here.
      activity.finish();
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(Layout.activity_init);
    
    final int delayMillis = 1500;
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        launchStartScreen(InitActivity.this);
      }
    }, delayMillis);
  }
  
  @Override
  public void onDestroy() {
    // Back during the delay closes this screen; the pending start must not run after that.
    handler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }
}
