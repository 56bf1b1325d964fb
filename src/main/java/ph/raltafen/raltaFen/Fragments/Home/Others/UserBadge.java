/*
 * Holds a user's badge counts, parsed from a HAL JSON response whose top-level resource embeds
 * badge records under "user_badge", each with counts for surveys and data collection. The static
 * factory builds a Gson instance with HAL adapters to parse such a response.
 */
package ph.raltafen.raltaFen.Fragments.Home.Others;

import ch.halarious.core.HalDeserializer;
import ch.halarious.core.HalEmbedded;
import ch.halarious.core.HalExclusionStrategy;
import ch.halarious.core.HalResource;
import ch.halarious.core.HalSerializer;

import com.pelvalin.core.Fragments.List.ListItem;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class UserBadge extends ListItem {
    /**
     * Counts read by IBPDataAdapter; a value above zero flags the matching survey card.
     */
    public long jbc_survey;
    public long data_collection;

    /**
     * Records from the embedded "user_badge" collection, of which IBPFragment keeps only the
     * first.
     */
    @HalEmbedded(name="user_badge")
    public List<UserBadge> items = new ArrayList<>();

    //region Override Methods
    public List<UserBadge> getItems() {
        return items;
    }
    //endregion

    //region Factory Methods
    public static UserBadge initWithJson(String json) {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(HalResource.class, new HalSerializer());
        builder.registerTypeAdapter(HalResource.class, new HalDeserializer(UserBadge.class));
        builder.setExclusionStrategies(new HalExclusionStrategy());
        return (UserBadge) builder.create().fromJson(json, HalResource.class);
    }
    //endregion
}
