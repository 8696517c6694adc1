/*
 * Each test gets a fresh Flickr replacement from @Before, drives the app through Robolectric and
 * polls with AppRun.waitFor. It then checks both the screen and the replacement's request log,
 * from which pages() reads the page numbers the app asked for. AppRun's constructor sets both
 * Const URLs again from its saved copies, so a test that edits them does not affect the next test.
 * The counts follow the data: the wallpaper set grows to 18, 36 and then 45 items in pages of 18,
 * and the other set to 18 and then 24.
 */
package wallpaper.newdrops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import my.iphone.wallpaper.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import wallpaper.newdrops.activity.DisplayImage;
import wallpaper.newdrops.activity.MainActivity;
import wallpaper.newdrops.adapter.CategoryAdapter;
import wallpaper.newdrops.baseurl.Const;
import wallpaper.newdrops.model.Photoset;
import wallpaper.newdrops.preference.Preference;

/** Each job of the app, run as a user runs it, against the Flickr replacement. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
  private static final String MAIN_SET = "photoset_id=72157688821676044";
  private static final String APPS_SET = "photoset_id=72157661157555257";

  private AppRun run;
  private Activity activity;

  @Before
  public void startFlickr() throws Exception {
    run = new AppRun();
  }

  @After
  public void stopFlickr() {
    run.flickr.stop();
  }

  private GridView grid() {
    return (GridView) activity.findViewById(R.id.listview);
  }

  private ListView list() {
    return (ListView) activity.findViewById(R.id.listimage);
  }

  private boolean spinning() {
    // Reads the progress bar's background animation; true means the spinner is still turning.
    return ((Animatable) activity.findViewById(R.id.progressbar).getBackground()).isRunning();
  }

  /** The pages of one photoset that the app asked for, in order. */
  private List<Integer> pages(String photoset) {
    List<Integer> pages = new ArrayList<>();
    // Copying first takes a snapshot under the synchronized list's lock, because the server thread
    // may add requests while this loop runs.
    for (String request : new ArrayList<>(run.flickr.requests)) {
      if (request.contains(photoset)) {
        // Everything after the last "page=" is taken as the number, so page must be the final
        // query parameter or valueOf throws.
        pages.add(Integer.valueOf(request.substring(request.lastIndexOf("page=") + 5)));
      }
    }
    return pages;
  }

  @Test
  public void startShowsGridAndList() throws Exception {
    activity = run.launch();
    assertTrue(activity instanceof MainActivity);
    assertTrue(grid().isShown());
    assertTrue(list().isShown());
  }

  @Test
  public void gridShowsFirstPageAndStopsSpinner() throws Exception {
    activity = run.launch();
    assertTrue(AppRun.waitFor(() -> grid().getCount() == 18));
    for (int i = 0; i < 18; i++) {
      // Titles end in 1 to 18, which shows the first page arrives in order.
      assertTrue(((Photoset) grid().getItemAtPosition(i)).getTitle().endsWith(" " + (i + 1)));
    }
    String image = ((Photoset) grid().getItemAtPosition(0)).getUrl_m();
    ImageView cell = (ImageView) grid().getChildAt(0);
    assertTrue(AppRun.waitFor(() -> AppRun.showsImage(cell)));
    // The logged path is the image URL minus the server base, which shows the cell loaded url_m
    // from the replacement.
    assertTrue(run.flickr.requests.contains(image.substring(run.flickr.base.length())));
    assertTrue(AppRun.waitFor(() -> !spinning()));
  }

  @Test
  public void gridEndFetchesNextPage() throws Exception {
    activity = run.launch();
    AppRun.waitFor(() -> grid().getCount() == 18);
    // Selecting the last of 18 items brings the grid's end on screen, which should trigger page 2.
    grid().setSelection(17);
    assertTrue(AppRun.waitFor(() -> grid().getCount() == 36));
    assertEquals(Arrays.asList(1, 2), pages(MAIN_SET));
    // The grid keeps its page counter under the key "page".
    assertEquals(2, Preference.getpagenumber("page", activity));
  }

  @Test
  public void failedStatStopsSpinnerAndAddsNothing() throws Exception {
    // For an unknown photoset the replacement answers stat fail instead of photos.
    Const.MainUrl = Const.MainUrl.replace(MAIN_SET, "photoset_id=1");
    activity = run.launch();
    assertTrue(spinning());
    assertTrue(AppRun.waitFor(() -> !spinning()));
    assertEquals(0, grid().getCount());
  }

  @Test
  public void offlineShowsAlertAndFetchesNothing() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    // With no active network, the app treats the device as offline.
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    activity = run.launch();
    AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(alert.isShowing());
    assertEquals(app.getString(R.string.alert_title), ((TextView) alert.findViewById(R.id.alertTitle)).getText().toString());
    assertEquals(app.getString(R.string.connection_error), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The list still loads while offline is flagged, so waiting for its first request gives the
    // grid time to fetch if it were going to.
    AppRun.waitFor(() -> !pages(APPS_SET).isEmpty());
    assertFalse(alert.isShowing());
    assertFalse(spinning());
    assertEquals(0, pages(MAIN_SET).size());
  }

  @Test
  public void tapOnWallpaperOpensItFullSize() throws Exception {
    activity = run.launch();
    AppRun.waitFor(() -> grid().getCount() == 18);
    Photoset photo = (Photoset) grid().getItemAtPosition(4);
    // Position 4 is the fifth wallpaper, hence the title Neon 5.
    grid().performItemClick(grid().getChildAt(4), 4, 4);
    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(DisplayImage.class.getName(), opened.getComponent().getClassName());
    assertEquals(photo.getUrl_o(), opened.getStringExtra("imageurl"));
    assertTrue(photo.getUrl_o().endsWith("_o.png"));
    assertEquals("Neon 5", opened.getStringExtra("imagename"));
  }

  @Test
  public void displayImageShowsImageAndTitle() throws Exception {
    // Uses the /{server}/{id}_{secret}_o.png form the replacement builds, so the replacement
    // serves this file.
    String path = "/4500/36950000001_f252e6b438_o.png";
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayImage.class)
        .putExtra("imageurl", run.flickr.base + path)
        .putExtra("imagename", "Ocean 1");
    activity = Robolectric.buildActivity(DisplayImage.class, intent).setup().get();
    assertEquals("Ocean 1", activity.getTitle().toString());
    ImageView image = (ImageView) activity.findViewById(R.id.full_image);
    assertTrue(AppRun.waitFor(() -> AppRun.showsImage(image)));
    assertTrue(run.flickr.requests.contains(path));
  }

  @Test
  public void listShowsTitlesWithoutTagAndCovers() throws Exception {
    activity = run.launch();
    assertTrue(AppRun.waitFor(() -> list().getCount() == 18));
    for (int i = 0; i < 18; i++) {
      String title = ((Photoset) list().getItemAtPosition(i)).getTitle();
      // Calling getView with a null convertView builds a fresh row for every position, including
      // rows off screen.
      TextView name = (TextView) list().getAdapter().getView(i, null, list()).findViewById(R.id.collection_name);
      // The row text is the title cut before its first parenthesis, with the trailing space kept.
      assertEquals(title.substring(0, title.indexOf('(')), name.getText().toString());
    }
    assertEquals("Rain Drops ", ((TextView) list().getChildAt(0).findViewById(R.id.collection_name)).getText().toString());
    ImageView cover = (ImageView) list().getChildAt(0).findViewById(R.id.collection_cover_img);
    assertTrue(AppRun.waitFor(() -> AppRun.showsImage(cover)));
  }

  @Test
  public void listPagesOnItsOwnAfterGridPaged() throws Exception {
    activity = run.launch();
    AppRun.waitFor(() -> grid().getCount() == 18 && list().getCount() == 18);
    grid().setSelection(17);
    AppRun.waitFor(() -> grid().getCount() == 36);
    // The list is scrolled only after the grid reached page 2. The list then asks for its page 2,
    // not 3, which shows it keeps its own counter.
    list().setSelection(17);
    assertTrue(AppRun.waitFor(() -> list().getCount() == 24));
    assertEquals(Arrays.asList(1, 2), pages(APPS_SET));
  }

  @Test
  public void tapOnListRowLogsItsTag() throws Exception {
    activity = run.launch();
    AppRun.waitFor(() -> list().getCount() == 18);
    list().performItemClick(list().getChildAt(1), 1, 1);
    List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ANswer 1");
    // The message is the :==== prefix followed by the row's tag.
    assertEquals(":====neonlights", logs.get(logs.size() - 1).msg);
    ((Photoset) list().getItemAtPosition(2)).setTitle("Dark Walls");
    // Once the title has no parenthesis, the logged tag is empty but the click still logs.
    list().performItemClick(list().getChildAt(2), 2, 2);
    logs = ShadowLog.getLogsForTag("ANswer 1");
    assertEquals(":====", logs.get(logs.size() - 1).msg);
  }

  // The rules the jobs rest on.

  @Test
  public void failedPageStopsSpinnerAndIsAskedForAgain() throws Exception {
    activity = run.launch();
    AppRun.waitFor(() -> grid().getCount() == 18 && list().getCount() == 18 && !spinning());
    String main = Const.MainUrl;
    String apps = Const.MoreAppsUrl;
    // The replacement answers 404 on any other path.
    Const.MainUrl = main.replace("/rest/", "/none/");
    Const.MoreAppsUrl = apps.replace("/rest/", "/none/");
    grid().setSelection(17);
    list().setSelection(17);
    // More than one page logged per set means page 2 was asked for and failed; the spinner must
    // still stop.
    assertTrue(AppRun.waitFor(() -> pages(MAIN_SET).size() > 1 && pages(APPS_SET).size() > 1 && !spinning()));
    Const.MainUrl = main;
    Const.MoreAppsUrl = apps;
    // Reselecting the end on each poll triggers paging again. Reaching 36 and 24 shows the failed
    // page 2 is asked for again, not skipped.
    assertTrue(AppRun.waitFor(() -> { grid().setSelection(17); return grid().getCount() == 36; }));
    assertTrue(AppRun.waitFor(() -> { list().setSelection(17); return list().getCount() == 24; }));
  }

  @Test
  public void titleLosesEveryParenthesisedPart() throws Exception {
    activity = run.launch();
    Photoset photo = new Photoset();
    photo.setTitle("A (b) c (d)");
    CategoryAdapter adapter = new CategoryAdapter((MainActivity) activity, new ArrayList<>(Arrays.asList(photo)));
    TextView name = (TextView) adapter.getView(0, null, list()).findViewById(R.id.collection_name);
    // Both parenthesised parts are removed and the spaces around them stay, so "A (b) c (d)"
    // becomes "A  c ".
    assertEquals("A  c ", name.getText().toString());
  }

  @Test
  public void pastTheLastPageNothingIsAddedOrFetched() throws Exception {
    activity = run.launch();
    AppRun.waitFor(() -> grid().getCount() == 18);
    grid().setSelection(17);
    AppRun.waitFor(() -> grid().getCount() == 36);
    grid().setSelection(35);
    // Page 3 holds only 9 items, which brings the total to 45.
    AppRun.waitFor(() -> grid().getCount() == 45);
    grid().setSelection(44);
    // The counter reaching 4 shows that page 4 was asked for, and it came back empty.
    assertTrue(AppRun.waitFor(() -> Preference.getpagenumber("page", activity) == 4));
    grid().setSelection(0);
    // Leaving the end and returning to it gives a second chance to ask for page 5.
    shadowOf(Looper.getMainLooper()).idle();
    grid().setSelection(44);
    // The list's next page is asked for after the grid's end showed again.
    list().setSelection(17);
    AppRun.waitFor(() -> pages(APPS_SET).size() == 2);
    // Exactly pages 1 to 4: nothing is requested beyond the empty page, and nothing is added.
    assertEquals(Arrays.asList(1, 2, 3, 4), pages(MAIN_SET));
    assertEquals(45, grid().getCount());
  }
}
