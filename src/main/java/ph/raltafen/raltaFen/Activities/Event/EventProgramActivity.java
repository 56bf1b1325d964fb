/*
 * Shows the details of one program entry that was passed as JSON in the intent extras: its title,
 * its description, its start and end times, how long it lasts, and a readable date range. The
 * parsed program is also given to the embedded fragment, and loadData asks that fragment to load
 * its chapter. initializeUI reads program without a null check, so it expects the extra to parse.
 */
package ph.raltafen.raltaFen.Activities.Event;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import ph.raltafen.raltaFen.Activities.Base.BaseFragmentActivity;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Program;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.IconButton;
import ph.raltafen.raltaFen.Views.Fragments.Displays.DisplayProgramFragment;

public class EventProgramActivity extends BaseFragmentActivity<DisplayProgramFragment> {
    Program program = null;

    @Override
    protected void initialize() {
        super.initialize();
        program = Program.initWithJson(getIntent().getExtras().getString(getString(R.string.KEY_PROGRAM)));
    }

    @Override
    protected void initializeUI() {
        super.initializeUI();
        IconButton close = (IconButton) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavigationManager.popActivity();
            }
        });

        TextView title = (TextView) findViewById(R.id.title);
        TextView description = (TextView) findViewById(R.id.description);
        TextView time = (TextView) findViewById(R.id.time);
        TextView duration = (TextView) findViewById(R.id.duration);
        TextView date = (TextView) findViewById(R.id.date);

        title.setText(program.title);
        description.setText(program.description);
        // Both ends are parsed from the stored strings so that the duration can be computed from
        // Date values, while the time line reformats the raw strings directly.
        Date end = Utilities.stringToDate(program.end, Constants.MYSQL_DATE_FORMAT);
        Date start = Utilities.stringToDate(program.start, Constants.MYSQL_DATE_FORMAT);
        time.setText(Utilities.formatDate(program.start,Constants.SHORT_TIME_FORMAT,Constants.MYSQL_DATE_FORMAT) + " - " + Utilities.formatDate(program.end,Constants.SHORT_TIME_FORMAT,Constants.MYSQL_DATE_FORMAT));
        duration.setText(Utilities.getDifference(start, end));
        date.setText(_setDateRangeString());
        componentFragment.setProgram(program);
    }

    /**
     * The output is shortened when parts match. The same day gives "EEE, MMM dd, yyyy". The same
     * month but different days gives "EEE, MMM dd - dd, yyyy", which shows only the start's
     * weekday. The same year but different months gives "EEE, MMM dd - EEE, MMM dd, yyyy".
     * Different years give both full dates.
     */
    private String _setDateRangeString(){
        String range = "";
        Calendar cal = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal.setTime(Utilities.stringToDate(program.start, Constants.MYSQL_DATE_FORMAT));
        cal2.setTime(Utilities.stringToDate(program.end, Constants.MYSQL_DATE_FORMAT));

        int startYear = cal.get(Calendar.YEAR);
        int endYear = cal2.get(Calendar.YEAR);
        int startMonth = cal.get(Calendar.MONTH);
        int endMonth = cal2.get(Calendar.MONTH);
        int startDay = cal.get(Calendar.DAY_OF_MONTH);
        int endDay = cal2.get(Calendar.DAY_OF_MONTH);

        // same year: the year is written once at the end
        if(startYear == endYear){
            if(startMonth == endMonth){
                range += DateFormat.format("EEE, MMM ",cal.getTime());
                if(startDay == endDay)
                    range += DateFormat.format("dd",cal.getTime());
                else {
                    range += DateFormat.format("dd",cal.getTime());
                    range +=" - " + DateFormat.format("dd", cal2.getTime());
                }
            }
            else{
                range += DateFormat.format("EEE, MMM dd", cal.getTime());
                range +=" - " + DateFormat.format("EEE, MMM dd", cal2.getTime());
            }
            // The year is taken from the end date; in this branch it equals the start year.
            range += DateFormat.format(", yyyy", cal2.getTime());
        }
        else{
            range += DateFormat.format("EEE, MMM dd, yyyy",cal.getTime());
            range +=" - " + DateFormat.format("EEE, MMM dd, yyyy",cal2.getTime());
        }

        return range;
    }

    @Override
    protected void loadData(boolean forceRefresh, ResultInterface listener) {
        super.loadData(forceRefresh, listener);
        // Runs after the base load, on the fragment that received the program in initializeUI.
        componentFragment.loadChapter();
    }

    @Override
    protected int getLayoutId(){
        return R.layout.event_program_activity;
    }

}
