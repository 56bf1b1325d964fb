/*
 * Orders ListItems by value as text, ignoring case. A null value counts as an empty string, so it
 * sorts first. Values must be Strings.
 */
package com.pelvalin.core.Components;

import com.pelvalin.core.Fragments.List.ListItem;

import java.util.Comparator;

public class ListItemValueSort implements Comparator<ListItem> {

    @Override
    public int compare(ListItem a, ListItem b) {
        return  (a.getValue() != null ? (String) a.getValue() : "")
                .compareToIgnoreCase(b.getValue() != null ? (String) b.getValue() : "");
    }
}
