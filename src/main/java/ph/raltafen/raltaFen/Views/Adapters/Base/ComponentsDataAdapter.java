/*
 * Turns a list of component items into sticky-header list rows, choosing a view for each item from
 * its render type and grouping rows under headers by render group. Row views are created once per
 * position in getItemView and kept in the views map, and renderView then fills them on every
 * getView call. Display and form items are built and rendered through UIManager, while headers,
 * descriptions, links and images are inflated or created here and filled directly. Callers can
 * find an item or its cached view by key, which only succeeds for rows already built.
 */
package ph.raltafen.raltaFen.Views.Adapters.Base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Models.Components.ComponentItem;
import ph.raltafen.raltaFen.Models.Components.DisplayItem;
import ph.raltafen.raltaFen.Models.Components.FormItem;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Views.Components.Display.DisplayBase;
import ph.raltafen.raltaFen.Views.Components.Display.DisplayTablePurchase;
import ph.raltafen.raltaFen.Views.Components.Form.FormInput;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Sticky-header adapter that renders component items as display or form views.
 */
public class ComponentsDataAdapter<T extends ComponentItem> extends GenericArrayAdapter<T> implements StickyListHeadersAdapter {

    /**
     * Cache of row views keyed by position; a position absent here has not been shown yet.
     * convertView is ignored, so each row keeps its own view and whatever state it holds.
     */
    protected Map<Integer, View> views = new HashMap<>();

    public ComponentsDataAdapter(Context context, List<T> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        ComponentItem u = data.get(position);

        if (!views.containsKey(position)) {
            // The unchecked cast holds as long as data only contains items of type T.
            view = getItemView(position, parent, (T) u);
            views.put(position, view);
        } else view = views.get(position);

        // Rendering runs on cache hits too, so values are applied again each time a row is shown.
        renderView(position, view, (T) u);
        return view;
    }

    protected String getString(int id) { return context.getString(id); }

    protected View getItemView(int position, ViewGroup parent, T u) {
        // A bare View is the fallback when the item is neither a listed simple type nor a
        // DisplayItem or FormItem.
        View view = new View(getContext());
        // Render types in this list are handled by the switch below; every other type is built by
        // UIManager, chosen by the item's class.
        if (Arrays.asList(Constants.ComponentType.TextView,
                Constants.ComponentType.TextViewT1,
                Constants.ComponentType.Description,
                Constants.ComponentType.Header,
                Constants.ComponentType.Header,
                Constants.ComponentType.Header2,
                Constants.ComponentType.ImageView,
                Constants.ComponentType.Link
                ).contains(u.getRenderType())) {
            switch (u.getRenderType()) {
                case TextViewT1:
                case TextView:
                    view = inflater.inflate(R.layout.display_segment_header, parent, false);
                    break;
                case Header2:
                    view = inflater.inflate(R.layout.subheader_view_holder, parent, false);
                    break;
                case Header:
                    view = inflater.inflate(R.layout.header_view_holder, parent, false);
                    break;
                case Description:
                    view = inflater.inflate(R.layout.display_segment_description, parent, false);
                    break;
                case Link:
                    view = inflater.inflate(R.layout.display_link, parent, false);
                    break;
                // Images get a code-built ImageView with no layout resource; its size is set in
                // renderView.
                case ImageView:
                    view = new ImageView(getContext());
            }
        } else {
            if (u instanceof DisplayItem) {
                return UIManager.getDisplayItemView(getContext(), u);
            } else if (u instanceof FormItem) {
                view = UIManager.getFormItemView(getContext(), u);
            }
        }
        return view;
    }

    protected void renderView(int position, View view, T u) {
        boolean applyPadding = false;

        // UIManager-built views are recognised by their class, and the item is cast to match, so a
        // DisplayBase view must be paired with a DisplayItem and a FormInput view with a FormItem.
        if (view instanceof DisplayBase) {
            UIManager.renderDisplayView(getContext(), view, (DisplayItem) u);
            applyPadding = true;
        }

        if (view instanceof FormInput) {
            UIManager.renderFormView(getContext(), view, (FormItem) u);
            applyPadding = true;
        }

        // Only UIManager-built views get padding, and purchase table displays are left without it.
        if (applyPadding && !(view instanceof DisplayTablePurchase))
            applyPadding(view);

        switch (u.getRenderType()) {
            case TextViewT1:
            case TextView:
                // Single-line text rows reuse the header layout's TextView, drawn centered on a
                // white background.
                view.setBackgroundColor(getContext().getResources().getColor(R.color.colorWhite));
                view.findViewById(R.id.header).setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                view.findViewById(R.id.header).setVisibility(View.VISIBLE);
                ((TextView)view.findViewById(R.id.header)).setText(u.getValue());
                break;

            case Header:
            case Header2:
                ((TextView)view.findViewById(R.id.header)).setText(u.getValue());
                break;

            case Description:
                String value = u.getValue();
                TextView descriptionView = (TextView)view.findViewById(R.id.header);
                view.findViewById(R.id.header).setVisibility(View.VISIBLE);
                // The value is parsed as HTML in legacy mode, and LinkMovementMethod makes any
                // links in it clickable; a null or empty value hides the text.
                descriptionView.setText(value == null ? null : HtmlCompat.fromHtml(value, HtmlCompat.FROM_HTML_MODE_LEGACY));
                descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
                descriptionView.setVisibility(value == null ||  value.isEmpty() ? View.GONE : View.VISIBLE);
                break;
            case Link:
                ((TextView)view.findViewById(R.id.txtTitle)).setText(u.getValue());
                break;

            case ImageView:
                ImageView image = (ImageView) view;
                image.setAdjustViewBounds(true);
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                DisplayMetrics displaymetrics = new DisplayMetrics();
                NavigationManager.getInstance().getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int height = displaymetrics.heightPixels;
                int width = displaymetrics.widthPixels;
                // Before the image loads, its height is set to half the screen width: on a
                // 1080-pixel-wide screen the row starts 540 pixels tall.
                image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width / 2));
                image.requestLayout();

