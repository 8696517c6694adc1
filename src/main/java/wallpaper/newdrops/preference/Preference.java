/*
 * Static helpers over one private SharedPreferences file; each stores or reads a single int under
 * a key the caller chooses.
 */
package wallpaper.newdrops.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The fragments' paging state, kept in the app's SharedPreferences.
 */
public class Preference {
  private static SharedPreferences prefs(Context context) {
    return context.getSharedPreferences("wallpaper", Context.MODE_PRIVATE);
  }

  public static int getpagenumber(String key, Context context) {
    // A key that was never set gives 0.
    return prefs(context).getInt(key, 0);
  }

  public static void setpagenumber(String key, int page, Context context) {
    // apply saves asynchronously, but reads in this process see the new value at once.
    prefs(context).edit().putInt(key, page).apply();
  }

  public static void setArrayListsize(String key, int size, Context context) {
    prefs(context).edit().putInt(key, size).apply();
  }
}
