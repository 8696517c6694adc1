/*
 * Shows the MainUrl photoset as a grid that grows as it scrolls, and opens a tapped photo
 * full-size, after an interstitial ad when one is loaded. At start it checks connectivity: offline
 * it shows an alert and stops the spinner; online it asks for page 1, then, each time the last
 * cell shows, for the page after the one stored in the "page" preference. Responses whose stat is
 * "ok" are parsed into Photoset objects appended to the list backing a CustomAdapter, while
 * loadingMore and the spinner track the pending request. A tap passes the photo's original-size
 * URL and title to DisplayImage.
 */
package wallpaper.newdrops.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;

import my.iphone.wallpaper.R;

import org.json.JSONArray;
import org.json.JSONObject;

import wallpaper.newdrops.activity.DisplayImage;
import wallpaper.newdrops.adapter.CustomAdapter;
import wallpaper.newdrops.app.AppController;
import wallpaper.newdrops.baseurl.Const;
import wallpaper.newdrops.model.Photoset;
import wallpaper.newdrops.preference.Preference;

public class ImageFragment extends Fragment {
  private CustomAdapter customAdapter;
  private GridView gridView;
  /**
   * Its listener is replaced on every tap with one bound to the tapped position.
   */
  private InterstitialAd mInterstitialAd;
  public String tag_string_req = "string_req";
  private ProgressView progressBar;

  /**
   * Appended to by every parsed photo and never cleared here; the adapters and switchIntent all
   * read this list by position.
   */
  private ArrayList<Photoset> photosetArrayList = new ArrayList<Photoset>();
  private boolean loadingMore = false;

  /**
   * True only when there is an active network that is connected or connecting.
   */
  public boolean isOnline() {
    ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = cm.getActiveNetworkInfo();
    return netInfo != null && netInfo.isConnectedOrConnecting();
  }


  public static ImageFragment newInstance()
  {
    ImageFragment fragment = new ImageFragment();
    Bundle args = new Bundle();


    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    return inflater.inflate(R.layout.fragment_image, container, false);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Views are looked up in the activity's view tree, so they must already be attached when
    // onActivityCreated runs.
    progressBar=(ProgressView) getActivity().findViewById(R.id.progressbar);

    mInterstitialAd = new InterstitialAd(getActivity());
    mInterstitialAd.setAdUnitId(getString(R.string.intershial));
    // initview is called only here, so offline no request is made and no scroll or tap listener is
    // attached, even if the network returns later.
    if (isOnline())
    {
      initview();
    }
    else
    {
      ShowAlert(getActivity(),getResources().getString(R.string.connection_error));
      progressBar.stop();
    }
  }

