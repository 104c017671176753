/*
 * Lets the user pick the app's light, dark or system theme from a list and applies the choice at
 * once. onCreate builds the list of offered ThemeMode values and hands them to ThemeAdapter. When
 * a row is tapped, the adapter's listener saves the mode through ThemeHelper.saveTheme, which also
 * sets the night mode, and then the activity relaunches itself. On the new screen the adapter
 * reads the stored theme again, so the saved row shows as checked. Other screens open this one
 * through launch or Companion.open.
 */
package quanovex.biz.noservice.settings.theme;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import decoration.SpacingItemDecoration;
import quanovex.biz.noservice.BaseActivity;
import quanovex.biz.noservice.settings.theme.ThemeHelper.ThemeMode;
import quanovex.biz.noservice.R;

public final class ThemeActivity extends BaseActivity {
   public static final Companion Companion = new Companion();
   private static final String TAG = "ThemeActivity";

   /**
    * Static entry point used by the selection listener; it only forwards to relaunch on the given
    * activity.
    */
   public static final void restart(ThemeActivity activity) {
      activity.relaunch();
   }

   /**
    * Restarts the screen in place: it finishes the activity and starts it again with its own
    * launch intent. Calling overridePendingTransition(0, 0) around finish, and adding
    * FLAG_ACTIVITY_NO_ANIMATION to the intent, stops the swap from showing a transition.
    */
   private final void relaunch() {
      Intent intent = this.getIntent();
      this.overridePendingTransition(0, 0);
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      this.finish();
      this.overridePendingTransition(0, 0);
      this.startActivity(this.getIntent());
   }

   /**
    * Same as Companion.open; it opens this screen from any Context.
    */
   public static final void launch(Context context) {
      Companion.open(context);
   }

   @Override
   protected String getScreenName() {
      return TAG;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_theme);
      Toolbar toolbar = this.findViewById(R.id.toolbar);
      this.setSupportActionBar(toolbar);
      ActionBar actionBar = this.getSupportActionBar();
      if (actionBar != null) {
         actionBar.setDisplayHomeAsUpEnabled(true);
      }

      FrameLayout adFrame = this.findViewById(2131296339);
      if (adFrame != null) {
         adFrame.setVisibility(View.GONE);
      }

      RecyclerView rec = this.findViewById(R.id.ly_list);
      rec.setLayoutManager(new LinearLayoutManager(this));
      // The gap between rows comes from the theme_item_spacing dimension, converted to whole
      // pixels.
      rec.addItemDecoration(new SpacingItemDecoration(this.getResources().getDimensionPixelSize(R.dimen.theme_item_spacing)));
      ThemeMode[] themes = ThemeMode.values();
      ArrayList<ThemeMode> visibleThemes = new ArrayList<>();

      for (ThemeMode theme : themes) {
         // the system theme is offered on API 29 and later only
         if (theme != ThemeMode.System || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            visibleThemes.add(theme);
         }
      }

      // Rows keep the enum's declared order (Light, Dark, System), minus any mode removed by the
      // filter above.
      ThemeAdapter adapter = new ThemeAdapter(this, visibleThemes.toArray(new ThemeMode[0]));
      adapter.setOnThemeSelectedListener(new ThemeAdapter.OnThemeSelectedListener() {
         @Override
         public void onThemeSelected(ThemeMode theme) {
            // The theme must be saved before the restart so that the recreated screen reads the
            // new value when it binds its rows.
            ThemeHelper.saveTheme(ThemeActivity.this, theme);
            ThemeActivity.restart(ThemeActivity.this);
         }
      });
      rec.setAdapter(adapter);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled;
      // The toolbar's up arrow is routed through the back dispatcher, so it takes the same path as
      // the system back key.
      if (item.getItemId() == android.R.id.home) {
         this.getOnBackPressedDispatcher().onBackPressed();
         handled = true;
      } else {
         handled = super.onOptionsItemSelected(item);
      }

      return handled;
   }

   /**
    * Holds open so that callers can start the activity without an instance; the private
    * constructor leaves the static field as the only instance.
    */
   public static final class Companion {
      private Companion() {
      }

      public final void open(Context context) {
         Intent intent = new Intent(context, ThemeActivity.class);
         context.startActivity(intent);
      }
   }
}
