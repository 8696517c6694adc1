/*
 * Starts the Flickr replacement and launches the app. It waits first for both lists to get items,
 * then for every visible cell and row to show a fetched image, and then reports and snapshots the
 * screen. Neither wait fails when it gives up after ten seconds, so the report shows whatever had
 * arrived by then. Stopping the server is the last step.
 */
package wallpaper.newdrops;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import my.iphone.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import wallpaper.newdrops.model.Photoset;

/**
 * The start command (mvn -B test -Dtest=StartApp): opens the app against the Flickr replacement,
 * prints what its screen shows and writes a screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

  @Test
  public void start() throws Exception {
    AppRun run = new AppRun();
    Activity activity = run.launch();
    GridView grid = (GridView) activity.findViewById(R.id.listview);
    ListView list = (ListView) activity.findViewById(R.id.listimage);
    AppRun.waitFor(() -> grid.getCount() > 0 && list.getCount() > 0);
    // Until every cell and row on screen shows its image.
    AppRun.waitFor(() -> {
      // Only laid-out children are checked, not all items; each grid child is itself the
      // ImageView.
      for (int i = 0; i < grid.getChildCount(); i++) {
        if (!AppRun.showsImage((ImageView) grid.getChildAt(i))) {
          return false;
        }
      }
      for (int i = 0; i < list.getChildCount(); i++) {
        if (!AppRun.showsImage((ImageView) list.getChildAt(i).findViewById(R.id.collection_cover_img))) {
          return false;
        }
      }
      return true;
    });

    System.out.println("Title: " + activity.getTitle());
    System.out.println("Wallpaper grid: " + grid.getCount() + " wallpapers");
    // Prints at most three items, or fewer if the grid has fewer.
    for (int i = 0; i < Math.min(3, grid.getCount()); i++) {
      Photoset photo = (Photoset) grid.getItemAtPosition(i);
      System.out.println("  " + photo.getTitle() + "  " + photo.getUrl_m());
    }
    System.out.println("More-apps list: " + list.getCount() + " rows");
    // Names only the rows on screen, although the count above covers all rows.
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView name = (TextView) list.getChildAt(i).findViewById(R.id.collection_name);
      System.out.println("  \"" + name.getText() + "\"");
    }

    View screen = activity.getWindow().getDecorView();
    // The bitmap is sized to the laid-out decor view, and native graphics mode makes draw render
    // real pixels.
    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(bitmap));
    // The first draw starts Glide's cross-fades; the second shows where they end.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    screen.draw(new Canvas(bitmap));
    // FileOutputStream needs the target directory to exist already.
    try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screenshot: target/start-screen.png");
    // Releases the replacement's HTTP listener and its port.
    run.flickr.stop();
  }
}
