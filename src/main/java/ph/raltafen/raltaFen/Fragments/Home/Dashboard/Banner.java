package ph.raltafen.raltaFen.Fragments.Home.Dashboard;

import ch.halarious.core.HalDeserializer;
import ch.halarious.core.HalEmbedded;
import ch.halarious.core.HalExclusionStrategy;
import ch.halarious.core.HalResource;
import ch.halarious.core.HalSerializer;

import com.pelvalin.core.Fragments.List.ListItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class Banner extends ListItem {

    /**
     * Rows of the HAL "_embedded" array named "banner" are read into this list; each row fills
     * code, uuid and banner.
     */
    @HalEmbedded(name = "banner")
    public List<Banner> items = new ArrayList<>();
    public String code;
    public String uuid;
    /**
     * Image reference that BannerFragment hands to Utilities.loadImage.
     */
    public String banner;

    @Override
    public List<Banner> getItems(){
        return items;
    }

    public static Banner initWithJson(String json) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(HalResource.class, new HalSerializer());
        // Built with Banner.class so the cast on the result holds.
        gsonBuilder.registerTypeAdapter(HalResource.class, new HalDeserializer(Banner.class));
        gsonBuilder.setExclusionStrategies(new HalExclusionStrategy());
        Gson gson = gsonBuilder.create();
        return (Banner) gson.fromJson(json, HalResource.class);

    }

}
