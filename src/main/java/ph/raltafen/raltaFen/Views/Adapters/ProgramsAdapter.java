/*
 * Renders a sticky-header list of programs grouped by each program's group value. renderView fills
 * in start and end times, a clock glyph with the computed duration, and the description. It then
 * styles the title with a green background and an info icon, and calls renderUsers to rebuild the
 * speaker rows. Each speaker is converted to JSON with Gson and read back as a JSONObject to get
 * its photo, name and about text. Tapping a speaker opens the speaker fragment with that JSON
 * string. renderHeader runs the base header rendering and then tints the header text.
 */
package ph.raltafen.raltaFen.Views.Adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Program;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.Base.BaseStickyListAdapter;
import ph.raltafen.raltaFen.Views.Components.Display.DisplayDefault;
import ph.raltafen.raltaFen.Views.Components.Display.DisplayUserHeader;

public class ProgramsAdapter extends BaseStickyListAdapter<Program> {

    public ProgramsAdapter(Context context, List<Program> programs) {
        super(context, programs);
    }

    @Override
    protected Object getHeaderValue(int position) {
        // The sticky header shown for a row is the program's group field.
        return data.get(position).group;
    }

    @Override
    protected int getLayoutId(int position, Program item) {
        return R.layout.program_list_item;
    }

    @Override
    protected void renderView(int position, View v, Program item) {
        // The program is read through getItem(position), while renderUsers is given the item
        // argument.
        Program program = getItem(position);
        TextView startTime = (TextView) v.findViewById(R.id.programStart);
        TextView endTime = (TextView) v.findViewById(R.id.programEnd);
        TextView duration = (TextView) v.findViewById(R.id.programDuration);
        TextView description = (TextView) v.findViewById(R.id.programDescription);


        String start = Utilities.formatDate(
                program.start,
                Constants.SHORT_TIME_FORMAT,
                Constants.MYSQL_DATE_FORMAT
        );

        String end = Utilities.formatDate(
                program.end,
                Constants.SHORT_TIME_FORMAT,
                Constants.MYSQL_DATE_FORMAT
        );

        // The duration text is the FA_CLOCK_O glyph, a space, and the result of _getDuration.
        String time = getContext().getString(R.string.FA_CLOCK_O) + " " + _getDuration(program);

        UIManager.setText(startTime, start);
        UIManager.setText(endTime, end);
        UIManager.setText(duration, time);
        UIManager.setText(description, program.description);

        DisplayDefault title = (DisplayDefault) v.findViewById(R.id.programTitle);

        // The title value's width is set to WRAP_CONTENT, so the padded, tinted background fits
        // the title text. The same params object is changed here and applied again with
        // setLayoutParams below. All of this styling runs on every render, recycled views
        // included.
        ViewGroup.LayoutParams params = title.displayValue.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;

        title.displayValue.setTextColor(this.context.getResources().getColor(R.color.colorGreen));
        title.displayValue.setPadding(Utilities.dpToPixel(8), Utilities.dpToPixel(5), Utilities.dpToPixel(8), Utilities.dpToPixel(5));
        title.displayValue.setBackground(this.context.getResources().getDrawable(R.drawable.component_program_title));
        title.displayValue.setLayoutParams(params);

        title.setValue(program.title);
        title.setIconRight(getString(R.string.FA_INFO));
        title.displayIconRight.setTextColor(this.context.getResources().getColor(R.color.colorYellow));

        renderUsers(v, item);
    }

    protected void renderUsers(View v, Program program) {
        LinearLayout users = (LinearLayout) v.findViewById(R.id.userContainer);
        // Existing speaker views are cleared first, so a reused row does not keep speakers from
        // the program it showed before.
        users.removeAllViews();

        // event_speakers elements are plain Objects. Converting each to a JSON string with Gson
        // and parsing it as a JSONObject gives keyed access to any of them. getString throws if a
        // key is missing, and the catch below then skips only that speaker.
        for (Object speaker : program.event_speakers) {
            try {
                // This string is final because the click listener captures it. It is the value
                // passed under KEY_SPEAKER when navigating.
                final String userString = new Gson().toJson(speaker);
                JSONObject speakerObject = new JSONObject(userString);

                final DisplayUserHeader user = new DisplayUserHeader(getContext());
                user.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                user.setPadding(user.getPaddingLeft(), Utilities.dpToPixel(5), user.getPaddingRight(), Utilities.dpToPixel(5));

                // The avatar uses TOP gravity so it stays aligned with the name when the
                // description wraps to as many as four lines.
                LinearLayout.LayoutParams avatarParams = (LinearLayout.LayoutParams) user.avatarPhoto.getLayoutParams();
                avatarParams.gravity = Gravity.TOP;
                user.displayDefault.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                user.avatarPhoto.setLayoutParams(avatarParams);
                user.setPhoto(speakerObject.getString("photo"));
                user.setValue(speakerObject.getString("name"));
                user.setDescription(speakerObject.getString("about"));
                user.setIconRight(getString(R.string.FA_ANGLE_RIGHT));
                user.displayDefault.displayDescription.setMaxLines(4);
                user.displayDefault.displayDescription.setEllipsize(TextUtils.TruncateAt.END);

                user.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, Serializable> params = new HashMap<>();
                        params.put(getString(R.string.KEY_SPEAKER), userString);
                        NavigationManager.navigateFragment(v, R.id.eventSpeakerFragment, params);
                    }
                });

                users.addView(user);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(getClass().getSimpleName(), "" + e.getMessage());
            }
        }
    }

    @Override
    protected void renderHeader(int position, View v) {
        super.renderHeader(position, v);
        // This cast relies on the base renderHeader having stored a HeaderViewHolder as the view's
        // tag.
        HeaderViewHolder holder = (HeaderViewHolder) v.getTag();
        holder.text.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Both start and end are parsed with MYSQL_DATE_FORMAT and passed to Utilities.getDifference,
     * which decides the text of the result.
     */
    protected String _getDuration(Program program) {
        Date start = Utilities.stringToDate(program.start, Constants.MYSQL_DATE_FORMAT);
        Date end = Utilities.stringToDate(program.end, Constants.MYSQL_DATE_FORMAT);

        return Utilities.getDifference(start, end);
    }
}
