/*
 * Shows one program of an event, received as JSON in the arguments: title, description, start and
 * end time, duration and a day range, followed by a list of display rows. loadData, started from
 * onViewCreated, ends in onLoadData, which ignores its data and renders from the parsed program.
 * The rows are a notes entry when notes exist, one row per speaker and one per lecture material.
 * Each speaker row opens the speaker screen and each material row opens the PDF screen, passing
 * the entity along as JSON.
 */
package ph.raltafen.raltaFen.Fragments.Event;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import ph.raltafen.raltaFen.Models.Components.DisplayItem;
import ph.raltafen.raltaFen.Models.EventMaterial;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Program;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.Speaker;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Base.ComponentsFragment;

public class EventProgramFragment extends ComponentsFragment {
    /**
     * Null when there are no arguments; render then returns and leaves the inflated layout
     * untouched.
     */
    protected Program program;
    ShimmerFrameLayout pageLoader;
    View mainContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        convertView = inflater.inflate(R.layout.event_program_fragment, container, false);

        initialize();

        pageLoader = convertView.findViewById(R.id.pagePlaceholder);
        mainContent = convertView.findViewById(R.id.mainContent);
        return convertView;
    }

    @Override
    public void initialize() {
        super.initialize();
        Bundle args = getArguments();

        program = (args != null) ? Program.initWithJson(args.getString(getString(R.string.KEY_PROGRAM))) : null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadData();
    }

    @Override
    protected void initializeItems() {
        // The list starts empty; rows are added only by render.
        items.clear();
    }

    @Override
    public void setLoading(boolean isLoading) {
        super.setLoading(isLoading);
        // While loading, the shimmer placeholder replaces the content and animates. Both views
        // must already have been found in onCreateView.
        if(isLoading){
            mainContent.setVisibility(View.GONE);
            pageLoader.setVisibility(View.VISIBLE);
            pageLoader.startShimmer();
        }
        else{
            mainContent.setVisibility(View.VISIBLE);
            pageLoader.setVisibility(View.GONE);
            pageLoader.stopShimmer();
        }
    }

    @Override
    public void onLoadData(Object data) {
        // The incoming data is not used; the program parsed from the arguments is rendered
        // instead.
        render();
    }

    protected void render(){

        if(program == null){
            return;
        }

        ((TextView)convertView.findViewById(R.id.title)).setText(program.title);
        ((TextView)convertView.findViewById(R.id.description)).setText(program.description);

        // Start and end are parsed from the MySQL date format for the duration, while the time
        // line formats the same strings directly to short times.
        Date start = Utilities.stringToDate(program.start, Constants.MYSQL_DATE_FORMAT);
        Date end = Utilities.stringToDate(program.end, Constants.MYSQL_DATE_FORMAT);
        ((TextView)convertView.findViewById(R.id.time)).setText(
                Utilities.formatDate(program.start, Constants.SHORT_TIME_FORMAT, Constants.MYSQL_DATE_FORMAT)
                        + " - "
                        + Utilities.formatDate(program.end, Constants.SHORT_TIME_FORMAT, Constants.MYSQL_DATE_FORMAT)
        );
        ((TextView)convertView.findViewById(R.id.duration)).setText(Utilities.getDifference(start, end));
        ((TextView)convertView.findViewById(R.id.date)).setText(_setDateRangeString());

        //Notes
        items.clear();

        // The list is cleared just before this so a second render does not duplicate rows. The
        // notes row is added only when notes are non-empty.
        if(program.notes != null && !program.notes.isEmpty()){
            DisplayItem item = new DisplayItem("notes", Constants.ComponentType.DisplayDefault, "What will you learn");

            item.setValue(program.notes);

            addItem(item);
        }

        // Speaker
        for(Object speakerObj: program.event_speakers){
            // Each entry is re-serialized with Gson and parsed as a Speaker. The row key
            // speaker_<id> keeps one row per speaker.
            Speaker speaker = Speaker.initWithJson(new Gson().toJson(speakerObj));
            final DisplayItem item = new DisplayItem("speaker_" + speaker.id, Constants.ComponentType.DisplaySpeakerItem, "Speaker");

            item.putAttr(getString(R.string.KEY_SPEAKER), speaker);
            item.iconRight = getString(R.string.FA_ANGLE_RIGHT);
            item.setValue(speaker.name);
            item.description = speaker.position;

            item.onClickListener = view -> {
                HashMap<String, Serializable> attr = new HashMap<>();
                // The speaker is passed to the next screen as a JSON string under the speaker key.
                attr.put(getString(R.string.KEY_SPEAKER), new Gson().toJson(speaker));
                NavigationManager.navigateFragment(view, R.id.eventSpeakerFragment, attr);
            };

            addItem(item);
        }

        //Lecture Materials

        for(Object materialObj: program.event_materials){
            // Materials take the same Gson round trip, and each row key is file_<id>.
            EventMaterial material = EventMaterial.initWithJson(new Gson().toJson(materialObj));
            final DisplayItem item = new DisplayItem("file_" + material.id, Constants.ComponentType.DisplayDefault, "Lecture Materials");

            item.setValue(material.title);
            item.iconLeft = getString(R.string.FA_PDF);
            item.iconRight = getString(R.string.FA_ANGLE_RIGHT);

            item.onClickListener = view -> {
                HashMap<String, Serializable> attr = new HashMap<>();
                String json = new Gson().toJson(material);
                // EventPDFFragment reads this JSON back from the same key in its initialize.
                attr.put(getString(R.string.KEY_EVENT_MATERIAL), json);
                NavigationManager.navigateFragment(view, R.id.eventPDFFragment, attr);
            };

            addItem(item);
        }


        // The adapter is refreshed once, after all rows have been added.
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the date line from start and end. The same day gives the start as EEE, MMM dd, yyyy,
     * and the same month gives EEE, MMM dd - dd, yyyy with only the start weekday. The same year
     * with different months gives both EEE, MMM dd parts joined by " - ", then the year once.
     * Different years give the full pattern on both sides.
     */
    private String _setDateRangeString(){
        String result = "";

        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();

        start.setTime(Utilities.stringToDate(program.start, Constants.MYSQL_DATE_FORMAT));
        end.setTime(Utilities.stringToDate(program.end, Constants.MYSQL_DATE_FORMAT));

        int start_year = start.get(Calendar.YEAR);
        int end_year = end.get(Calendar.YEAR);
        int start_month = start.get(Calendar.MONTH);
        int end_month = end.get(Calendar.MONTH);
        int start_day = start.get(Calendar.DAY_OF_MONTH);
        int end_day = end.get(Calendar.DAY_OF_MONTH);

        if(start_year == end_year){
            if(start_month == end_month){
                result += DateFormat.format("EEE, MMM ", start.getTime());
                if(start_day == end_day){
                    result += DateFormat.format("dd", start.getTime());
                }
                else{
                    result += DateFormat.format("dd", start.getTime()) + " - " + DateFormat.format("dd", end.getTime());
                }
            }
            else{
                result += DateFormat.format("EEE, MMM dd", start.getTime()) + " - "  +  DateFormat.format("EEE, MMM dd", end.getTime() );
            }

            // The year is taken from end, which equals the start year in this branch.
            result += DateFormat.format(", yyyy", end.getTime());
        }
        else{
            result = DateFormat.format("EEE, MMM dd, yyyy", start.getTime()) + " - " + DateFormat.format("EEE, MMM dd, yyyy", end.getTime());
        }

        return result;
    }
}
