package ph.raltafen.raltaFen.Models.Chat.Fixtures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.UUID;

import ph.raltafen.raltaFen.BuildConfig;

/**
 * Sample values for the chat screens' fixtures. Subclasses pick from these lists with the shared
 * random generator; images point at drawables bundled with the app, so no network is needed.
 */
public abstract class FixturesData {

    protected static final Random rnd = new Random();

    private static final String RESOURCE_PREFIX = "android.resource://" + BuildConfig.APPLICATION_ID + "/drawable/";

    private static final ArrayList<String> avatars = new ArrayList<>(Arrays.asList(
            RESOURCE_PREFIX + "user_profile",
            RESOURCE_PREFIX + "profile_private"
    ));

    /**
     * Indexed by group size minus two, so a dialog of two, three or four users gets entry 0, 1 or
     * 2. The lists must therefore hold at least three entries.
     */
    protected static final ArrayList<String> groupChatImages = new ArrayList<>(Arrays.asList(
            RESOURCE_PREFIX + "icon_list_box",
            RESOURCE_PREFIX + "icon_question_box",
            RESOURCE_PREFIX + "image_placeholder"
    ));

    protected static final ArrayList<String> groupChatTitles = new ArrayList<>(Arrays.asList(
            "Chapter officers",
            "Committee on legal aid",
            "Seminar organizers"
    ));

    private static final ArrayList<String> names = new ArrayList<>(Arrays.asList(
            "Maria Santos",
            "Jose Reyes",
            "Ana Cruz",
            "Paolo Garcia",
            "Liza Mendoza",
            "Carlo Bautista",
            "Rosa Villanueva",
            "Miguel Ramos"
    ));

    private static final ArrayList<String> messages = new ArrayList<>(Arrays.asList(
            "Good morning! Are we still meeting later?",
            "The draft is ready for your review.",
            "Please see the attached schedule.",
            "Thank you, noted.",
            "Will the seminar push through this Saturday?",
            "I have sent the documents by email.",
            "Let us discuss this at the next chapter meeting."
    ));

    protected static String getRandomId() {
        return UUID.randomUUID().toString();
    }

    protected static String getRandomAvatar() {
        return avatars.get(rnd.nextInt(avatars.size()));
    }

    protected static String getRandomName() {
        return names.get(rnd.nextInt(names.size()));
    }

    protected static String getRandomMessage() {
        return messages.get(rnd.nextInt(messages.size()));
    }

    protected static boolean getRandomBoolean() {
        return rnd.nextBoolean();
    }
}
