/*
 * Holds an editable horizontal gallery of image strings in an ImageDataAdapter. A placeholder
 * image is shown whenever the list is empty. The right icon offers camera or library, and both
 * open the form camera activity. Items are split by scheme: content and file URIs count as new
 * local photos, read through getPhotos as file paths, and every other string is an existing value
 * returned by getValues. Each item therefore ends up in exactly one of the two lists.
 */
package ph.raltafen.raltaFen.Views.Components.Display;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.error.VolleyError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ph.raltafen.raltaFen.Controllers.Home.Form.FormCameraActivity;
import ph.raltafen.raltaFen.Models.Listeners.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.ImageDataAdapter;

public class DisplayMultipleImage extends DisplayDefault {

    RecyclerView carousel;
    ImageView imagePlaceholder;
    LinearLayout displayImageContainer;
    List<String> values = new ArrayList<>();
    ImageDataAdapter imageAdapter;

    public DisplayMultipleImage(Context context) {
        super(context);
    }

    public DisplayMultipleImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * super.initialize must run first, because initializeGallery attaches a listener to
     * displayIconRight, which the base class looks up.
     */
    @Override
    public void initialize() {
        super.initialize();

        displayImageContainer = findViewById(R.id.displayImageContainer);
        imagePlaceholder = findViewById(R.id.imagePlaceholder);

        initializeGallery();
    }

    /**
     * The adapter starts with an empty list. Its remove callback must pass the position as an
     * Integer, since the response is cast to int and removed through removeValue so the
     * placeholder stays in step.
     */
    private void initializeGallery() {
        carousel = findViewById(R.id.carousel);
        carousel.setHasFixedSize(true);

        RecyclerView.LayoutManager carouselLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        carousel.setLayoutManager(carouselLayoutManager);
        carousel.setItemAnimator(new DefaultItemAnimator());

        ArrayList<String> imageList = new ArrayList<>();

        imageAdapter = new ImageDataAdapter(imageList, true);
        imageAdapter.setRemoveResult(new ResultInterface() {
            @Override
            public void onComplete(Object response, VolleyError error) {
                int position = (int) response;
                removeValue(position);
            }
        });

        displayIconRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPhoto();
            }
        });

        carousel.setAdapter(imageAdapter);
    }

    @Override
    protected void inflateLayout() {
        inflater.inflate(R.layout.display_multiple_image, this, true);
    }

    /**
     * A null or empty list shows the placeholder and hides the carousel; any other list does the
     * opposite.
     */
    public void setValues(List<String> strings) {
        imageAdapter.setItems(strings);
        imagePlaceholder.setVisibility(strings != null && strings.size() > 0 ? GONE : VISIBLE);
        carousel.setVisibility(strings != null && strings.size() > 0 ? VISIBLE : GONE);
    }

    /**
     * After changing the adapter, addValue and removeValue pass the adapter's own items back
     * through setValues, only to refresh the placeholder and carousel visibility.
     */
    public void addValue(String value) {
        imageAdapter.add(value);
        setValues(imageAdapter.getItems());
    }

    public void removeValue(int position) {
        imageAdapter.remove(position);
        setValues(imageAdapter.getItems());
    }

    /**
     * Keeps only content and file URIs and resolves each one to a file path through the content
     * resolver. For a list holding one content URI and one http URL, this returns one path, and
     * getValues returns the URL.
     */
    public List<String> getPhotos() {
        List<String> photos = new ArrayList<>();

        if (imageAdapter.getItems().size() > 0) {
            for (String path : imageAdapter.getItems()) {
                if (!URLUtil.isContentUrl(path) && !URLUtil.isFileUrl(path)) {
                    continue;
                }

                String realPath = Utilities.getFilePathFromContentUri(Uri.parse(path), getContext().getContentResolver());
                photos.add(realPath);
            }
        }

        return photos;
    }

    public List<String> getValues() {
        List<String> values = new ArrayList<>();

        if (imageAdapter.getItems().size() > 0) {
            for (String value : imageAdapter.getItems()) {
                if (URLUtil.isContentUrl(value) || URLUtil.isFileUrl(value)) {
                    continue;
                }

                values.add(value);
            }
        }

        return values;
    }

    /**
     * Choice 0 is take photo and choice 1 is the library; any other index does nothing. Both
     * choices send KEY_IMAGES under KEY_KEY and launch with request code 1092, and only the
     * KEY_REQUEST_CODE extra (1 or 2) differs between them.
     */
    protected void addPhoto() {
        String[] items = {
                getString(R.string.TITLE_TAKE_PHOTO),
                getString(R.string.TITLE_PHOTO_LIBRARY)
        };

        UIManager.showBottomSheetDialog(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HashMap<String, Serializable> arr = new HashMap<>();

                if (which == 0) {
                    arr.put(getString(R.string.KEY_KEY), getString(R.string.KEY_IMAGES));
                    arr.put(getString(R.string.KEY_REQUEST_CODE), 1);

                    NavigationManager.pushActivity(FormCameraActivity.class, arr, 1092);
                } else if (which == 1) {
                    arr.put(getString(R.string.KEY_KEY), getString(R.string.KEY_IMAGES));
                    arr.put(getString(R.string.KEY_REQUEST_CODE), 2);

                    NavigationManager.pushActivity(FormCameraActivity.class, arr, 1092);
                }
            }
        });
    }
}
