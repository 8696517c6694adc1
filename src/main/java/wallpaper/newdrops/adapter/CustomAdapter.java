/*
 * Backs a grid with one cell per Photoset, loading each photo's medium-size image (url_m) through
 * Glide into the cell's image view. It holds the caller's list itself, so cells the caller appends
 * are counted and drawn without a new copy.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import my.iphone.wallpaper.R;

import wallpaper.newdrops.model.Photoset;

public class CustomAdapter extends BaseAdapter {
  private Context mContext;
  private ArrayList<Photoset> photosets;
  private LayoutInflater layoutInflater;
  private ProgressDialog mProgressDialog;
 

  public CustomAdapter(FragmentActivity mainActivity, ArrayList<Photoset> photosetArrayList) {

    mContext = mainActivity;
    photosets = photosetArrayList;

    layoutInflater = LayoutInflater.from(mContext);

    // A spinner the user cannot cancel; the Glide listener dismisses it once any cell's image is
    // ready.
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
    // Ids are positions, not photo ids.
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    View vi;

    vi = convertView;


    // Inflates only when no recycled cell is offered; a reused cell keeps its old image until
    // Glide replaces it.
    if (convertView == null) {

      vi = layoutInflater.inflate(R.layout.customadapter, null);

    }

    ImageView img_view = (ImageView) vi.findViewById(R.id.collection_cover_img);

    // Placeholder first, then a half-size thumbnail, then a cross-fade to the full image, or the
    // error drawable on failure; caching both source and resized images on disk lets cells
    // scrolled back into view load from disk.
    Glide.with(mContext)
            .load(photosets.get(position).getUrl_m())
            .thumbnail(0.5f)
            .crossFade()
            .listener(new RequestListener<String, GlideDrawable>() {
              @Override
              public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // False leaves Glide to show the error drawable.
                return false;
              }

              @Override
              public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                mProgressDialog.dismiss();
                // False leaves Glide to set the image into the cell.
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
