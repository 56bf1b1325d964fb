/*
 * Contract for FormFieldDefault values: a raw value, display text and JSON form.
 */
package com.pelvalin.core.Components.Form;

public interface FormFieldDefaultValueInterface {
    String getValue();
    String getText();
    String getJson();
}
