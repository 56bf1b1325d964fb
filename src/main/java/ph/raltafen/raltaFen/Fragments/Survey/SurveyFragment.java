/*
 * Shows the survey named by the "id" argument as a list form and lets the user submit a
 * single-option poll vote. requestData fetches the survey for the signed-in user and keeps only
 * the first returned item. onLoadData turns that item into rows: a header, then either the poll
 * options with an optional comment box, or a start row, depending on the survey type. The vote
 * field links the option row's change listener, the Submit menu item's enabled state and
 * submitPoll, so each change rebuilds the options menu. After a successful submission, or an OK
 * result for request code 1098, changed is set and going back returns RESULT_OK.
 */
package ph.raltafen.raltaFen.Fragments.Survey;

import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.pelvalin.core.Fragments.List.Form.BaseFormListFragment;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Interfaces.OnBackListener;
import com.pelvalin.core.Interfaces.ResultInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ph.raltafen.raltaFen.Models.Listeners.ValueChangeListener;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.R;

public class SurveyFragment extends BaseFormListFragment<ListItem, SurveyDataAdapter> implements OnBackListener {
	String surveyID;
	/**
	 * Set after a submission or an OK activity result; onBackPress then pops with RESULT_OK so the
	 * previous screen can refresh.
	 */
	protected boolean changed = false;
	protected PollQuestion question = null;
	Survey survey;
	/**
	 * Id of the chosen poll option; null means no choice yet, which keeps the Submit item
	 * disabled.
	 */
	String vote;
	/**
	 * Option the server marked as selected; its comment pre-fills the comment box. It is not
	 * cleared before a reload.
	 */
	PollOption selected;

	@Override
	public void initialize() {
		// Enables the Submit item that onCreateOptionsMenu adds.
		setHasOptionsMenu(true);

		super.initialize();

		Bundle args = getArguments();
		if (args != null) {
			// Without arguments surveyID stays null and is sent as-is in the request.
			surveyID = args.getString("id");
		}
		listView.applyDivider();
		applyBack();
	}

	@Override
	public void onResume() {
		super.onResume();
		applyBack();
	}

	@Override
	public void requestData(ResultInterface obj) {
		// Cleared before each fetch so a stale vote does not survive a reload; onLoadData restores
		// it from the server's selected option.
		vote = null;
		HashMap<String, Object> params = new HashMap<>();
		params.put("data_collection_id", surveyID);
		params.put("user_id", SessionManager.auth().getId());
		HttpClientApi.loadDataCollections(params, (data) -> {
			Survey dc = Survey.initWithJson((String) data);
			// Only the first returned survey is used; an empty or unparsable response becomes
			// null, which onLoadData shows as an empty list.
			if (dc != null && dc.getItems().size() > 0) {
				dc = dc.getItems().get(0);
				dc.apply();
			} else {
				dc = null;
			}
			obj.onComplete(dc, null);
		}, error -> {
			obj.onComplete(null, error);
		});
	}

