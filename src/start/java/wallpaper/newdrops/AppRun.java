package wallpaper.newdrops;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import flickr.FlickrServer;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import wallpaper.newdrops.baseurl.Const;

/**
 * Runs the app as a user opens it, against the Flickr replacement in stubs/flickr: the start
 * command and the tests go through here.
 */
public class AppRun {
  private static final String MAIN_URL = Const.MainUrl;
  private static final String MORE_APPS_URL = Const.MoreAppsUrl;

  public final FlickrServer flickr;

  /** Starts the replacement and points both URLs at it: same path and query, another host. */
  public AppRun() throws IOException {
    flickr = new FlickrServer(new File("stubs/flickr/data"));
    Const.MainUrl = MAIN_URL.replaceFirst("^\\w+://[^/]+", flickr.base);
    Const.MoreAppsUrl = MORE_APPS_URL.replaceFirst("^\\w+://[^/]+", flickr.base);
  }

  /** Opens the manifest's launcher activity, as the launcher does. */
  public Activity launch() throws ClassNotFoundException {
    Context app = RuntimeEnvironment.getApplication();
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Class<? extends Activity> activity =
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    return Robolectric.buildActivity(activity, intent).setup().get();
  }

  /** Whether Glide has put a fetched image, not the placeholder or the error image, in the view. */
  public static boolean showsImage(ImageView view) {
    Drawable drawable = view.getDrawable();
    if (drawable instanceof TransitionDrawable) {
      drawable = ((TransitionDrawable) drawable).getDrawable(1);
    }
    return drawable instanceof GlideDrawable;
  }

  /** Runs the main looper until done holds or ten seconds pass; returns whether it holds. */
  public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
    for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      if (done.getAsBoolean()) {
        return true;
      }
      Thread.sleep(20);
    }
    return done.getAsBoolean();
  }
}
