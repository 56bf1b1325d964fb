/*
 * Supplies the survey screen's list rows on top of a form list adapter: a header with an image
 * banner carousel, type tag and time status, a poll option list that either collects a vote or
 * shows results, and two start rows that open the questionnaire activity. onCreateViewHolder maps
 * each of the four view-type constants to its holder. Each holder's onBind pulls its inputs from
 * string-keyed ListItem attributes such as "value", "survey", "enabled", "change" and "hideTitle".
 * Holders are recycled, so each render step first clears or replaces what an earlier bind left
 * behind.
 */
package ph.raltafen.raltaFen.Fragments.Survey;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.pelvalin.core.Components.ImageDataAdapter;
import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import com.pelvalin.core.Fragments.List.ListItem;
import com.google.android.material.button.MaterialButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import ph.raltafen.raltaFen.Controllers.Services.SurveyQuestionnaireActivity;
import ph.raltafen.raltaFen.Models.Listeners.ValueChangeListener;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.PagerDecoration;

public class SurveyDataAdapter extends BaseFormListDataAdapter<ListItem, BaseListViewHolder> {
  /**
   * View-type ids this adapter handles itself; any other type keeps the base adapter's holder.
   */
  public static final int LIST_ITEM_SURVEY_HEADER              = 10;
  public static final int LIST_ITEM_POLL_OPTIONS               = 11;
  public static final int LIST_ITEM_SURVEY_START               = 12;
  public static final int LIST_ITEM_SURVEY_PLUS_START          = 13;

  public SurveyDataAdapter(Context ctx) {
    super(ctx);
  }

  @Override
  public BaseListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // The base holder is created first, so a view type not matched below still gets whatever the
    // base adapter builds; a match replaces it.
    BaseListViewHolder holder = super.onCreateViewHolder(parent, viewType);

    switch (viewType) {
      case LIST_ITEM_SURVEY_HEADER:
        holder = new SurveyViewHolder(SurveyViewHolder.getLayout(getContext(), parent));
        break;
      case LIST_ITEM_SURVEY_START:
        holder = new SurveyStartViewHolder(SurveyStartViewHolder.getLayout(getContext(), parent));
        break;
      case LIST_ITEM_SURVEY_PLUS_START:
        holder = new SurveyPlusStartViewHolder(SurveyPlusStartViewHolder.getLayout(getContext(), parent));
        break;
      case LIST_ITEM_POLL_OPTIONS:
        holder = new PollOptionsViewHolder(PollOptionsViewHolder.getLayout(getContext(), parent));
        break;
    }

