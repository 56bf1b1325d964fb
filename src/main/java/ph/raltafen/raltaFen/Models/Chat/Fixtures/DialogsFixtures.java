/*
 * Generates twenty sample chat dialogs, each with a random member list and a last message dated
 * further in the past than the one before. getDialogs runs the loop, and getDialog derives the
 * title and image from the member count. The remaining helpers draw random values from
 * FixturesData.
 */
package ph.raltafen.raltaFen.Models.Chat.Fixtures;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import ph.raltafen.raltaFen.Models.Chat.Dialog;
import ph.raltafen.raltaFen.Models.Chat.Message;
import ph.raltafen.raltaFen.Models.Chat.User;

public final class DialogsFixtures extends FixturesData {
    private DialogsFixtures() {
        // Blocks instantiation, even through reflection.
        throw new AssertionError();
    }

    @SuppressWarnings("unused")
    public static ArrayList<Dialog> getDialogs() {
        ArrayList<Dialog> chats = new ArrayList<>();

        for (int i = 0; i < 20; i++) {
            Calendar calendar = Calendar.getInstance();
            // Each pass starts from the current time, so offsets do not add up: i = 3 gives nine
            // days and nine minutes earlier, and the list runs newest first.
            calendar.add(Calendar.DAY_OF_MONTH, -(i * i));
            calendar.add(Calendar.MINUTE, -(i * i));
            chats.add(getDialog(i, calendar.getTime()));
        }
        return chats;
    }

    private static Dialog getDialog(int i, Date lastMessageCreatedAt) {
        ArrayList<User> users = getUsers();
        // A three-member dialog takes title and image index 1, while a lone member supplies their
        // own name. The final argument runs 3, 2, 1 and then 0.
        return new Dialog(
                getRandomId(),
                users.size() > 1 ? groupChatTitles.get(users.size() - 2) : users.get(0).getName(),
                users.size() > 1 ? groupChatImages.get(users.size() - 2) : getRandomAvatar(),
                users,
                getMessage(lastMessageCreatedAt),
                (i < 3) ? 3 - i : 0);
    }

    private static ArrayList<User> getUsers() {
        ArrayList<User> users = new ArrayList<>();
        int usersCount = 1 + rnd.nextInt(4);
        for (int i = 0; i < usersCount; i++) {
            users.add(getUser());
        }
        return users;
    }

    private static User getUser() {
        return new User(getRandomId(), getRandomName(), getRandomAvatar(), getRandomBoolean());
    }

    private static Message getMessage(final Date date) {
        return new Message(getRandomId(), getUser(), getRandomMessage(), date);
    }
}
