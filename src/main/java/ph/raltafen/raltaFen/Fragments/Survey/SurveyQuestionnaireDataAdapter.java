/*
 * Builds questionnaire list rows: view type 1 becomes a header with an optional tags button, and
 * view type 11 becomes the answer widget for one question. Other view types keep the base form
 * adapter's holder. PollOptionsViewHolder reads enabled, value, question and change from the row's
 * attributes. It builds its widget from question.option_type: 0 is single choice, 1 checkboxes, 2
 * dropdown, 3 free text, 4 linear scale and 5 date. Each handler changes the shared PollResponse
 * in place and passes it to the change listener under a key naming the widget. Highlighting is set
 * only at bind time, so a new selection shows only when the row is bound again.
 */
package ph.raltafen.raltaFen.Fragments.Survey;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelvalin.core.Components.Form.FormFieldDate;
import com.pelvalin.core.Components.Form.FormFieldSelect;
import com.pelvalin.core.Components.Form.FormFieldTextarea;
import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import com.pelvalin.core.Fragments.List.HeaderViewHolder;
import com.pelvalin.core.Fragments.List.ListItem;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ph.raltafen.raltaFen.Models.Listeners.ValueChangeListener;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.IconTextView;

public class SurveyQuestionnaireDataAdapter extends BaseFormListDataAdapter<ListItem, BaseListViewHolder> {
	public SurveyQuestionnaireDataAdapter(Context context) {
		super(context);
	}


