/*
 * Displays one image in a zoomable PhotoView loaded by Glide, with an optional HTML caption below
 * it. getInstance stores the image both in a field and in the arguments Bundle, and onCreate
 * replaces the field with the value from the arguments before onCreateView reads it.
 */
package com.sollario.feedapp.gallery;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.OnScaleChangedListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.sollario.feedapp.R;
import com.sollario.feedapp.models.Image;

public class GalleryImageFragment extends Fragment {

    /**
     * Set from getContext() in onCreate, so it is ready by the time onCreateView hands it to
     * Glide.
     */
    private Context context;
    private Image image;

    /**
     * The image also goes into the fragment's arguments, so a fragment that the framework
     * recreates finds it again.
     */
    public static GalleryImageFragment getInstance(Image image) {
        GalleryImageFragment galleryImageFragment = new GalleryImageFragment();
        galleryImageFragment.setImage(image);
        Bundle args = new Bundle();
        args.putSerializable("image", image);
        galleryImageFragment.setArguments(args);

        return galleryImageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getContext();
        // requireArguments throws if the fragment was built without a Bundle, so instances need to
        // come from getInstance.
        this.image = (Image) requireArguments().getSerializable("image");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated outside the try, so the view is still returned when the binding below fails.
        View view = inflater.inflate(R.layout.gallery_image_fragment, container, false);
        try {
            PhotoView photoView = (PhotoView) view.findViewById(R.id.image_view);
            TextView caption = (TextView) view.findViewById(R.id.caption_view);

            Glide.with(context)
                    .load(image.image)
                    .into(photoView);

            if (image.imageCaption != null && !image.imageCaption.isEmpty()) {
                // Plain text replacement of every span substring, so <span>a</span> becomes
                // <br>a</br> before parsing.
                String html = image.imageCaption.replace("span", "br");
                // The two-argument fromHtml exists only from API 24; older devices use the
                // single-argument form.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    caption.setText(Html.fromHtml(html,Html.FROM_HTML_MODE_COMPACT));
                } else {
                    caption.setText(Html.fromHtml(html));
                }
            }

            // Stops the user zooming out below the fitted size.
            photoView.setMinimumScale(1.0f);

            photoView.setOnScaleChangeListener(new OnScaleChangedListener() {
                @Override
                public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                    Log.e("ScaleFactor", "" + scaleFactor);
                }
            });

            Log.e("GalleryImageFragment","onCreateView");
        }catch (Throwable ex){
            ex.printStackTrace();
        }

        return view;
    }

    private void setImage(Image image) {
        this.image = image;
    }
}