                // A missing URL shows the error placeholder, and no load is started.
                if (u.getValue() == null)
                    image.setImageDrawable(getContext().getResources().getDrawable(UIManager.getImageErrorPlaceholder()));
                else {
                    // Because renderView runs on every getView, this load is issued again each
                    // time the row is rendered.
                    Utilities.loadImage(getContext(), image, u.getValue(), new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false lets Glide go on with its default handling of the
                            // result.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Posting defers the resize until after layout, so the view's measured
                            // width is known.
                            image.post(() -> {
                                // Width of the ImageView.
                                float width = image.getMeasuredWidth();
                                int height1 = image.getMeasuredHeight();
                                // Original Drawable object.
                                Drawable originalDrawable = resource;
                                // Width and height are of the original image.
                                int originalImageWidth = originalDrawable.getIntrinsicWidth();
                                int originalImageHeight2 = originalDrawable.getIntrinsicHeight();
                                float smallestHeight = originalImageHeight2;
                                // The height keeps the image's aspect ratio at the view's width:
                                // an 800 by 400 image in a 1080-pixel-wide view gives (400 / 800)
                                // × 1080 = 540.
                                float scaledHeight = (smallestHeight / originalImageWidth) * width;
                                image.setLayoutParams(new LinearLayout.LayoutParams((int) width, (int) scaledHeight));
                                image.requestLayout();
                            });
                            return false;
                        }
                    });
                }

                // Tapping opens the image URL in a lightbox; this listener is set even when the
                // value is null.
                view.setOnClickListener((v) -> UIManager.lightboxImage(context, u.getValue()));
                break;
        }
    }

    @Override
    public View getHeaderView(int position, View view, ViewGroup parent) {
        Object headerValue = getHeaderValue(position);
        // A recycled header view is reused as is, so its tag keeps the value from when it was
        // created, while renderHeaderView refreshes the text on each call.
        if (view == null) {
            view = getGroupView(position, parent);
            view.setTag(headerValue);
        }
        renderHeaderView(position, view, parent);
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        Object headerValue = getHeaderValue(position);
        if (headerValue == null) {
            return 0;
        } else {
            return headerValue.hashCode();
        }
    }

    protected Object getHeaderValue(int position) {
        return data.get(position).getRenderGroup();
    }

    protected View getGroupView(int position, ViewGroup parent) {
        return inflater.inflate(R.layout.display_segment_header, parent, false);
    }

    protected void renderHeaderView(int position, View view, ViewGroup parent) {
        Object headerValue = getHeaderValue(position);
        // The render group must be a String or null for this cast to succeed.
        UIManager.setText((TextView)view.findViewById(R.id.header), (String) headerValue);
    }

    protected void applyPadding(View view) {
        // 20 dp left and right and 5 dp top and bottom, converted to pixels by
        // Utilities.dpToPixel.
        int pagePadding = Utilities.dpToPixel(20);
        int pagePaddingV = Utilities.dpToPixel(5);
        view.setPadding(pagePadding, pagePaddingV, pagePadding, pagePaddingV );
    }

    public T getItemByKey(String key) {
        // A linear scan returns the first item with an equal key; a null key or no match gives
        // null.
        if (key != null) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getKey() != null && data.get(i).getKey().equals(key)) {
                    return data.get(i);
                }
            }
        }
        return null;
    }

    public View getItemViewByKey(String key) {
        // A view is found only if the row at that position has already been built; otherwise
        // views.get returns null.
        int position = getPosition(getItemByKey(key));
        return views.get(position);
    }

    /**
     * Returns the live cache itself, so changes made through it affect this adapter.
     */
    public Map<Integer, View> getViews() { return views; }
}