  /**
   * Returns without showing anything when context is null; otherwise builds an alert with the
   * launcher icon, the alert_title string and an OK button that only dismisses it.
   */
  public static void ShowAlert(final Context context, final String msg) {
    if (context == null)
      return;
    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setMessage(msg);
    builder.setIcon(R.mipmap.ic_launcher);
    builder.setTitle(context.getResources().getString(R.string.alert_title));

    builder.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });

    AlertDialog dialog = builder.create();
    // The DialogTheme style supplies the dialog window's enter and exit animations.
    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
    dialog.show();
  }


  /**
   * Starts a fresh ad load and sets a listener that, when the user closes the ad, loads the next
   * ad and opens the photo at the position captured here. If loading fails, the listener only
   * starts another load.
   */
  private void loadInterstitialAd(final int  position) {

    requestNewInterstitial();
    mInterstitialAd.setAdListener(new AdListener() {
      @Override
      public void onAdClosed() {
        requestNewInterstitial();
        switchIntent(position);
      }

      @Override
      public void onAdFailedToLoad(int i) {
        super.onAdFailedToLoad(i);
        requestNewInterstitial();
      }
    });
  }



  /**
   * Builds an ad request that marks one device as a test device and starts loading it into the
   * interstitial.
   */
  private void requestNewInterstitial() {
    AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice("7DF5E66D63B49949248B5B5DE078E516")
            .build();

    mInterstitialAd.loadAd(adRequest);
  }

  private void initview() {
    // Looked up in the activity's view tree, like the spinner.
    gridView = (GridView) getActivity().findViewById(R.id.listview);
    makeStringReq(1);

    gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {

      }

      @Override
      public void onScroll(AbsListView view,
                           int firstVisibleItem, int visibleItemCount,
                           int totalItemCount) {

        // Example: cells 12 to 17 visible out of 18 gives 12 + 6 == 18, so page lastPage + 1 is
        // asked for.
        int lastInScreen = firstVisibleItem + visibleItemCount;
        // The "page" preference holds the page this grid loaded last.
        int lastPage = Preference.getpagenumber("page", getActivity());
        // Load the next page once the end of the grid is visible
        if ((lastInScreen == totalItemCount) && (!loadingMore)) {
          // The preference changes only when an "ok" response is parsed, so a failed page is asked
          // for again rather than skipped.
          makeStringReq(lastPage + 1);

        }
      }

    });

    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

        // Called before the isLoaded check, so the listener for this position is already in place
        // if the ad is shown.
        loadInterstitialAd(position);

        // With an ad ready, the photo opens from onAdClosed after the user dismisses it; otherwise
        // it opens at once.
        if (mInterstitialAd.isLoaded()) {
          mInterstitialAd.show();

        } else {
          requestNewInterstitial();
          switchIntent(position);
        }



      }
    });
  }


  /**
   * Hands DisplayImage the original-size URL (url_o) under "imageurl" and the full title,
   * parentheses included, under "imagename".
   */
  private void switchIntent(int position) {


    Intent i = new Intent(getActivity(), DisplayImage.class);
    i.putExtra("imageurl", photosetArrayList.get(position).getUrl_o());
    i.putExtra("imagename", photosetArrayList.get(position).getTitle());

    startActivity(i);

  }


  private void makeStringReq(int pagenumber) {
    // The spinner stops once the answer or a network error has been handled. An empty page leaves
    // loadingMore true: the photoset has ended.
    progressBar.start();
    loadingMore = true;

    StringRequest strReq = new StringRequest(Request.Method.GET,
            Const.MainUrl + pagenumber, new Response.Listener<String>() {


      @Override
      public void onResponse(String response) {
        Log.d("Response", response.toString());

        if (response != null) {
          try {
            Log.e("response", ":" + response);
            JSONObject jsonObj = new JSONObject(response);

            String status = jsonObj.get("stat").toString();
            // Any other stat stops the spinner and clears loadingMore without touching the list or
            // the page preference, so the same page is asked for the next time the end of the grid
            // shows.
            if (status.equalsIgnoreCase("ok")) {


              JSONObject photo_object = jsonObj.getJSONObject("photoset");
              int page = photo_object.getInt("page");
              // The page echoed by the response, not the number requested, is what the scroll
              // listener builds on next.
              Preference.setpagenumber("page", page, getActivity());

              JSONArray photo_array = photo_object.getJSONArray("photo");
              // A photo missing any of these fields makes getString throw; photos added earlier
              // from this page stay, the rest of the page is dropped, and the catch clears
              // loadingMore.
              for (int i = 0; i < photo_array.length(); i++) {
                JSONObject photoJson = photo_array.getJSONObject(i);

                String id = photoJson.getString("id");
                String secret = photoJson.getString("secret");

                String server = photoJson.getString("server");
                String farm = photoJson.getString("farm");
                String title = photoJson.getString("title");
                String isprimary = photoJson.getString("isprimary");
                String ispublic = photoJson.getString("ispublic");
                String isfriend = photoJson.getString("isfriend");
                String isfamily = photoJson.getString("isfamily");
                String tags = photoJson.getString("tags");
                String url_m = photoJson.getString("url_m");
                String height_m = photoJson.getString("height_m");
                String width_m = photoJson.getString("width_m");
                String url_o = photoJson.getString("url_o");
                String height_o = photoJson.getString("height_o");
                String width_o = photoJson.getString("width_o");


                Photoset pojo = new Photoset();
                pojo.setId(id);
                pojo.setSecret(secret);
                pojo.setServer(server);
                pojo.setFarm(farm);
                pojo.setTitle(title);

                pojo.setIsprimary(isprimary);
                pojo.setIspublic(ispublic);
                pojo.setIsfriend(isfriend);
                pojo.setIsfamily(isfamily);
                pojo.setTags(tags);
                pojo.setUrl_m(url_m);
                pojo.setHeight_m(height_m);
                pojo.setWidth_m(width_m);
                pojo.setUrl_o(url_o);
                pojo.setHeight_o(height_o);
                pojo.setWidth_o(width_o);


                photosetArrayList.add(pojo);
                // The spinner stops as soon as the first photo of a page is in the list.
                progressBar.stop();
                // A fresh adapter over the same shared list is set for each photo, so the last one
                // set shows every photo so far.
                customAdapter = new CustomAdapter(getActivity(), photosetArrayList);

                gridView.setAdapter(customAdapter);

                // Selects the cell 20 before the end: with 36 cells, cell 16.
                gridView.setSelection(customAdapter.getCount() - 20);
                loadingMore = false;

              }
            }else {
              progressBar.stop();
              loadingMore = false;
            }

          } catch (Exception e) {

            e.printStackTrace();
            loadingMore = false;
          }
          // The total cell count is stored under "arraysize" after every response, whatever its
          // stat or parse result.
          Preference.setArrayListsize("arraysize", photosetArrayList.size(), getActivity());
          // Stops the spinner even when the page was empty or parsing failed.
          progressBar.stop();
        }
      }
    }, new Response.ErrorListener() {

      @Override
      public void onErrorResponse(VolleyError error) {
        // The next time the end of the grid shows, the page is asked for again.
        VolleyLog.d("ContentValues", "Error: " + error.getMessage());
        progressBar.stop();
        loadingMore = false;

      }
    });

    // Adding request to request queue
    AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
  }

}
