/*
 * Shows a profile photo as a form input whose value is the photo string handed to the avatar view,
 * while the label and placeholder feed the avatar's name and initials. When enabled, tapping opens
 * a bottom sheet that launches the camera activity to take or choose a photo, or clears the value.
 * Enabling and disabling also swaps the click listener and shows or hides the description text.
 */
package ph.raltafen.raltaFen.Views.Components.Forms;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.io.Serializable;
import java.util.HashMap;

import ph.raltafen.raltaFen.Activities.Form.FormCameraActivity;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.Display.DisplayAvatar;

public class FormInputAvatar extends FormInput {

	protected DisplayAvatar inputField;
	private TextView inputDescription;

	public FormInputAvatar(Context context) {
		this(context, null);
	}

	public FormInputAvatar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initialize() {
		// The layout is inflated before super.initialize so the base lookups find the shared
		// label, icon and error ids inside it.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.form_input_avatar, this, true);

		inputField = (DisplayAvatar) findViewById(R.id.inputField);
		inputDescription = (TextView) findViewById(R.id.inputDescription);

		super.initialize();

		onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changePhoto(v);
			}
		};
	}

	@Override
	protected void render() {
		super.render();

		// Base render has already run setEnabled with the attribute value. During construction the
		// value is still null, so the setValue that follows hands null to the avatar.
		if (enabled) setOnClickListener(onClickListener);

		setValue(value);
	}

	// Set the value.
	@Override
	public void setValue(String value) {
		super.setValue(value);
		inputField.setPhoto(value);
	}

	// Set the placeholder.
	@Override
	public void setInputPlaceholder(String placeholder) {
		super.setInputPlaceholder(placeholder);
		inputField.setInitials(placeholder);
	}

	// Set the label.
	@Override
	public void setInputLabel(String label) {
		super.setInputLabel(label);
		inputField.setName(label);
	}

	// Set the enabled / disabled state.
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		if (enabled) setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changePhoto(v);
			}
		});
		else setOnClickListener(null);

		inputDescription.setVisibility(enabled ? VISIBLE : GONE);
	}

	// Change the profile picture.
	protected void changePhoto(View v) {

		// Define the options.
		String[] actions;
		// Remove is listed only when a photo exists, so index 2 in the handler below can occur
		// only then.
		if (value != null) actions = new String[] { context.getString(R.string.TITLE_TAKE_PHOTO), context.getString(R.string.TITLE_PHOTO_LIBRARY), context.getString(R.string.TITLE_REMOVE_PHOTO) };
		else actions = new String[] { context.getString(R.string.TITLE_TAKE_PHOTO), context.getString(R.string.TITLE_PHOTO_LIBRARY) };

		// Show the bottom sheet dialog.
		UIManager.showBottomSheetDialog(actions, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Determine the callback actions.
				HashMap<String, Serializable> params = new HashMap<String, Serializable>();

				// Take Picture.
				if (which == 0) {
					// Both launches use request code 1092 for the activity, while the extra
					// request code, 1 for camera and 2 for library, tells the two launches apart.
					params.put(context.getString(R.string.KEY_KEY), key);
					params.put("front", 1);
					params.put(context.getString(R.string.KEY_REQUEST_CODE), 1);
					NavigationManager.pushActivity(FormCameraActivity.class, params, 1092);
				}
				// Choose from Library.
				else if (which == 1) {
					params.put(context.getString(R.string.KEY_KEY), key);
					params.put(context.getString(R.string.KEY_REQUEST_CODE), 2);
					NavigationManager.pushActivity(FormCameraActivity.class, params, 1092);
				}
				// Remove Picture.
				else if (which == 2) setValue(null);
			}
		});

	}
}
