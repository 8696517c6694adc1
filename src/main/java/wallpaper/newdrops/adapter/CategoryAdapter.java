/*
 * Backs a list with one row per Photoset: each row shows the title with every parenthesised group
 * removed, plus the photo's medium-size image (url_m) loaded through Glide. The adapter holds the
 * caller's list itself rather than a copy, so getCount and getView see whatever the caller
 * appends.
 */
package wallpaper.newdrops.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import my.iphone.wallpaper.R;

import wallpaper.newdrops.model.Photoset;

public class CategoryAdapter extends BaseAdapter {
  private Context mContext;
  private ArrayList<Photoset> photosets;
  private LayoutInflater layoutInflater;
  private ProgressDialog mProgressDialog;
 

  public CategoryAdapter(FragmentActivity mainActivity, ArrayList<Photoset> photosetArrayList) {

    mContext = mainActivity;
    photosets = photosetArrayList;

    layoutInflater = LayoutInflater.from(mContext);

    // A spinner dialog the user cannot cancel; the Glide listener in getView dismisses it once any
    // row's image is ready.
    mProgressDialog = new ProgressDialog(mContext);
    mProgressDialog.setMessage("Signing..");
    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    mProgressDialog.setCancelable(false);
  }

  @Override
  public int getCount() {
    return photosets.size();
  }

  @Override
  public Object getItem(int position) {
    return photosets.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position serves as the id, so an id names a slot in the list, not a photo.
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    View vi;

    vi = convertView;


    // Inflate only when no recycled row is offered; a reused row still shows its previous title
    // and image until both are replaced below.
    if (convertView == null) {

      vi = layoutInflater.inflate(R.layout.category_adapter, null);

    }

    TextView title_view = (TextView) vi.findViewById(R.id.collection_name);
    // For example "Sunset (Beach) (4K)" is shown as "Sunset  ", since the lazy match removes each
    // group on its own and leaves the spaces around it.
    String title=photosets.get(position).getTitle();
    // Strip any parenthesised part from the title
    String shownTitle =title.replaceAll("\\(.*?\\)","");
    title_view.setText(shownTitle);

    ImageView img_view = (ImageView) vi.findViewById(R.id.collection_cover_img);

    // Glide shows the placeholder, then a half-size thumbnail, then cross-fades to the full image,
    // or shows the error drawable on failure; ALL keeps both the source and the resized image on
    // disk.
    Glide.with(mContext)
            .load(photosets.get(position).getUrl_m())
            .thumbnail(0.5f)
            .crossFade()
            .listener(new RequestListener<String, GlideDrawable>() {
              @Override
              public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // Returning false lets Glide apply the error drawable itself.
                return false;
              }

              @Override
              public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                mProgressDialog.dismiss();
                // Returning false lets Glide put the image into the view as usual.
                return false;
              }
            })
            .error(R.drawable.errore_imahe)
            .placeholder(R.drawable.new_place_holder_image)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(img_view);

    return vi;
  }
}
