/*
 * Holds one law school name, or, for a list response, the entries embedded under "law_school" that
 * getItems returns.
 */
package ph.raltafen.raltaFen.Models;

import ch.halarious.core.HalEmbedded;

import java.util.ArrayList;
import java.util.List;

public class LawSchool extends Model {

    @HalEmbedded(name = "law_school")
    public List<LawSchool> items = new ArrayList<LawSchool>();

    public String school;

    @Override
    public List<LawSchool> getItems()
    {
        return this.items;
    }
    
}
