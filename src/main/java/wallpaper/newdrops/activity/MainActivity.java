/*
 * Launcher screen that adds the wallpaper fragment and the category fragment to their two
 * containers in a single transaction.
 */
package wallpaper.newdrops.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import my.iphone.wallpaper.R;

import wallpaper.newdrops.fragments.CategoryFragment;
import wallpaper.newdrops.fragments.ImageFragment;

/**
 * The launcher activity: the wallpaper grid above, the more-apps list below.
 */
public class MainActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    // This runs only on a fresh start. After recreation the fragment manager restores both
    // fragments itself, so adding them again would stack duplicates.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
              .add(R.id.image_container, ImageFragment.newInstance())
              .add(R.id.category_container, CategoryFragment.newInstance())
              .commit();
    }
  }
}
