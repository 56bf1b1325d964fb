/*
 * Adds a confirm button, a spacer and a fixed preview size to the library's file-picker form
 * field. renderValue styles the upload button by whether a value is present and hides the buttons
 * when the field is disabled. It then lets the parent render the value and resizes the vValue
 * preview to imageWidth by imageHeight in dp. Changing either size re-applies the layout at once,
 * while re-upload text only shows on the next renderValue.
 */
package ph.raltafen.raltaFen.Controllers.Auth.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.pelvalin.core.Components.Form.FormFieldFile;
import com.google.android.material.button.MaterialButton;

import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class VFormFieldFile extends FormFieldFile {
    protected MaterialButton vConfirm;
    protected View vSpacer;
    protected OnClickListener onConfirmClickListener;
    protected String confirmText;
    protected String reUploadText;
    /**
     * Preview size in dp, converted to pixels in renderImageView; with these defaults the preview
     * is 300 dp wide by 250 dp high.
     */
    protected int imageHeight = 250;
    protected int imageWidth = 300;

    public VFormFieldFile(Context context) {
        super(context);
    }

    public VFormFieldFile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VFormFieldFile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initialize() {
        super.initialize();
        vSpacer = findViewById(R.id.spacer);
        vConfirm = findViewById(R.id.confirm);
    }

    @Override
    public void renderValue() {
        if (!isEnabled()) {
            vConfirm.setVisibility(View.GONE);
            vConfirm.setVisibility(View.GONE);
        }

        // An empty value shows the placeholder on a primary-coloured button, and the upload button
        // stays visible only while enabled, so a disabled empty field shows no button at all.
        if(this.value == null || this.value.isEmpty()) {
            btnUpload.setText(placeholder);
            btnUpload.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.colorPrimary)));
            btnUpload.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            btnUpload.setStrokeColor(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.colorWhite)));
            vSpacer.setVisibility(GONE);
            vConfirm.setVisibility(GONE);
            btnUpload.setVisibility(isEnabled() ? View.VISIBLE : View.GONE);
        } else {
            btnUpload.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.colorWhite)));
            btnUpload.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            btnUpload.setStrokeColor(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.colorWhite)));
            // Falls back to the placeholder when the re-upload text is null or empty.
            btnUpload.setText(this.reUploadText != null && !this.reUploadText.isEmpty() ? this.reUploadText : placeholder);

            vSpacer.setVisibility(VISIBLE);
            // When disabled with a value, the spacer still shows but neither the confirm nor the
            // upload button does.
            vConfirm.setVisibility(isEnabled() ? VISIBLE : View.GONE);
            btnUpload.setVisibility(isEnabled() ? View.VISIBLE : View.GONE);
        }

        // The parent renders after the styling above, and the preview is resized last, so the dp
        // size from this class is the one left in place.
        super.renderValue();
        this.renderImageView();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    public void renderImageView() {
        // The cast requires vValue's parent to be a LinearLayout; any other parent makes it throw
        // ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vValue.getLayoutParams();
        params.height = Utilities.dpToPixel(imageHeight);
        params.width = Utilities.dpToPixel(imageWidth);
        vValue.setLayoutParams(params);
    }

    public void setOnConfirmClickListener(OnClickListener onConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener;
        this.vConfirm.setOnClickListener(this.onConfirmClickListener);
    }

    public void setReUploadText(String reUploadText) {
        this.reUploadText = reUploadText;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        this.vConfirm.setText(confirmText);
    }

    public void setImageHeight(int imageHeight) {
        // Resizes immediately instead of waiting for the next renderValue; setImageWidth does the
        // same for the width.
        this.imageHeight = imageHeight;
        renderImageView();
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
        renderImageView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.vform_field_file_layout;
    }
}