    return holder;
  }

  /**
   * Header row showing title, description, time status, respondent count, a type tag and a
   * swipeable image banner with prev/next buttons, an "n / total" counter and tappable dot
   * indicators.
   */
  public static class SurveyViewHolder extends BaseListViewHolder<ListItem> {

    protected Survey                    survey;
    protected TextView                  timestamp;
    protected TextView                  respondents;
    protected TextView                  description;
    protected TextView                  title;
    protected MaterialButton            tags;
    protected MaterialButton            vTag;
    protected boolean                   hideTitle;

    // banner
    protected RecyclerView              banners;
    protected ImageDataAdapter          imageAdapter;
    protected LinearLayout              vBannerContainer;
    protected TextView                  vCounter;
    protected TextView                  vPrev;
    protected TextView                  vNext;
    protected LinearLayout              vIndicators;
    /**
     * Kept so the next bind can detach it; otherwise a recycled holder would pile up listeners,
     * each holding the banner count of an earlier survey.
     */
    private RecyclerView.OnScrollListener bannerScrollListener;

    public static View getLayout(Context ctx, ViewGroup parent) {
      return LayoutInflater.from(ctx).inflate(R.layout.survey_header_item, parent, false);
    }

    public SurveyViewHolder(View view) {
      super(view);

      title = view.findViewById(R.id.title);
      timestamp = view.findViewById(R.id.timestamp);
      description = view.findViewById(R.id.description);
      respondents = view.findViewById(R.id.respondents);
      tags = view.findViewById(R.id.tags);
      vTag = view.findViewById(R.id.tag);

      // banner
      banners = view.findViewById(R.id.banners);
      vBannerContainer = view.findViewById(R.id.bannerContainer);
      vCounter = view.findViewById(R.id.counter);
      vPrev = view.findViewById(R.id.prev);
      vNext = view.findViewById(R.id.next);
      vIndicators = view.findViewById(R.id.indicators);

      initializeBanner();
    }

    /**
     * A horizontal list with a LinearSnapHelper, so a fling settles on one image at a time; the
     * adapter starts empty and _renderBanners fills it on each bind.
     */
    public void initializeBanner() {
      // initialize banner list
      banners.setHasFixedSize(true);

      LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
      banners.setLayoutManager(linearLayoutManager);
      banners.setItemAnimator(new DefaultItemAnimator());

      // attach snap helper
      SnapHelper snapHelper = new LinearSnapHelper();
      snapHelper.attachToRecyclerView(banners);

      // initialize image adapter
      ArrayList<String> images = new ArrayList<>();
      imageAdapter = new ImageDataAdapter(images, false);
      imageAdapter.setScaledImage(true);
      banners.setAdapter(imageAdapter);
      banners.addItemDecoration(new PagerDecoration(context));
    }

    @Override
    public void onBind(ListItem data, int position) {
      this.data = data;
      survey = (Survey) data.getAttr("value");

      survey.apply();

      // Defaults to false when the attribute is absent; set before _renderTag, which reads it.
      hideTitle = (Boolean) data.getAttr("hideTitle", false);

      String duration = _getDurationValue();
      title.setText(survey.title);
      description.setText(survey.description);
      description.setVisibility(survey.description != null && !survey.description.isEmpty() ? View.VISIBLE : View.GONE);

      timestamp.setText(duration);
      // _getDurationValue returns null before the start date, so the line is hidden for surveys
      // that have not opened.
      timestamp.setVisibility(duration == null ? View.GONE : View.VISIBLE);

      respondents.setText("Total Respondents: " + Utilities.formatShortNumber(survey.respondents, null));

      _renderBanners();
      _renderTags();
      _renderTag();
    }

    /**
     * Rebuilds all banner state for the bound survey: images, counter, prev/next handlers, the
     * scroll listener and one indicator per image.
     */
    protected void _renderBanners() {
      int size = survey.getImagesAsString().size();
      LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) banners.getLayoutManager());
      // The layout manager returns -1 when no item is fully visible, so the index here is then
      // clamped to 0.
      int firstIndex = Math.max(linearLayoutManager.findFirstCompletelyVisibleItemPosition(), 0);

      // This call runs against the old indicator views; the same call at the end repeats it once
      // the new indicators exist, so the selected dot is painted on them.
      renderBannerNavigation(size, firstIndex);

      imageAdapter.setItems(survey.getImagesAsString());

      vBannerContainer.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
      vCounter.setVisibility(size > 1 ? View.VISIBLE : View.GONE);
      vPrev.setOnClickListener(v -> {
        LinearLayoutManager lm = ((LinearLayoutManager) banners.getLayoutManager());
        // The layout manager gives -1 while no image is fully in view, so prev is -2 and the tap
        // is ignored.
        int prev = lm.findFirstCompletelyVisibleItemPosition() - 1;

        if (prev > -1) {
          banners.smoothScrollToPosition(prev);
        }
      });

      vNext.setOnClickListener(v -> {
        LinearLayoutManager lm = ((LinearLayoutManager) banners.getLayoutManager());
        // size is captured from this bind; with -1 from a partly scrolled banner, next is 0 and
        // the tap scrolls to the first image.
        int next = lm.findFirstCompletelyVisibleItemPosition() + 1;

        if (next < size) {
          banners.smoothScrollToPosition(next);
        }
      });

      // Drops the listener from the previous bind before deciding whether this survey needs one.
      if (bannerScrollListener != null) {
        banners.removeOnScrollListener(bannerScrollListener);
        bannerScrollListener = null;
      }

      if (size > 1) {
        bannerScrollListener = new RecyclerView.OnScrollListener() {
          @Override
          public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) banners.getLayoutManager();
            // This counts a partly visible image, so while swiping from image 0 to 1 the counter
            // stays at "1 / n" until image 0 has fully left the view.
            int position = linearLayoutManager.findFirstVisibleItemPosition();

            renderBannerNavigation(size, position);
          }
        };
        banners.addOnScrollListener(bannerScrollListener);
      }

      vIndicators.setVisibility(size > 1 ? View.VISIBLE : View.GONE);
      vIndicators.removeAllViews();

      if (size > 1) {
        for (int i = 0; i < size; i++) {
          View indicator = LayoutInflater.from(context).inflate(R.layout.banner_indicator, vIndicators, false);

          // The index is stored as the view's tag so the click handler knows which image to scroll
          // to.
          indicator.setTag(i);
          indicator.setOnClickListener(v -> {
            banners.smoothScrollToPosition((Integer) v.getTag());
          });
          vIndicators.addView(indicator);
        }
      }

      renderBannerNavigation(size, firstIndex);
    }

    /**
     * Position is zero-based, the counter one-based. Example: size 3 at position 0 shows "1 / 3",
     * with prev disabled in warm grey and next enabled in the primary color; at position 2 it
     * shows "3 / 3" and only prev is enabled. With one image both buttons are hidden.
     */
    protected void renderBannerNavigation(int size, int position) {
      vCounter.setText((position + 1) + " / " + size);
      vNext.setVisibility(size > 1 ? View.VISIBLE : View.GONE);
      vPrev.setVisibility(size > 1 ? View.VISIBLE : View.GONE);
      vPrev.setEnabled(position > 0);
      vNext.setEnabled(position < size - 1);
      vPrev.setTextColor(ContextCompat.getColor(context, vPrev.isEnabled() ? R.color.colorPrimary : R.color.warm_grey));
      vNext.setTextColor(ContextCompat.getColor(context, !vNext.isEnabled() ? R.color.warm_grey : R.color.colorPrimary));

      // Only the indicator whose index equals position gets the primary drawable; with no
      // indicators the loop does nothing.
      for (int i = 0; i < vIndicators.getChildCount(); i++) {
        View indicator = vIndicators.getChildAt(i);
        indicator.setBackgroundResource(position == i ? R.drawable.banner_indicator_primary : R.drawable.banner_indicator_unselected);
      }
    }

    /**
     * The title hides whenever hideTitle is set. The court tag shows only for JBC surveys whose
     * title is visible, and it reads court from the "value" attribute cast to JBCSurvey, so for
     * that type the attribute must hold that subclass.
     */
    private void _renderTag() {
      title.setVisibility(!hideTitle ? View.VISIBLE : View.GONE);
      vTag.setVisibility(hideTitle || survey.type != Survey.TYPE_JBC_SURVEY ? View.GONE : View.VISIBLE);

      if (survey.type == Survey.TYPE_JBC_SURVEY) {
        JBCSurvey jbcSurvey = (JBCSurvey) data.getAttr("value");
        vTag.setText(jbcSurvey.court);
      }
    }

    /**
     * Picks icon, color and label by survey type: 0 is a poll, 1, 3 and 5 show a question count,
     * and 2 is a Google Form. Example: 3 questions gives "3 questions" and 1 gives "1 question".
     * With no questions the text stays "" rather than null, so the tag stays visible with only its
     * icon.
     */
    public void _renderTags() {
      @ColorRes int background = R.color.colorPrimary;
      Drawable icon = null;
      String text = "";

      switch (survey.type) {
        case 0:
          icon = ContextCompat.getDrawable(context, R.drawable.icon_list_box);
          background = R.color.colorSurveyPoll;
          text = "Poll";
          break;
        case 1:
        case 3:
        case 5:
          icon = ContextCompat.getDrawable(context, R.drawable.icon_question_box);
          background = R.color.colorSurveySurvey;
          List questions = survey.getQuestionnaires();

          if (survey.questionnaires != null && questions.size() > 0) {
            text = (questions.size() + " question");

            if (questions.size() > 1) {
              text += "s";
            }
          }

          break;
        case 2:
          icon = ContextCompat.getDrawable(context, R.drawable.icon_google);
          background = R.color.colorSurveyGoogle;
          text = "Google Form";
          break;
        default:
          // unknown type: no tag is shown
          text = null;
          break;
      }

      tags.setIcon(icon);
      tags.setIconTint(ContextCompat.getColorStateList(context, R.color.white));
      tags.setBackgroundColor(context.getResources().getColor(background));
      tags.setText(text);
      tags.setVisibility(text != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Both dates are parsed with the MySQL date format constant. Before the start this returns
     * null. From the start on, it returns "Ends now" only at the exact instant of the end date,
     * "Ends" plus timeAgo while the end is ahead, and otherwise "Ended" plus timeAgo. Example:
     * started yesterday, ending tomorrow gives "Ends" with the relative end time.
     */
    public String _getDurationValue() {
      Calendar start = Calendar.getInstance();
      Calendar end = Calendar.getInstance();
      Calendar now = Calendar.getInstance();

      start.setTime(Utilities.stringToDate(survey.start_date, Constants.MYSQL_DATE_FORMAT));
      end.setTime(Utilities.stringToDate(survey.end_date, Constants.MYSQL_DATE_FORMAT));

      if (now.equals(start) || now.after(start)) {
        return now.equals(end) ? "Ends now" : (now.before(end) ? "Ends " + Utilities.timeAgo(survey.end_date, Constants.MYSQL_DATE_FORMAT) : "Ended " + Utilities.timeAgo(survey.end_date, Constants.MYSQL_DATE_FORMAT));
      }

      return null;
    }
  }

  /**
   * Poll row: in voting mode each option is a tappable choice that reports its id; otherwise each
   * option shows its result with a bar sized to its share.
   */
  public static class PollOptionsViewHolder extends BaseListViewHolder<ListItem> {

    protected LinearLayout options;
    protected TextView title;
    protected TextView description;

    public static View getLayout(Context ctx, ViewGroup parent) {
      return LayoutInflater.from(ctx).inflate(R.layout.survey_poll_item, parent, false);
    }

    public PollOptionsViewHolder(View view) {
      super(view);

      options = view.findViewById(R.id.options);
      title = view.findViewById(R.id.title);
      description = view.findViewById(R.id.description);
    }

    @Override
    public void onBind(ListItem data, int position) {
      this.data = data;
      Survey survey = (Survey) this.data.getAttr("survey");
      String description = survey != null && survey.fine_print != null ? survey.fine_print : "";

      this.description.setText(description);
      this._renderOptions();
    }

    protected void _renderOptions() {
      // Option views are rebuilt on every bind, so any left by a recycled holder are removed
      // first.
      options.removeAllViews();

      // "enabled" chooses voting or results and must be set, since it is unboxed; "value" holds
      // the selected option id and "change" receives taps.
      boolean enabled = (Boolean) data.getAttr("enabled");
      String current = (String) data.getAttr("value");
      Survey survey = (Survey) data.getAttr("survey");

      // The title is hidden once the user has responded or the survey has expired.
      title.setVisibility(survey.is_respondent || survey.has_expired ? View.GONE : View.VISIBLE);

      ValueChangeListener changeListener = (ValueChangeListener) data.getAttr("change");
      List<PollQuestion> questions = survey.getQuestionnaires();

      // Only the first question's options are rendered; a poll with no questions renders no
      // options.
      if (questions.size() > 0) {
        List<PollOption> pollOptions = questions.get(0).getOptions();

        for (int i = 0; i < pollOptions.size(); i++) {
          PollOption pollOption = pollOptions.get(i);
          // Selection is matched by option id, so a null current value selects nothing.
          boolean isSelected = current != null && current.equals(pollOption.getId());

          View view = LayoutInflater.from(context).inflate(R.layout.survey_poll_option_item, (ViewGroup) itemView, false);
          TextView vTitle = view.findViewById(R.id.title);
          View vProgress = view.findViewById(R.id.progress);
          TextView vPercent = view.findViewById(R.id.percentage);
          ImageView vChecked = view.findViewById(R.id.checked);
          ImageView vSelected = view.findViewById(R.id.selected);

          vTitle.setText(pollOption.option);
          // percentage is a fraction: 0.425 becomes Math.round(42.5) = 43, shown as "43%".
          vPercent.setText(Math.round(pollOption.percentage * 100) + "%");

          if (enabled) {
            vTitle.setTextColor(ContextCompat.getColor(context, !isSelected ? R.color.colorPrimary : R.color.white));
            vPercent.setTextColor(ContextCompat.getColor(context, !isSelected ? R.color.colorPrimary : R.color.white));
            vChecked.setVisibility(View.GONE);
            vSelected.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            vProgress.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            vProgress.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.colorPrimary));

            // The tap only reports the key "survey" and the option id through the listener; this
            // holder does not mark the option itself.
            view.setOnClickListener(v -> {
              changeListener.onValueChange("survey", pollOption.getId());
            });
          } else {
            vTitle.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            vPercent.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            vPercent.setVisibility(View.VISIBLE);
            vProgress.setVisibility(View.VISIBLE);
            vSelected.setVisibility(View.GONE);
            vChecked.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            vProgress.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.colorPrimaryLight));

            // The row's width is unknown until layout, so the bar is sized in a one-shot global
            // layout listener that removes itself after the first pass.
            ViewTreeObserver treeObserver = view.getViewTreeObserver();

            if (treeObserver.isAlive()) {
              treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                  ViewGroup.LayoutParams params = vProgress.getLayoutParams();
                  // Example: a 500 px wide row at percentage 0.42 gets a bar of Math.round(210.0)
                  // = 210 px.
                  params.width = Math.round((float) view.getWidth() * pollOption.percentage);
                  vProgress.setLayoutParams(params);
                  view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
              });
            }
          }

          options.addView(view);
        }
      }
    }
  }

  /**
   * Start row for plain surveys: shows the fine print and a button that opens the questionnaire
   * with this survey.
   */
  public static class SurveyStartViewHolder extends BaseListViewHolder<ListItem> {

    protected Survey            survey;
    protected MaterialButton    start;
    protected TextView          description;

    public static View getLayout(Context ctx, ViewGroup parent) {
      return LayoutInflater.from(ctx).inflate(R.layout.survey_start_item, parent, false);
    }

    public SurveyStartViewHolder(View view) {
      super(view);

      description = view.findViewById(R.id.description);
      start = view.findViewById(R.id.start);
    }

    @Override
    public void onBind(ListItem data, int position) {
      this.data = data;
      survey = (Survey) this.data.getAttr("value");
      String description = survey != null && survey.fine_print != null ? survey.fine_print : "";
      // Four labels: open and answered gives "UPDATE MY RESPONSES", open and unanswered "PROCEED
      // TO SURVEY", closed and answered "VIEW MY RESPONSES", closed and unanswered "VIEW
      // QUESTIONS", where open means isEnabled() is true.
      String button = survey.isEnabled() ? (survey.is_respondent ? "UPDATE MY RESPONSES" : "PROCEED TO SURVEY") : (survey.is_respondent ? "VIEW MY RESPONSES" : "VIEW QUESTIONS");

      this.description.setText(description);
      // The button appears only for types 1 and 5; the int type is boxed, so contains compares it
      // with the list's Integers.
      this.start.setVisibility((Arrays.asList(1, 5)).contains(survey.type) ? View.VISIBLE : View.GONE);
      this.start.setText(button);
      this.start.setOnClickListener(v -> {
        HashMap<String, Serializable> pass = new HashMap<>();
        pass.put("survey", survey);

        // Passes the survey under "survey" and 1098 as the request code to NavigationManager.
        NavigationManager.pushActivity(SurveyQuestionnaireActivity.class, pass, 1098);
      });
    }
  }

  /**
   * Start row for surveys answered per subject: the user picks a subject in a searchable select
   * field, and the button's label and state and the shown respondent count follow that choice.
   */
  public static class SurveyPlusStartViewHolder extends BaseListViewHolder<ListItem> {

    protected Survey            survey;
    protected MaterialButton    start;
    protected TextView          description;

    protected SubjectSelectField subject;
    /**
     * Id of the chosen subject, held on the holder and not cleared in onBind, so each bind
     * restores whatever id the field holds; null means none is chosen.
     */
    protected String            subject_id;

    public static View getLayout(Context ctx, ViewGroup parent) {
      return LayoutInflater.from(ctx).inflate(R.layout.survey_plus_start_item, parent, false);
    }

    public SurveyPlusStartViewHolder(View view) {
      super(view);

      subject = view.findViewById(R.id.subject);
      description = view.findViewById(R.id.fine_print);
      start = view.findViewById(R.id.start);
    }

    @Override
    public void onBind(ListItem data, int position) {
      this.data = data;
      survey = (Survey) this.data.getAttr("value");

      String description = survey != null && survey.fine_print != null ? survey.fine_print : "Some text";

      this.description.setText(description);

      this.subject.setLabel(survey.getSubjectByKey("title"));
      this.subject.setPlaceholder(survey.getSubjectByKey("placeholder"));
      this.subject.setSearchable(true);
      this.subject.setOptions(survey.getSubjects());
      this.subject.setValue(subject_id);
      // Each change stores the new id and re-renders, so the button's label and state follow the
      // chosen subject.
      this.subject.setOnChangeListener((key, value) -> {
        this.subject_id = (String) value;

        // rerender
        _renderStart();
      });

      _renderStart();
    }

    /**
     * Example: with no subject chosen, the button reads "PROCEED TO SURVEY", is disabled and the
     * description is cleared. After the user picks a subject they already answered on a closed
     * survey, it reads "VIEW MY RESPONSES" and shows that subject's respondent count.
     */
    private void _renderStart() {
      PollSubject subject = survey.getSubjectByID(subject_id);
      String button = "PROCEED TO SURVEY";

      if (subject != null) {
        if (!survey.isEnabled(subject_id)) {
          button = subject.is_respondent ? "VIEW MY RESPONSES" : "VIEW QUESTIONS";
        } else {
          button = subject.is_respondent ? "UPDATE MY RESPONSES" : "PROCEED TO SURVEY";
        }
      }

      this.subject.setDescription(subject != null ? ("Total Respondents " + Utilities.formatShortNumber(subject.respondents, null)) : null);
      this.start.setText(button);
      this.start.setEnabled(subject != null);
      // The listener captures the subject found in this render; each subject change re-runs this
      // method and replaces it, so the activity gets the survey plus the current subject.
      this.start.setOnClickListener(v -> {
        HashMap<String, Serializable> pass = new HashMap<>();
        pass.put("survey", survey);
        pass.put("subject", subject);

        NavigationManager.pushActivity(SurveyQuestionnaireActivity.class, pass, 1098);
      });
    }
  }
}
