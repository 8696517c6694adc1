/*
 * Full-screen viewer. It reads the URL and the title that the caller put in the launching Intent,
 * then has Glide load that URL into the one ImageView.
 */
package wallpaper.newdrops.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import my.iphone.wallpaper.R;

/**
 * Shows one wallpaper full size: the image at extra "imageurl", titled with extra "imagename".
 */
public class DisplayImage extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_display_image);
    // If the extra is missing, the title is null.
    setTitle(getIntent().getStringExtra("imagename"));

    // Glide ties this load to the activity's lifecycle.
    Glide.with(this)
            .load(getIntent().getStringExtra("imageurl"))
            .error(R.drawable.errore_imahe)
            .placeholder(R.drawable.new_place_holder_image)
            .into((ImageView) findViewById(R.id.full_image));
  }
}
