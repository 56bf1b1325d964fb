/*
 * A multi-select field whose value is a comma-separated list of option ids without spaces. The
 * text view shows the matching labels joined by ", " in option order. langList holds the indices
 * of the chosen options. setValue rebuilds it from the value; the click handler seeds it from
 * getSelectedArray, edits it as boxes are ticked, and turns it back into an id string on OK before
 * calling setValue and the listener. Options should be set before a value so the ids resolve.
 */
package com.pelvalin.core.Components.Form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelvalin.core.Fragments.List.ListItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.IconTextView;

public class FormFieldSelectMultiple extends FormField<String, TextView> implements View.OnClickListener
{

    protected IconTextView vIndicator;
    protected List<ListItem> options = new ArrayList<>();
    protected Constants.SelectReturn returnType = Constants.SelectReturn.Key;
    /**
     * Sorted indices into options of the checked entries, with no duplicates.
     */
    ArrayList<Integer> langList = new ArrayList<>();

    public FormFieldSelectMultiple(Context context)
    {
        super(context);
    }

    public FormFieldSelectMultiple(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FormFieldSelectMultiple(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initializeArgs()
    {
        args = getContext().obtainStyledAttributes(attrs, R.styleable.FormFieldDate, 0, 0);

        // The indicator is looked up before setPlaceholder, whose call to setEnabled changes the
        // indicator's visibility.
        vIndicator = findViewById(R.id.indicator);

        setLabel(args.getString(R.styleable.FormField_String_Label_value));
        setDescription(args.getString(R.styleable.FormField_String_Description_value));
        setPlaceholder(args.getString(R.styleable.FormField_String_Placeholder_value));
        setDisabledPlaceholder(args.getString(R.styleable.FormField_String_DisabledPlaceholder_value));

    }

    public void setReturnType(Constants.SelectReturn returnType)
    {
        this.returnType = returnType;
    }

    @Override
    public void setPlaceholder(String placeholder)
    {
        super.setPlaceholder(placeholder);

        vValue.setHint(placeholder);
        this.setEnabled(this.isEnabled());
    }

    @Override
    public void setValue(String value)
    {
        super.setValue(value);

        this.setEnabled(this.isEnabled());
        // A null value empties the text. Otherwise the value is split on commas and each option
        // whose id appears is kept. For example, with ids [a, b, c], labels [X, Y, Z] and value
        // "c,a", langList becomes [0, 2] and the text is "X, Z". Ids that no option has are
        // ignored.
        if (value != null) {
            String values[] = getOptionsArray("id");
            String textValues[] = getOptionsArray("value");
            StringBuilder data = new StringBuilder();

            // langList is rebuilt from the ids on every call.
            langList = new ArrayList<>();
            // langList was just emptied, so this branch runs whenever there is at least one
            // option.
            if (langList.size() != values.length) {
                langList = new ArrayList<>();

                for (int i = 0; i < values.length; i++) {
                    if (Arrays.asList(value.split(",")).contains(values[i])) {
                        langList.add(i);
                    }
                }
                Collections.sort(langList);
            }

            for (int i = 0; i < langList.size(); i++) {
                data.append(textValues[langList.get(i)]);
                if (i != langList.size() - 1) {
                    data.append(", ");
                }
            }
            vValue.setText(data.toString());
        } else {
            vValue.setText(null);
        }
    }

    public void setOptions(List<ListItem> options)
    {
        this.options = options;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        vValue.setHint(enabled ? placeholder : disabledPlaceholder);
        vContainer.setEnabled(enabled);
        vContainer.setOnClickListener(enabled ? this : null);

        // Show or hide indicator
        vIndicator.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v)
    {
        setError(null);

        //Initialize Builder
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());
        //set title
        mBuilder.setTitle(placeholder);
        // Not cancelable, so back and outside taps do nothing and only the buttons close the
        // dialog.
        mBuilder.setCancelable(false);

        //set multi choice items
        String [] listValues = getOptionsArray("value");
        String[] listValues1 = getOptionsArray("id");
        boolean[] checkedItems = getSelectedArray();
        // Seeding from the stored value means pressing OK without changes returns the same ids.
        langList = new ArrayList<>();
        for (int i = 0; i < checkedItems.length; i++) {
            if (checkedItems[i]) {
                langList.add(i);
            }
        }

        // Keeps langList a sorted set: contains stops duplicates, and Integer.valueOf removes the
        // element rather than the item at that position.
        mBuilder.setMultiChoiceItems(listValues, checkedItems, (dialogInterface, position, isChecked) -> {
            if (isChecked) {
                if (!langList.contains(position)) {
                    langList.add(position);
                }
            } else if (langList.contains(position)) {
                langList.remove(Integer.valueOf(position));
            }
            Collections.sort(langList);
        });

        //alert btn click
        mBuilder.setPositiveButton("OK", (dialogInterface, position) -> {
            // Joins the ids at the langList indices with "," in option order. For example, [0, 2]
            // over ids [a, b, c] gives "a,c"; with nothing checked it gives "", which is still
            // passed to setValue and the listener.
            StringBuilder item = new StringBuilder();
            for (int i = 0; i< langList.size(); i++) {
                item.append(listValues1[langList.get(i)]);
                if (i != langList.size() - 1) {
                    item.append(",");
                }
            }

            langList = langList;
            setValue(item.toString());

            if (listener != null) {
                listener.onValueChange(getKey(), item.toString());
            }
        });

        //Cancel button click
        mBuilder.setNegativeButton("Cancel", (dialogInterface, which) -> dialogInterface.dismiss());
        mBuilder.setNeutralButton("Clear All", (dialogInterface, which) -> {

        });


        //show dialog
        AlertDialog mDialog = mBuilder.show();
        // Clear All unchecks every item without closing the dialog
        Button neutralButton = mDialog.getButton(AlertDialog.BUTTON_NEUTRAL);

        // setItemChecked does not fire the multi-choice callback, so langList and checkedItems are
        // cleared directly as well.
        neutralButton.setOnClickListener(view -> {
            for (int i =0; i < mDialog.getListView().getCount(); i++) {
                mDialog.getListView().setItemChecked(i, false);
            }
            for (int i=0; i< checkedItems.length; i++) {
                checkedItems[i] = false;
                langList.clear();
            }
        });
    }

    /**
     * "value" reads each option's label attribute with no default; any other type returns option
     * ids.
     */
    public String[] getOptionsArray(String type)
    {
        String[] strings = new String[options.size()];

        for (int i = 0; i < options.size(); i++) {
            if (type.equals("value")) {
                strings[i] = (String) options.get(i).getAttr("value");
            }else {
                strings[i] = options.get(i).getId();
            }

        }

        return strings;
    }

    /**
     * Marks each option whose id appears exactly among the comma-split parts of value; a value
     * without commas is treated as one id. A null value leaves every flag false.
     */
    public boolean[] getSelectedArray()
    {
        boolean[] selected = new boolean[options.size()];

        if (this.value != null) {
            if (this.value.contains(",")) {
                List<String> mList = Arrays.asList(this.value.split(","));
                for (int i = 0; i < options.size(); i++ )  {
                    selected[i] = mList.contains(options.get(i).getId());
                }
            }else {
                List<String> mList = Arrays.asList(this.value);
                for (int i = 0; i < options.size(); i++ )  {
                    selected[i] = mList.contains(options.get(i).getId());
                }
            }
        }
        return selected;
    }

    @Override
    public int getLayoutId()
    {
        // Shares the single-select layout, which must provide the indicator id.
        return R.layout.form_input_select_layout;
    }
}
