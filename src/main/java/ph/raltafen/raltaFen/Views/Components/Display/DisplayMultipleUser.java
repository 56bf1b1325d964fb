/*
 * Shows a horizontal carousel of User entries held in a UserDataAdapter. Users are added and
 * removed by object or by position, and getValues returns their user_id strings. When the
 * adapter's own remove action fires, the item is removed and then any listener set through
 * setOnRemoveInterface is told the removed position.
 */
package ph.raltafen.raltaFen.Views.Components.Display;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.error.VolleyError;

import java.util.ArrayList;
import java.util.List;

import ph.raltafen.raltaFen.Models.Listeners.ResultInterface;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.UserDataAdapter;

public class DisplayMultipleUser extends DisplayDefault {

    RecyclerView carousel;
    LinearLayout displayImageContainer;
    public UserDataAdapter dataAdapter;

    protected ResultInterface onRemoveInterface;

    public DisplayMultipleUser(Context context) {
        super(context);
    }

    public DisplayMultipleUser(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize() {
        super.initialize();

        displayImageContainer = findViewById(R.id.displayImageContainer);

        initializeGallery();
    }

    /**
     * The remove callback must pass the position as an Integer. The outer listener runs only for
     * removals started from the adapter, not for calls to removeValue from code.
     */
    private void initializeGallery() {
        carousel = findViewById(R.id.carousel);
        carousel.setHasFixedSize(true);

        RecyclerView.LayoutManager carouselLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        carousel.setLayoutManager(carouselLayoutManager);
        carousel.setItemAnimator(new DefaultItemAnimator());

        ArrayList<User> userList = new ArrayList<>();

        dataAdapter = new UserDataAdapter(userList);
        dataAdapter.setRemoveResult(new ResultInterface() {
            @Override
            public void onComplete(Object response, VolleyError error) {
                int position = (int) response;
                removeValue(position);

                if (onRemoveInterface != null) {
                    onRemoveInterface.onComplete(position, null);
                }
            }
        });

        carousel.setAdapter(dataAdapter);
    }

    public void setOnRemoveInterface(ResultInterface onRemoveInterface) {
        this.onRemoveInterface = onRemoveInterface;
    }

    @Override
    protected void inflateLayout() {
        inflater.inflate(R.layout.display_multiple_user, this, true);
    }

    public void setValues(List<User> users) {
        dataAdapter.setItems(users);
    }

    public void addValue(User user) {
        dataAdapter.add(user);
        setValues(dataAdapter.getItems());
    }

    /**
     * Finds the user by its id field. A result of -1 means the user is not listed, and then
     * nothing changes.
     */
    public void removeValue(User user) {
        int index = dataAdapter.getPositionByUserId(user.id);
        if (index > -1) {
            removeValue(index);
        }
    }

    public void removeValue(int position) {
        dataAdapter.remove(position);
        setValues(dataAdapter.getItems());
    }

    /**
     * Collects user_id rather than the id that removeValue(User) matches on, and returns an empty
     * list when there are no users.
     */
    public List<String> getValues() {
        List<String> values = new ArrayList<>();

        if (dataAdapter.getItems().size() > 0) {
            for (User user : dataAdapter.getItems()) {
                values.add(user.user_id);
            }
        }

        return values;
    }
}