	@Override
	public BaseListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The base adapter's holder is kept for every view type except the two replaced below.
		BaseListViewHolder holder = super.onCreateViewHolder(parent, viewType);
		switch (viewType) {
			case 1:
				holder = new QuestionnaireHeaderViewHolder(QuestionnaireHeaderViewHolder.getLayout(getContext(), parent));
				break;

			case PollOptionsViewHolder.VIEW_TYPE:
				holder = new PollOptionsViewHolder(PollOptionsViewHolder.getLayout(getContext(), parent));
				break;
		}
		return holder;
	}


	public static class PollOptionsViewHolder extends BaseListViewHolder<ListItem> {
		public static final int VIEW_TYPE = 11;
		protected boolean enabled = false;
		protected LinearLayout options;
		protected ValueChangeListener onChange;
		protected PollQuestion question;
		/**
		 * The response being edited: choice widgets use its options list, while free text, scale
		 * and date use its value string.
		 */
		protected PollResponse value;

		public PollOptionsViewHolder(View itemView) {
			super(itemView);

			// The item view is the vertical LinearLayout from getLayout, so each widget is
			// appended directly to it.
			options = (LinearLayout) itemView;
		}

		public static View getLayout(Context context, ViewGroup parent) {
			LinearLayout yearMonthPicker = new LinearLayout(context);
			yearMonthPicker.setOrientation(LinearLayout.VERTICAL);

			return yearMonthPicker;
		}

		@Override
		public void onBind(ListItem data, int position) {
			this.data = data;
			// "enabled" must be present as a Boolean; a missing attribute makes this unboxing
			// throw.
			enabled = (boolean) this.data.getAttr("enabled");
			value = (PollResponse) this.data.getAttr("value");
			question = (PollQuestion) this.data.getAttr("question");
			onChange = (ValueChangeListener) this.data.getAttr("change");
			// Holders are recycled, so widgets from the previous bind are removed first.
			options.removeAllViews();

			// An option_type outside 0 to 5 leaves the row empty.
			switch (question.option_type) {
				case 0:
					renderMultipleChoices();
					break;

				case 1:
					renderCheckBoxes();
					break;

				case 2:
					renderDropdown();
					break;

				case 3:
					renderFreeText();
					break;

				case 4:
					renderLinearScale();
					break;

				case 5:
					renderDate();
					break;
			}
		}

		/**
		 * Follow-up text for an option is stored in that option's response entry, so it exists
		 * only while the option is selected.
		 */
		protected void renderOptionComment(View view, PollOption option, PollResponseOption responseOption, boolean enabled) {
			FormFieldTextarea comment = view.findViewById(R.id.optionComment);
			comment.setLabel(null);
			comment.setEnabled(enabled);
			comment.setMinLines(3);
			comment.setDisabledPlaceholder("No response");
			comment.setValue(responseOption != null ? responseOption.value : null);

			if (enabled) {
				comment.setOnChangeListener((key, value) -> {
					if (responseOption != null) {
						// Removing and re-adding moves the entry to the end of the list, which
						// changes the order when several checkboxes are selected.
						this.value.options.remove(responseOption);
						responseOption.value = (String) value;
						this.value.options.add(responseOption);
						onChange.onValueChange("comment", this.value);
					}
				});
			}

			JSONObject settings = option != null ? option.getSettings() : null;
			if (settings != null) {
				try {
					// Hidden unless the option is selected and its settings set has_follow_up to
					// true; without settings the inflated visibility is left unchanged.
					comment.setVisibility(responseOption != null && settings.has("has_follow_up") && settings.getBoolean("has_follow_up") ? View.VISIBLE : View.GONE);
					if (responseOption != null) {
						comment.setPlaceholder(settings.has("follow_up_placeholder") ? settings.getString("follow_up_placeholder") : null);
						// Whether the follow-up is required comes from the question's is_required
						// flag, not from the option.
						comment.setRequired(question.is_required == 1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(getClass().getSimpleName(), "" + e.getMessage());
				}
			}

		}

		public void renderMultipleChoices() {
			List<PollOption> polls = question.getOptions();
			// Single choice reads only the first response entry.
			PollResponseOption responseOption = value.options.size() > 0 ? value.options.get(0) : null;

			for (int i = 0; i < polls.size(); i++) {
				PollOption poll = polls.get(i);
				boolean selected = responseOption != null && responseOption.option != null && responseOption.option.equals(poll.getId());

				View view = LayoutInflater.from(context).inflate(R.layout.survey_question_option_multiple_choice, (ViewGroup) itemView, false);
				TextView title = view.findViewById(R.id.title);
				TextView letter = view.findViewById(R.id.letter);
				LinearLayout container = view.findViewById(R.id.container);

				container.setBackground(ContextCompat.getDrawable(context, selected ? R.drawable.poll_option_selected : R.drawable.poll_option_rounded_border));
				letter.setText(Utilities.toAlphabetic(i));
				title.setText(poll.option);
				title.setTextColor(ContextCompat.getColor(context, selected ? R.color.white : R.color.colorPrimary));

				if (enabled) {
					boolean selected1 = selected;
					PollResponseOption responseOption1 = responseOption;
					view.setOnClickListener((v) -> {
						PollResponseOption res = responseOption1;
						// Tapping the selected option clears the answer. Tapping another option
						// reuses the existing entry object, so its follow-up text carries over;
						// for example, A with a comment, then tapping B, leaves B holding that
						// comment.
						value.options.clear();

						if (!selected1) {
							if (res == null) {
								res = new PollResponseOption();
							}
							res.option = poll.getId();
							value.options.add(res);
						}

						onChange.onValueChange("multiple_choice", value);
					});
				}

				renderOptionComment(view, poll, selected ? responseOption : null, enabled);

				options.addView(view);
			}
		}

		public void renderCheckBoxes() {
			List<PollOption> polls = question.getOptions();

			for (int i = 0; i < polls.size(); i++) {
				PollOption poll = polls.get(i);

				// Each checkbox looks up its own entry, so several options can be selected at
				// once.
				int optionIndex = getResponsePositionById(poll.getId());
				PollResponseOption responseOption = optionIndex > -1 ? value.options.get(optionIndex) : null;
				boolean selected = responseOption != null;

				View view = LayoutInflater.from(context).inflate(R.layout.survey_question_option_checkbox, (ViewGroup) itemView, false);
				TextView title = view.findViewById(R.id.title);
				IconTextView checkBox = view.findViewById(R.id.checkbox);
				LinearLayout container = view.findViewById(R.id.container);

				container.setBackground(ContextCompat.getDrawable(context, selected ? R.drawable.poll_option_selected : R.drawable.poll_option_rounded_border));
				checkBox.setText(getString(selected ? R.string.FA_CHECK : R.string.FAR_CIRCLE));
				title.setText(poll.option);
				title.setTextColor(ContextCompat.getColor(context, selected ? R.color.white : R.color.colorPrimary));

				if (enabled) {
					boolean selected1 = selected;
					PollResponseOption responseOption1 = responseOption;
					view.setOnClickListener((v) -> {
						PollResponseOption res = responseOption1;
						// Toggles the option: a selected option's entry is removed, otherwise a
						// new entry is appended.
						if (selected1) {
							value.options.remove(res);
						} else {
							if (res == null) {
								res = new PollResponseOption();
							}
							res.option = poll.getId();
							value.options.add(res);
						}

						onChange.onValueChange("checkboxes", value);
					});
				}

				renderOptionComment(view, poll, selected ? responseOption : null, enabled);

				options.addView(view);
			}
		}

		public void renderDropdown() {
			View view = LayoutInflater.from(context).inflate(R.layout.survey_question_option_drop_down, (ViewGroup) itemView, false);
			FormFieldSelect dropdown = view.findViewById(R.id.dropdown);
			PollResponseOption responseOption = value.options.size() > 0 ? value.options.get(0) : null;

			List<ListItem> optionItems = new ArrayList<>();
			PollOption pollOption = null;
			for (int i = 0; i < question.getOptions().size(); i++) {
				PollOption poll = question.getOptions().get(i);

				optionItems.add(ListItem.newInstance(poll.getId(), poll.option));

				// The first option matching the stored answer supplies the follow-up settings for
				// the comment field.
				if (pollOption == null && responseOption != null && responseOption.option != null && responseOption.option.equals(poll.getId())) {
					pollOption = poll;
				}
			}

			dropdown.setLabel(null);
			dropdown.setDisabledPlaceholder("No response");
			dropdown.setPlaceholder("Choose");
			JSONObject settings = question.getSettings();
			if (settings != null) {
				try {
					// getString throws when "placeholder" is missing; the exception is logged and
					// the "Choose" default stays.
					dropdown.setPlaceholder(settings.getString("placeholder"));
				} catch (Exception e) {
					Log.e(getClass().getSimpleName(), "" + e.getMessage());
				}
			}

			dropdown.setOptions(optionItems);
			dropdown.setValue(responseOption != null ? responseOption.option : null);
			dropdown.setEnabled(enabled);

			if (enabled) {
				PollResponseOption responseOption1 = responseOption;
				dropdown.setOnChangeListener((key, value) -> {
					PollResponseOption res = responseOption1;
					this.value.options.clear();
					// Clearing the dropdown empties the answer; otherwise the existing entry is
					// reused so its follow-up text is kept.
					if (value != null) {
						if (res == null) {
							res = new PollResponseOption();
						}
						res.option = (String) value;
						this.value.options.add(res);
					}

					onChange.onValueChange("dropdown", this.value);
				});
			}

			renderOptionComment(view, pollOption, responseOption, enabled);

			options.addView(view);
		}

		public void renderFreeText() {
			View view = LayoutInflater.from(context).inflate(R.layout.survey_question_option_free_text, (ViewGroup) itemView, false);
			FormFieldTextarea freeText = view.findViewById(R.id.freeText);
			freeText.setLabel(null);
			freeText.setEnabled(enabled);
			freeText.setMinLines(3);
			freeText.setPlaceholder("Write something here.");
			freeText.setDisabledPlaceholder("No response");

			JSONObject settings = question.getSettings();
			if (settings != null) {
				try {
					freeText.setPlaceholder(settings.getString("placeholder"));
				} catch (Exception e) {
					Log.e(getClass().getSimpleName(), "" + e.getMessage());
				}
			}

			// Free text is stored in the response's value string, not in its options.
			freeText.setValue(value != null ? value.value : null);

			if (enabled) {
				freeText.setOnChangeListener((key, value) -> {
					this.value.value = (String) value;
					onChange.onValueChange("freetext", this.value);
				});
			}

			options.addView(view);
		}

		public void renderLinearScale() {
			View view;
			PollQuestion question = (PollQuestion) data.getAttr("question");
			view = LayoutInflater.from(context).inflate(R.layout.survey_question_option_linear_scale, (ViewGroup) itemView, false);
			TextView from = view.findViewById(R.id.prefix);
			TextView to = view.findViewById(R.id.suffix);
			JSONObject settings = question.getSettings();
			LinearLayout rates = view.findViewById(R.id.rate);
			rates.removeAllViews();

			// Defaults give a 0 to 5 inclusive scale, i.e. six buttons. Settings with from 1 and
			// to 10 give ten buttons. If end is below start, no buttons are drawn.
			int start = 0;
			int end = 5;
			if (settings != null) {
				try {
					if (settings.has("from_label")) {
						from.setVisibility(View.VISIBLE);
						from.setText(settings.getString("from_label"));
					} else {
						from.setVisibility(View.GONE);
					}

					if (settings.has("to_label")) {
						to.setVisibility(View.VISIBLE);
						to.setText(settings.getString("to_label"));
					} else {
						to.setVisibility(View.GONE);
					}

					// If an exception is thrown earlier in this block, these defaults are kept.
					start = settings.has("from") ? settings.getInt("from") : 0;
					end = settings.has("to") ? settings.getInt("to") : 5;

				} catch (Exception e) {
					Log.e(getClass().getSimpleName(), "" + e.getMessage());
				}
			}

			for (int i = start; i <= end; i++) {
				View linearScale = LayoutInflater.from(context).inflate(R.layout.survey_question_option_linear_scale_rate, rates, false);
				TextView label = linearScale.findViewById(R.id.label);
				TextView icon = linearScale.findViewById(R.id.icon);
				boolean selected;
				try {
					// A stored "3" marks button 3; an empty or missing value marks none.
					selected = value != null && value.value != null && !value.value.isEmpty() && Integer.parseInt(value.value) == i;
				} catch (Exception e) {
					// A non-numeric stored value marks nothing as selected
					selected = false;
				}

				label.setText(i + "");
				icon.setText(getString(selected ? R.string.FA_CIRCLE : R.string.FAR_CIRCLE));

				if (enabled) {
					// Shadows the value field inside the lambda and captures this button's number.
					int value = i;
					linearScale.setOnClickListener((v) -> {
						// Tapping the current rating clears it; otherwise it replaces it. For
						// example, with "3" stored, tapping 3 gives null and tapping 4 gives "4".
						this.value.value = this.value.value != null && this.value.value.equals(String.valueOf(value)) ? null : String.valueOf(value);
						onChange.onValueChange("linearScale", this.value);
					});
				}

				rates.addView(linearScale);
			}

			options.addView(view);
		}

		public void renderDate() {
			View view = LayoutInflater.from(context).inflate(R.layout.survey_question_option_date, (ViewGroup) itemView, false);
			FormFieldDate freeText = view.findViewById(R.id.date);
			freeText.setLabel(null);
			freeText.setDisabledPlaceholder("No response");
			freeText.setPlaceholder("Select date");

			JSONObject settings = question.getSettings();
			if (settings != null) {
				try {
					freeText.setPlaceholder(settings.getString("placeholder"));
				} catch (Exception e) {
					Log.e(getClass().getSimpleName(), "" + e.getMessage());
				}
			}

			// The date is kept as the string FormFieldDate reports, in the response's value field.
			freeText.setValue(value != null ? value.value : null);
			freeText.setEnabled(enabled);

			if (enabled) {
				freeText.setOnChangeListener((key, value) -> {
					this.value.value = (String) value;
					onChange.onValueChange("date", this.value);
				});
			}

			options.addView(view);
		}

		/**
		 * Returns the index of the first entry whose option id matches, or -1 when none does.
		 */
		public int getResponsePositionById(String id) {
			for (int i = 0; i < value.options.size(); i++) {
				PollResponseOption r = value.options.get(i);
				if (r.option != null && r.option.equals(id)) {
					return i;
				}
			}

			return -1;
		}
	}


	public static class QuestionnaireHeaderViewHolder extends HeaderViewHolder {
		MaterialButton tags;

		public static View getLayout(Context context, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(R.layout.questionnaire_header_item, parent, false);
		}

		public QuestionnaireHeaderViewHolder(View itemView) {
			super(itemView);
			tags = itemView.findViewById(R.id.tags);
		}

		@Override
		public void onBind(ListItem data, int position) {
			super.onBind(data, position);

			// Tags show only when the attribute exists and is true; a missing attribute hides
			// them.
			boolean showTags = data.hasAttr("tags") && (boolean) data.getAttr("tags");
			tags.setVisibility(showTags ? View.VISIBLE : View.GONE);
		}
	}
}
