/*
 * Shows a paginated list of the signed-in user's activity log, newest first. requestData sends the
 * user id and sort order to the activities endpoint and hands the raw response back to the base
 * list through the ResultInterface. Each JSON item becomes an ActivityLog and is drawn by
 * ActivityDataAdapter; the empty state uses its own illustration.
 */
package ph.raltafen.raltaFen.Fragments.Home.Others;

import android.util.Log;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.List.BaseListFragment;
import com.pelvalin.core.Interfaces.ResultInterface;

import java.util.HashMap;
import java.util.Map;

import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.R;

public class ActivitiesFragment extends BaseListFragment<ActivityLog, ActivityDataAdapter> {
    @Override
    public void initialize() {
        // Set before super.initialize() so the flag is already on while the base list is set up.
        paginated = true;
        super.initialize();
        ImageView vImage = listEmpty.findViewById(R.id.emptyImage);
        vImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.no_activities));
    }

    @Override
    public void requestData(ResultInterface ri) {
        Map map = new HashMap();
        // params is the inherited request map, so these keys are overwritten on each request
        // rather than piling up.
        params.put("user_id", SessionManager.auth().getId());
        // Sorts on insert_time descending, putting the newest activity first.
        map.put("insert_time", "DESC");
        params.put("sorts", map);
        HttpClientApi.loadUserActivities(
                params,
                (s) -> {
                    ri.onComplete(s, null);
                },
                (err) -> ri.onComplete(null, err)
        );
    }

    @Override
    public ActivityLog newResource(String json) {
        // Each raw item is logged at error level before parsing.
        Log.e("Activities", json);
        return ActivityLog.initWithJson(json);
    }

    @Override
    public ActivityDataAdapter newAdapter() {
        return new ActivityDataAdapter(getContext());
    }
}
