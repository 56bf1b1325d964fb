/*
 * Field of specialization with one text field; collection responses fill items from the embedded
 * "field_specialization" list.
 */
package ph.raltafen.raltaFen.Models;

import ch.halarious.core.HalEmbedded;

import java.util.ArrayList;
import java.util.List;

public class FieldSpecialization extends Model {

    public String field;

    @HalEmbedded(name = "field_specialization")
    public List<FieldSpecialization> items = new ArrayList<>();

    @Override
    public List<FieldSpecialization> getItems() {
        return items;
    }
}