	@Override
	public void onLoadData(Object data) {
		Survey dc = (Survey) data;
		survey = dc;
		if (dc != null && dc.getQuestionnaires().size() > 0) {
			PollQuestion q = dc.getQuestionnaires().get(0);
			// The first option flagged selected supplies the vote; for example, with options A, B
			// and C where B is flagged, vote becomes B's id.
			for (int i = 0; i < q.getOptions().size(); i++) {
				PollOption option = q.getOptions().get(i);
				if (option.selected) {
					selected = option;
					vote = option.getId();
					break;
				}
			}
		}

		super.onLoadData(data);
		adapter.clear();
		// With no survey the list stays empty and the menu is rebuilt so that Submit disappears.
		if (survey == null) {
			invalidateOptionsMenu();
			return;
		}

		List<ListItem> items = new ArrayList<>();
		ListItem li = new ListItem();
		ListItem header = new ListItem();
		header.setId("header");
		header.setViewType(10);
		header.setAttr("value", survey);
		items.add(header);

		// Type 0 is a poll. Types 1 and 3 add a start row with different view types. Any other
		// type shows only the header.
		switch (survey.type) {
			case 0:
				li = new ListItem();
				li.setId("poll_options");
				li.setViewType(11);
				li.setAttr("survey", survey);
				// Options are editable only while the user has not responded and the survey has
				// not expired.
				li.setAttr("enabled", !survey.is_respondent && !survey.has_expired);
				li.setAttr("value", vote);
				// Writes the new vote back into the row, rebinds that row, then rebuilds the menu
				// so Submit becomes enabled.
				li.setAttr("change", (ValueChangeListener) (key, value) -> {
					vote = (String) value;
					ListItem li1 = adapter.getItemById("poll_options");
					li1.setAttr("value", vote);
					adapter.updateItem(adapter.getPositionById("poll_options"), li1);
					invalidateOptionsMenu();
				});

				items.add(li);

				if (survey.getQuestionnaires().size() > 0) {
					PollQuestion q = survey.getQuestionnaires().get(0);
					// comment_option 0 omits the comment box, 2 makes it required, and any other
					// nonzero value shows it as optional.
					if (q.comment_option != 0) {
						li = new ListItem();
						li.setId("comment");
						li.setAttr("enabled", !survey.is_respondent && !survey.has_expired);
						li.setAttr(getString(R.string.required), q.comment_option == 2);
						li.setAttr(getString(R.string.label), "Please explain your answer");
						li.setAttr(getString(R.string.placeholder), "State your reason to support your answer");
						li.setAttr(getString(R.string.disabled_placeholder), "No response.");
						li.setAttr(getString(R.string.value), selected != null ? selected.comment : null);
						li.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXTAREA);
						items.add(li);
					}
				}
				break;

			case 1:
				li = new ListItem();
				li.setId("start");
				li.setViewType(12);
				li.setAttr("value", survey);
				items.add(li);
				break;

			case 3:
				li = new ListItem();
				li.setId("start");
				li.setViewType(13);
				li.setAttr("value", survey);
				items.add(li);
				break;
		}

		adapter.addItems(items);
		invalidateOptionsMenu();
	}

	@Override
	public ListItem newResource(String json) {
		return ListItem.initWithJson(json, ListItem.class);
	}

	@Override
	public SurveyDataAdapter newAdapter() {
		return new SurveyDataAdapter(getContext());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Submit appears only for enabled type 0 surveys, and is disabled until a vote exists and
		// nothing is loading; its id 0 is matched in onOptionsItemSelected.
		if (survey != null && survey.isEnabled()) {
			switch (survey.type) {
				case 0:
					menu.add(0, 0, 0, getString(R.string.TITLE_SUBMIT)).setEnabled(vote != null && !loading).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					break;
			}
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = super.onOptionsItemSelected(item);
		if (item.getItemId() == 0) {
			submitPoll();
		}
		return result;
	}

	public void submitPoll() {

		// Form validation (such as a required comment) runs before the confirmation dialog.
		validate((result, error) -> {
			if ((Boolean) result) {
				UIManager.showYesNo("You are about to submit your vote. You can't undo this?", "Poll", (dialog) -> {
					HashMap<String, Object> params = new HashMap<>();
					HashMap<String, Object> responses = new HashMap<>();

					params.put("user_id", SessionManager.auth().getId());
					params.put("data_collection_id", surveyID);

					// The payload maps the first question's id to {comment, options: [{option:
					// vote}]}; a missing comment is sent as an empty string.
					String comment = (String) getItemValueByKey("comment");
					String qid = survey.getQuestionnaires().get(0).getId();

					Map<String, Object> q = new HashMap<>();
					q.put("comment", comment == null ? "" : comment);

					List<Map<String, String>> answers = new ArrayList<>();
					Map<String, String> answer = new HashMap<>();
					answer.put("option", vote);
					answers.add(answer);

					q.put("options", answers);
					responses.put(qid, q);
					params.put("responses", responses);

					UIManager.showProgress();
					HttpClientApi.postDataCollection(params, (data) -> {
						UIManager.hideProgress();
						UIManager.showSuccess(survey.getSuccessfulMessage() != null ? survey.getSuccessfulMessage() : "Thank you for participating.", (dialog2) -> {
							// The reload starts only after the success dialog is dismissed, so the
							// list then shows the submitted, read-only state.
							changed = true;
							loadData();
						});
					}, UIManager::showError);
				}, null);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == 1098) {
			changed = true;
			loadData();
		}
	}

	@Override
	public boolean onBackPress() {
		// Always consumes the back press; the result code tells the previous screen whether
		// anything changed.
		if (changed) {
			NavigationManager.popActivity(Activity.RESULT_OK, new Intent());
		} else {
			NavigationManager.popActivity();
		}
		return true;
	}


}
