/*
 * Gives rows whose view type is one of the fourteen form-input codes a FormInputViewHolder built
 * from that type's layout. Other view types keep the holder the parent adapter created. On bind,
 * each form holder is marked non-recyclable and gets a change listener. The listener writes edited
 * data into the value attribute of the item that has the reported id. The adapter's item list
 * therefore holds the current form values, which the form fragments later validate and collect.
 */
package com.pelvalin.core.Fragments.List.Form;

import android.content.Context;
import android.view.ViewGroup;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.pelvalin.core.Fragments.List.ListItemInterface;

import java.util.ArrayList;
import java.util.List;

import ph.raltafen.raltaFen.R;

public class BaseFormListDataAdapter<MODEL extends ListItemInterface, HOLDER extends BaseListViewHolder> extends BaseListDataAdapter<MODEL, HOLDER> {

    /**
     * Form view-type codes form the contiguous range 99 to 112. They must not clash with view
     * types the parent adapter builds, because onCreateViewHolder replaces the parent's holder for
     * every code in this range.
     */
    public static final int LIST_ITEM_FORM_INPUT_DEFAULT = 99;
    public static final int LIST_ITEM_FORM_INPUT_TEXT = 100;
    public static final int LIST_ITEM_FORM_INPUT_TEXTAREA = 101;
    public static final int LIST_ITEM_FORM_INPUT_SELECT = 102;
    public static final int LIST_ITEM_FORM_INPUT_AVATAR = 103;
    public static final int LIST_ITEM_FORM_INPUT_FILE = 104;
    public static final int LIST_ITEM_FORM_INPUT_PASSWORD = 105;
    public static final int LIST_ITEM_FORM_INPUT_DATE = 106;
    public static final int LIST_ITEM_FORM_INPUT_YEAR = 107;
    public static final int LIST_ITEM_FORM_INPUT_INCREMENT = 108;
    public static final int LIST_ITEM_FORM_INPUT_ADDRESS = 109;
    public static final int LIST_ITEM_FORM_INPUT_SELECT_MULTIPLE = 110;
    public static final int LIST_ITEM_FORM_INPUT_SWITCH = 111;
    public static final int LIST_ITEM_FORM_INPUT_FILE_MULTIPLE = 112;

    public BaseFormListDataAdapter(Context context) {
        super(context);
    }

    @Override
    public HOLDER onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's holder is created for every view type and is the one returned for any type
        // outside the form codes.
        BaseListViewHolder baseViewHolder = super.onCreateViewHolder(parent, viewType);

        switch (viewType) {
            case LIST_ITEM_FORM_INPUT_AVATAR:
            case LIST_ITEM_FORM_INPUT_TEXT:
            case LIST_ITEM_FORM_INPUT_TEXTAREA:
            case LIST_ITEM_FORM_INPUT_FILE:
            case LIST_ITEM_FORM_INPUT_PASSWORD:
            case LIST_ITEM_FORM_INPUT_DEFAULT:
            case LIST_ITEM_FORM_INPUT_SELECT:
            case LIST_ITEM_FORM_INPUT_SELECT_MULTIPLE:
            case LIST_ITEM_FORM_INPUT_DATE:
            case LIST_ITEM_FORM_INPUT_YEAR:
            case LIST_ITEM_FORM_INPUT_INCREMENT:
            case LIST_ITEM_FORM_INPUT_ADDRESS:
            case LIST_ITEM_FORM_INPUT_SWITCH:
            case LIST_ITEM_FORM_INPUT_FILE_MULTIPLE:
                // The view type chooses the inflated layout and is also handed to the holder. The
                // cast relies on HOLDER being a type that FormInputViewHolder fits.
                baseViewHolder = (HOLDER) new FormInputViewHolder(FormInputViewHolder.getLayout(context, parent, viewType), viewType);
                break;
        }

        return (HOLDER) baseViewHolder;
    }

    @Override
    public void onBindViewHolder(HOLDER holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);

        if (holder instanceof FormInputViewHolder) {
            // A non-recyclable holder is not reused by RecyclerView for another row, so each input
            // view keeps showing the row it was bound to.
            holder.setIsRecyclable(false);
            ((FormInputViewHolder) holder).setOnChangeListener((id, data) -> {
                // The position is looked up from the item id when the change happens, not taken
                // from the bind-time position. The write therefore follows the item even if rows
                // moved after binding.
                final int positionById = this.getPositionById(id);
                // When the found position is not below the list size, the change is dropped.
                if (this.items.size() > positionById) {
                    ListItemInterface item = this.items.get(positionById);
                    // This uses the same value key that the form fragments read back in validate
                    // and getItemValueByKey.
                    item.setAttr(context.getString(R.string.value), data);
                    if (this.items == null) {
                        this.items = new ArrayList<>();
                    }
                    this.items.set(positionById, (MODEL) item);
                }
            });
        }
    }
}
