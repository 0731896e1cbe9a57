/*
 * Shows the splash layout and hands lifecycle work to a SplashController obtained from the
 * application. It registers itself with AppNavigation when starting, resuming or laying out, and
 * with the application on resume. It clears the application's reference on pause and destroy, and
 * AppNavigation's on stop. The layout is inflated again on each configuration change. After the
 * first layout pass, text margin and sizes are derived from the measured image height.
 */
package com.veldefen.ui.splash;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.veldefen.ui.AbstractBaseApplication;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Calendar;

import unnamed.AppNavigation;
import unnamed.LocaleWrapper;
import unnamed.ResourceIds4;
import unnamed.SplashController;
import unnamed.StringRes;
import unnamed.ViewIds;
import unnamed.ViewStyles;

public class SplashScreenActivity extends FragmentActivity {
   /**
    * Set in onCreate; onActivityResult, onPause and onResume call it without a null check.
    */
   public SplashController presenter;

   private AbstractBaseApplication getApp() {
      return (AbstractBaseApplication)this.getApplication();
   }

   public static boolean isNetworkError(Exception e) {
      // SocketTimeoutException is a subtype of IOException, so any IOException, timeouts included,
      // yields true.
      return e instanceof IOException || e instanceof SocketTimeoutException;
   }

   @Override
   public void attachBaseContext(Context context) {
      // The wrapped context becomes the base before onCreate, so this activity's resources resolve
      // in the language of AppNavigation.locale.
      super.attachBaseContext(LocaleWrapper.wrap(context, AppNavigation.locale.getLanguage()));
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // The presenter sees the result first; the superclass gets it only when the presenter
      // returns true.
      if(this.presenter.onActivityResult(requestCode, resultCode, data)) {
         super.onActivityResult(requestCode, resultCode, data);
      }

   }

   @Override
   public void onConfigurationChanged(Configuration configuration) {
      super.onConfigurationChanged(configuration);
      // Inflating again replaces the views, so the theme, year text and layout listener are all
      // applied anew.
      this.setupViews();
   }

   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      this.presenter = this.getApp().getOrCreateWindowController(this);
      this.presenter.initLastAdTime();
      this.setupViews();
   }

   @Override
   public void onDestroy() {
      this.getApp().clearCurrentActivity(this);
      super.onDestroy();
   }

   @Override
   public void onPause() {
      // Also cleared on pause, so the application refers to this activity only while it is
      // resumed.
      this.getApp().clearCurrentActivity(this);
      super.onPause();
      presenter.dismissDialog();
   }

   @Override
   public void onResume() {
      super.onResume();
      AppNavigation.setCurrentActivity(this);
      AppNavigation.detailActivity = this;
      this.getApp().setCurrentActivity(this);
      this.presenter.onResume();
   }

   @Override
   public void onStart() {
      AppNavigation.setCurrentActivity(this);
      AppNavigation.detailActivity = this;
      super.onStart();
   }

   @Override
   public void onStop() {
      // Cleared only if it still points to this activity, so one that registered itself since is
      // left in place.
      if(AppNavigation.getCurrentActivity() == this) {
         AppNavigation.setCurrentActivity(null);
      }

      super.onStop();
   }

   public void setupViews() {
      this.setContentView(ResourceIds4.activity_splash);
      AppNavigation.setCurrentActivity(this);
      AppNavigation.detailActivity = this;
      final TextView tv1 = (TextView)this.findViewById(ViewIds.splash_primary_text);
      ViewStyles.applyDefaultTheme(tv1);
      if(tv1 != null) {
         tv1.setTextColor(Color.WHITE);
      }

      final TextView tv2 = (TextView)this.findViewById(ViewIds.splash_secondary_text);
      ViewStyles.applyDefaultTheme(tv2);
      if(tv2 != null) {
         tv2.setTextColor(Color.LTGRAY);
      }

      TextView tv3 = (TextView)this.findViewById(ViewIds.splash_year_text);
      ViewStyles.applyDefaultTheme(tv3);
      String s = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
      tv3.setText(this.getResources().getString(StringRes.splash_year_format, s));
      if(this.findViewById(ViewIds.splash_text_layout) != null) {
         // Sizes depend on the measured image height, which is zero before layout: set them once, on the first pass.
         this.findViewById(ViewIds.splash_root).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
               // Removed first, so the sizing runs once per registration.
               SplashScreenActivity.this.findViewById(ViewIds.splash_root).getViewTreeObserver().removeOnGlobalLayoutListener(this);
               ImageView image = (ImageView)SplashScreenActivity.this.findViewById(ViewIds.splash_image);
               // The text block's top margin becomes 60% of the image height, for example 500 px
               // gives 300. The cast needs the block's parent to be a LinearLayout.
               RelativeLayout layout = (RelativeLayout)SplashScreenActivity.this.findViewById(ViewIds.splash_text_layout);
               ((LinearLayout.LayoutParams)layout.getLayoutParams()).topMargin = (int)((double)image.getHeight() * 0.6D);
               // Text size follows the image height in density-independent units
               float heightDp = (float)image.getHeight() / AbstractBaseApplication.density;
               // The height is turned into dp and divided by 7: a 700 px image at density 2 gives
               // 350 dp and then 50, so 100 on tablets and 125 on phones. One-argument setTextSize
               // reads the value in sp.
               float textSize;
               if(AbstractBaseApplication.isTablet) {
                  textSize = 2.0F * (heightDp / 7.0F);
               } else {
                  textSize = (float)((double)(heightDp / 7.0F) * 2.5D);
               }

               tv1.setTextSize(textSize);
               tv2.setTextSize(textSize);
               // Needed for the changed margin to take effect.
               layout.requestLayout();
            }
         });
      }

   }
}
