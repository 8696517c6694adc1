/*
 * Shows the MoreAppsUrl photoset as a list that grows as it scrolls. It asks for page 1 at start,
 * then, each time the last row shows, for the page after the one stored in the "categorypage"
 * preference. Each response is parsed into Photoset objects appended to one list that backs a
 * CategoryAdapter, and each response writes its page number back to that preference. The
 * loadingMore flag holds back new requests while one is pending. Tapping a row only logs the text
 * inside its title's parentheses.
 */
package wallpaper.newdrops.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;

import my.iphone.wallpaper.R;

import org.json.JSONArray;
import org.json.JSONObject;

import wallpaper.newdrops.adapter.CategoryAdapter;
import wallpaper.newdrops.app.AppController;
import wallpaper.newdrops.baseurl.Const;
import wallpaper.newdrops.model.Photoset;
import wallpaper.newdrops.preference.Preference;

public class CategoryFragment extends Fragment {
  private CategoryAdapter categoryAdapter;
  private ListView listView;

  /**
   * Tag under which requests join the app-wide queue; ImageFragment uses the same string.
   */
  public String tag_string_req = "string_req";
  /**
   * Grows by one Photoset per parsed photo and is never cleared here, so pages accumulate; every
   * adapter made below reads this same list.
   */
  private ArrayList<Photoset> photosetArrayList = new ArrayList<Photoset>();
  /**
   * This is set when a request starts and cleared after a photo has been parsed, or when the
   * request or its parsing fails, so that the end of the list asks again. An empty page leaves it
   * true: the photoset has ended.
   */
  private boolean loadingMore = false;

  /**
   * Creates the fragment with an empty arguments bundle; nothing is read from it.
   */
  public static CategoryFragment newInstance()
  {
    CategoryFragment fragment = new CategoryFragment();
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

    return inflater.inflate(R.layout.fragment_category, container, false);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    initview();

  }

  private void initview() {
    // Looks the list up in the activity's view tree, not the fragment's own view, so the list must
    // already be attached when onActivityCreated runs.
    listView = (ListView) getActivity().findViewById(R.id.listimage);
    // Page 1 is asked for before the scroll listener is set, so loadingMore is already true when
    // the listener first runs.
    makeStringReq(1);

    listView.setOnScrollListener( new AbsListView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {

      }

      @Override
      public void onScroll(AbsListView view,
                           int firstVisibleItem, int visibleItemCount,
                           int totalItemCount) {

        // Example: rows 10 to 19 visible out of 20 gives 10 + 10 == 20, so the end of the list is
        // showing.
        int lastInScreen = firstVisibleItem + visibleItemCount;
        // The next page comes from the "categorypage" preference, which the last response wrote.
        int lastPage = Preference.getpagenumber("categorypage", getActivity());
        // Load the next page once the end of the list is visible
        if ((lastInScreen  == totalItemCount) && (!loadingMore)) {
          // The preference changes only when a response is parsed, so after a failed request the
          // same page is asked for again rather than skipped.
          makeStringReq(lastPage + 1);

        }
      }

    });

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Takes the text inside the first parentheses: "Sunset (Beach)" gives "Beach". A title with
        // no "(...)" gives "".
        String title = photosetArrayList.get(position).getTitle();
        int start = title.indexOf("(") + 1;
        // Math.max keeps the end from falling below start when no ")" follows: "Sunset (Beach"
        // gives start 8, indexOf -1, so substring(8, 8) is "".
        String inParentheses= title.substring(start, Math.max(start, title.indexOf(")", start)));
        Log.e("ANswer 1",":===="+inParentheses);
      }
    });
  }

  private void makeStringReq(int pagenumber) {
    // Set before sending so that onScroll requests nothing more until this request is answered.
    loadingMore = true;
    // The page number is appended to the trailing "page=", so page 3 asks for photos 37 to 54.
    StringRequest strReq = new StringRequest(Request.Method.GET,
            Const.MoreAppsUrl +pagenumber, new Response.Listener<String>() {

      @Override
      public void onResponse(String response) {
        Log.d("Response", response.toString());
        if (response != null) {
          try {
            Log.e("response", ":" + response);
            JSONObject jsonObj = new JSONObject(response);
            // No "stat" field is checked here; a response without "photoset" throws and lands in
            // the catch before anything is added.
            JSONObject photo_object = jsonObj.getJSONObject("photoset");
            // The page echoed by the response, not the number requested, is what the scroll
            // listener builds on next.
            int  page = photo_object.getInt("page");
            Preference.setpagenumber("categorypage", page, getActivity());

            JSONArray photo_array = photo_object.getJSONArray("photo");
            // A photo missing any of these fields makes getString throw; photos added earlier from
            // this page stay, the rest of the page is dropped, and the catch clears loadingMore.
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
              // A fresh adapter over the same shared list is set for each photo, so the last one
              // set shows every photo so far.
              categoryAdapter = new CategoryAdapter(getActivity(), photosetArrayList);

              listView.setAdapter(categoryAdapter);

              // Selects the row 20 before the end: with 36 rows, row 16.
              listView.setSelection(categoryAdapter.getCount()-20);
              loadingMore = false;

            }

          } catch (Exception e) {

            e.printStackTrace();
            loadingMore = false;
          }
          // The total row count is stored under "arraysize" after every response, including ones
          // whose parsing failed.
          Preference.setArrayListsize("arraysize",photosetArrayList.size(),getActivity());
        }
      }
    }, new Response.ErrorListener() {

      @Override
      public void onErrorResponse(VolleyError error) {
        // The next time the end of the list shows, the page is asked for again.
        VolleyLog.d("ContentValues", "Error: " + error.getMessage());
        loadingMore = false;

      }
    }) ;

    // Adding request to request queue
    AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
  }

}
