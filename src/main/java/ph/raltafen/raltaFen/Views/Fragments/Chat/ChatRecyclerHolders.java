/*
 * Builds the RecyclerView rows of a chat screen: getViewType classifies each ChatModel against the
 * current user's id, and getHolder inflates the matching layout and wraps it in one of the inner
 * holder classes. Header rows show a day label, typing rows show an empty styled bubble, default
 * rows show plain text, and incoming or outgoing rows render text, image, video or file content.
 * Message holders read the bound ChannelMessage into a shared field on each bind, and their click
 * handlers read that field later, when the user taps. Outgoing and incoming rows differ mainly in
 * bubble colours and shape, and incoming rows also show the sender's name, avatar and online
 * indicator.
 */
package ph.raltafen.raltaFen.Views.Fragments.Chat;

import ph.raltafen.raltaFen.Models.Services.Constants;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.util.Date;

import ph.raltafen.raltaFen.Models.ChannelMessage;
import ph.raltafen.raltaFen.Models.Managers.PubnubManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.Avatar;
import ph.raltafen.raltaFen.Views.Recycler.RecyclerViewHolder;

/**
 * Stateless factory; its inner holder classes are non-static, so each holder keeps a reference to
 * the ChatRecyclerHolders instance that created it.
 */
public class ChatRecyclerHolders {

    public ChatRecyclerHolders() {

    }

    /**
     * Classifies a row for the adapter; user_id is the current user's id, used to tell outgoing
     * messages from incoming ones.
     */
    public int getViewType(ChatModel model, String user_id) {

        // Header, typing and any other non-message types are returned unchanged.
        int type = model.getMessageType();

        // Only plain message rows are split further, and only when they carry a ChannelMessage;
        // without one the type stays CHAT_MESSAGE_TYPE_MESSAGE, which getHolder has no case label
        // for.
        if (model.getMessageType() == Constants.CHAT_MESSAGE_TYPE_MESSAGE) {

            ChannelMessage channelMessage = model.getChannelMessage();

            if (channelMessage != null) {

                // Incoming is the fallback, so a message from another user, or one with a null
                // user_id, gets the incoming layout.
                type = Constants.CHAT_MESSAGE_TYPE_MESSAGE_INCOMING;

                // Messages from user "0" or of type "1" use the default layout
                if (channelMessage.user_id != null && channelMessage.user_id.equals("0") || channelMessage.type != null && channelMessage.type.equals("1")) {
                    // Because && binds tighter than ||, this branch runs when user_id is "0" or
                    // type is "1", even if the message is from the current user; for example
                    // user_id "42" with type "1" still gets the default type.
                    type = Constants.CHAT_MESSAGE_TYPE_MESSAGE;
                } else if (channelMessage.user_id != null && channelMessage.user_id.equals(user_id)) {
                    type = Constants.CHAT_MESSAGE_TYPE_MESSAGE_OUTCOMING;
                }
            }
        }

        return type;
    }

    /**
     * Turns a value from getViewType into a holder; every layout is inflated with attachToRoot
     * false, because the RecyclerView attaches the row itself.
     */
    public RecyclerViewHolder getHolder(ViewGroup parent, int viewType) {

        ChatRecyclerHolder holder;

        switch (viewType) {

            case Constants.CHAT_MESSAGE_TYPE_HEADER:

                holder = new ChatHeaderRecyclerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_channel_message_header_item, parent, false));

                break;

            case Constants.CHAT_MESSAGE_TYPE_TYPING:

                holder = new ChatTypingRecyclerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_channel_message_typing_item, parent, false));

                break;

            case Constants.CHAT_MESSAGE_TYPE_MESSAGE_INCOMING:

                holder = new ChatMessageInComingRecyclerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_channel_message_incoming_item, parent, false));

                break;

            case Constants.CHAT_MESSAGE_TYPE_MESSAGE_OUTCOMING:

                holder = new ChatMessageOutComingRecyclerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_channel_message_outcoming_item, parent, false));

                break;

            // Everything not matched above, including CHAT_MESSAGE_TYPE_MESSAGE, uses the plain
            // text layout and holder.
            default:

                holder = new ChatMessageDefaultRecyclerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_channel_message_item, parent, false));

                break;
        }

        return holder;
    }

    /**
     * Common base for all chat rows; it adds tinted bubble-background helpers to the generic
     * RecyclerViewHolder.
     */
    public abstract class ChatRecyclerHolder extends RecyclerViewHolder<ChatModel> {

        public ChatRecyclerHolder(View itemView) {
            super(itemView);
        }

        /**
         * Empty default, so subclasses can call super.onBind without side effects.
         */
        @Override
        public void onBind(ChatModel model, int position) {

        }

        /**
         * Builds a bubble background from a drawable resource whose tint follows the view's
         * selected and pressed states.
         */
        protected Drawable getMessageSelector(@ColorInt int normalColor, @ColorInt int selectedColor, @ColorInt int pressedColor, @DrawableRes int shape) {

            // mutate() gives this drawable its own state, so tinting one bubble does not recolour
            // other drawables loaded from the same resource.
            Drawable defaultSelector = DrawableCompat.wrap(getVectorDrawable(shape)).mutate();
            // ColorStateList uses the first state set that matches: a selected view gets
            // selectedColor even while pressed, a pressed unselected view gets pressedColor, and
            // the last entry needs both states off to use normalColor.
            DrawableCompat.setTintList(defaultSelector,
                    new ColorStateList(
                            new int[][]{
                                    new int[]{android.R.attr.state_selected},
                                    new int[]{android.R.attr.state_pressed},
                                    new int[]{-android.R.attr.state_pressed, -android.R.attr.state_selected}
                            },
                            new int[]{
                                    selectedColor,
                                    pressedColor,
                                    normalColor
                            }
                    )
            );

            return defaultSelector;
        }

        /**
         * Loads the resource through ContextCompat, so vector drawables also work on older API
         * levels.
         */
        protected final Drawable getVectorDrawable(@DrawableRes int name) {
            return ContextCompat.getDrawable(itemView.getContext(), name);
        }

    }

    /**
     * Base for incoming and outgoing message rows; it binds the view references once and switches
     * between text, image, video and file content on each bind.
     */
    public abstract class ChatMessageRecyclerHolder extends ChatRecyclerHolder {

        protected Context context;
        protected ViewGroup bubble;
        protected TextView message;
        protected ImageView image;
        protected FrameLayout videoContainer;
        protected ViewGroup fileContainer;
        protected ViewGroup audioContainer;
        public ImageView thumbnail;
        public ImageView volumeControl;
        public ProgressBar progressBar;
        protected TextView time;

        /**
         * Message from the latest bind; the image and video click handlers read it at click time,
         * so a recycled holder always acts on the row it currently shows.
         */
        protected ChannelMessage channelMessage;

        /**
         * init() runs from the constructor, so every layout used with this class needs the bubble,
         * message, image, videoContainer, fileContainer, audioContainer and time ids.
         */
        public ChatMessageRecyclerHolder(View itemView) {
            super(itemView);
            this.context = itemView.getContext();
            init();
        }

        protected void init() {

            this.bubble = itemView.findViewById(R.id.bubble);
            this.message = itemView.findViewById(R.id.message);
            this.image = itemView.findViewById(R.id.image);
            this.videoContainer = itemView.findViewById(R.id.videoContainer);
            this.fileContainer = itemView.findViewById(R.id.fileContainer);
            this.audioContainer = itemView.findViewById(R.id.audioContainer);
            // thumbnail, volume_control and progressBar are looked up inside videoContainer, so
            // videoContainer must exist in the layout or these lookups throw.
            this.thumbnail = videoContainer.findViewById(R.id.thumbnail);
            this.volumeControl = videoContainer.findViewById(R.id.volume_control);
            this.progressBar = videoContainer.findViewById(R.id.progressBar);
            this.time = itemView.findViewById(R.id.time);
        }

        /**
         * Chooses the renderer from the message: a file_id that is set and not "0", plus a
         * non-null type, means media; anything else is rendered as text.
         */
        @Override
        public void onBind(ChatModel model, int position) {

            channelMessage = model.getChannelMessage();

            if (channelMessage.file_id != null && !channelMessage.file_id.equals("0") && channelMessage.type != null) {

                if (channelMessage.type.equals("image")) {
                    renderImage(channelMessage);
                } else if (channelMessage.type.equals("video")) {
                    renderVideo(channelMessage);
                } else {
                    // Every media type other than "image" and "video", including "audio", is shown
                    // through the file layout.
                    renderFile(channelMessage);
                }

            } else {
                renderMessage(channelMessage);
            }

            // Listeners are reattached after rendering on every bind, so they point at this
            // holder's current state.
            applyListeners();
        }

        /**
         * Wires image, video and bubble clicks; long clicks on these views are forwarded to the
         * inherited model listeners.
         */
        protected void applyListeners() {

            videoContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }

            });

            // Tapping an image opens it full screen from the message URL.
            image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UIManager.lightboxImage(context, channelMessage.url);
                }

            });

            // Calls the data-only long-click listener first, then the one that also gets the view.
            image.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    if (onModelLongClickListener != null) {
                        onModelLongClickListener.onModelLongClick(data, position);
                    }

                    if (onModelViewLongClickListener != null) {
                        onModelViewLongClickListener.onModelViewLongClick(v, data, position);
                    }

                    // Always consumes the long click, even when no listener is set, so no ordinary
                    // click follows it.
                    return true;
                }

            });


            // Playback runs in a dialog built in code, with no layout resource: a title-less
            // Dialog holding a LinearLayout with one VideoView.
            videoContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The dialog uses the row's context, so it needs a context that can show
                    // windows, such as an Activity.
                    final Dialog settingsDialog = new Dialog(itemView.getContext());
                    settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    LinearLayout mMainLayout = new LinearLayout(itemView.getContext());
                    LinearLayout.LayoutParams mMainLayoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    mMainLayout.setLayoutParams(mMainLayoutParams);

                    VideoView mVideoView = new VideoView(itemView.getContext());
                    LinearLayout.LayoutParams mVideoParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    mVideoView.setLayoutParams(mVideoParams);
                    mMainLayout.addView(mVideoView);

                    // The content view is set and the dialog shown before its window attributes
                    // are changed, so getWindow() refers to a window that has already been set up.
                    settingsDialog.setContentView(mMainLayout);
                    settingsDialog.show();

                    // The current window attributes are copied into a new LayoutParams and written
                    // back.
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.copyFrom(settingsDialog.getWindow().getAttributes());
                    settingsDialog.getWindow().setAttributes(lp);
                    // A transparent pixel format lets areas around the video stay see-through.
                    settingsDialog.getWindow().setFormat(PixelFormat.TRANSPARENT);

                    // The URL is read from the shared field when the user taps, not when the
                    // listener is created.
                    mVideoView.setVideoURI(Uri.parse(channelMessage.url));
                    mVideoView.start();
                }

            });

            videoContainer.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    if (onModelLongClickListener != null) {
                        onModelLongClickListener.onModelLongClick(data, position);
                    }

                    if (onModelViewLongClickListener != null) {
                        onModelViewLongClickListener.onModelViewLongClick(v, data, position);
                    }

                    return true;
                }

            });

            // A bubble tap notifies both click listeners in turn, with the model data and adapter
            // position.
            bubble.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (onModelClickListener != null) {
                        onModelClickListener.onModelClick(data, position);
                    }

                    if (onModelViewClickListener != null) {
                        onModelViewClickListener.onModelViewClick(v, data, position);
                    }
                }

            });

            bubble.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    if (onModelLongClickListener != null) {
                        onModelLongClickListener.onModelLongClick(data, position);
                    }

                    if (onModelViewLongClickListener != null) {
                        onModelViewLongClickListener.onModelViewLongClick(v, data, position);
                    }

                    // The long click is consumed only when some listener exists; with none, the
                    // event continues as usual.
                    return onModelLongClickListener != null || onModelViewLongClickListener != null;
                }

            });
        }

        /**
         * No-op hook; the incoming holder overrides it to show or hide author details.
         */
        public void renderAuthor(boolean showAvatar, boolean showUsername) {

        }

        /**
         * Sets the bubble padding and background and shows exactly one of the five content views
         * for the given type.
         */
        protected void renderContainer(String type) {

            // The dimension is in pixels as a float and the cast truncates it, for example 16.5
            // becomes 16.
            int padding = (int) context.getResources().getDimension(R.dimen.PAGE_MARGIN_TOP);

            bubble.setPadding(padding, padding, padding, padding);
            ViewCompat.setBackground(bubble, getDrawable());
            // The bubble is shown only for "message", "audio" and "file"; "image" and "video" hide
            // it.
            bubble.setVisibility(type.equals("message") || type.equals("audio") || type.equals("file") ? View.VISIBLE : View.GONE);

            // Every branch sets all five views because holders are recycled: a row that showed an
            // image last time would otherwise keep it visible; an unknown type leaves them as they
            // were.
            if (type.equals("message")) {

                message.setVisibility(View.VISIBLE);
                videoContainer.setVisibility(View.GONE);
                fileContainer.setVisibility(View.GONE);
                audioContainer.setVisibility(View.GONE);
                image.setVisibility(View.GONE);

            } else if (type.equals("image")) {

                message.setVisibility(View.GONE);
                videoContainer.setVisibility(View.GONE);
                fileContainer.setVisibility(View.GONE);
                audioContainer.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);

            } else if (type.equals("video")) {

                message.setVisibility(View.GONE);
                videoContainer.setVisibility(View.VISIBLE);
                fileContainer.setVisibility(View.GONE);
                audioContainer.setVisibility(View.GONE);
                image.setVisibility(View.GONE);

            } else if (type.equals("audio")) {

                message.setVisibility(View.GONE);
                videoContainer.setVisibility(View.GONE);
                fileContainer.setVisibility(View.GONE);
                audioContainer.setVisibility(View.VISIBLE);
                image.setVisibility(View.GONE);

            } else if (type.equals("file")) {

                message.setVisibility(View.GONE);
                videoContainer.setVisibility(View.GONE);
                fileContainer.setVisibility(View.VISIBLE);
                audioContainer.setVisibility(View.GONE);
                image.setVisibility(View.GONE);
            }
        }

        /**
         * Shows the image view and loads the message URL into it through Utilities.loadImage.
         */
        protected void renderImage(ChannelMessage data) {
            renderContainer("image");
            // Both callbacks return false, so Glide goes on with its normal handling: it sets the
            // loaded image, or the error drawable on failure.
            Utilities.loadImage(context, image, data.url, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            });
        }


        /**
         * Video rows show only a still preview here; playback starts from the videoContainer click
         * handler.
         */
        protected void renderVideo(ChannelMessage data) {
            renderContainer("video");
            // The preview URL, not the video URL, is loaded into the thumbnail.
            Utilities.loadImage(context, thumbnail, data.preview, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            });
        }

        /**
         * Shows the text view with the message body and gives the text its own click and
         * long-click handlers.
         */
        protected void renderMessage(ChannelMessage data) {

            renderContainer("message");

            message.setText(data.message);

            // The text view gets its own handlers so taps on the text reach the same listeners as
            // taps on the bubble.
            message.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (onModelClickListener != null) {
                        // ChatMessageRecyclerHolder.this.data is needed because the parameter
                        // named data, a ChannelMessage, hides the inherited model field.
                        onModelClickListener.onModelClick(ChatMessageRecyclerHolder.this.data, position);
                    }

                    if (onModelViewClickListener != null) {
                        onModelViewClickListener.onModelViewClick(v, ChatMessageRecyclerHolder.this.data, position);
                    }
                }

            });

            message.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    if (onModelLongClickListener != null) {
                        onModelLongClickListener.onModelLongClick(ChatMessageRecyclerHolder.this.data, position);
                    }

                    if (onModelViewLongClickListener != null) {
                        onModelViewLongClickListener.onModelViewLongClick(v, ChatMessageRecyclerHolder.this.data, position);
                    }

                    // Returns true only when a listener exists, in line with the bubble handler.
                    return onModelLongClickListener != null || onModelViewLongClickListener != null;
                }

            });

        }

        /**
         * Shows a file row: the URL as the name and a string chosen from its extension as the
         * icon.
         */
        protected void renderFile(ChannelMessage data) {
            renderContainer("file");

            TextView fileIcon = itemView.findViewById(R.id.fileIcon);
            TextView fileName = itemView.findViewById(R.id.fileName);

            // Spaces in the URL are shown as %20, for example "my notes.pdf" appears as
            // "my%20notes.pdf".
            if (data.url != null) {
                fileName.setText(data.url.replace(" ", "%20"));
            } else {
                fileName.setText(null);
            }

            if (data.url != null) {
                // The extension is everything from the last dot of the whole URL, for example
                // "files/report.pdf" gives ".pdf".
                String extension = data.url.substring(data.url.lastIndexOf("."));
                fileIcon.setText(getIcon(extension));
            } else {
                fileIcon.setText(context.getString(R.string.FA_FILE_O));
            }

            // File rows forward clicks on the name to the model listeners; opening the file is
            // left to those listeners.
            fileName.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (onModelClickListener != null) {
                        onModelClickListener.onModelClick(ChatMessageRecyclerHolder.this.data, position);
                    }

                    if (onModelViewClickListener != null) {
                        onModelViewClickListener.onModelViewClick(v, ChatMessageRecyclerHolder.this.data, position);
                    }
                }

            });

            fileName.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    if (onModelLongClickListener != null) {
                        onModelLongClickListener.onModelLongClick(ChatMessageRecyclerHolder.this.data, position);
                    }

                    if (onModelViewLongClickListener != null) {
                        onModelViewLongClickListener.onModelViewLongClick(v, ChatMessageRecyclerHolder.this.data, position);
                    }

                    return onModelLongClickListener != null || onModelViewLongClickListener != null;
                }

            });
        }

        /**
         * Maps a dot-prefixed extension to a string resource; the match is case sensitive, so
         * ".PDF" or an unlisted extension such as ".zip" falls back to FA_FILE_O.
         */
        protected String getIcon(String extension) {

            String icon = context.getString(R.string.FA_FILE_O);

            // ".ogg" and ".mp3" map to two different resources, while the three video extensions
            // share one.
            switch (extension) {

                case ".mp4":
                case ".mkv":
                case ".avi":

                    icon = context.getString(R.string.FA_FILE_MOVIE_O);

                    break;

                case ".ogg":

                    icon = context.getString(R.string.FA_FILE_AUDIO_O);

                    break;

                case ".mp3":

                    icon = context.getString(R.string.FA_FILE_SOUND_O);

                    break;

                case ".ppt":
                case ".pptx":

                    icon = context.getString(R.string.FA_FILE_POWERPOINT_O);

                    break;

                case ".doc":
                case ".docx":

                    icon = context.getString(R.string.FA_FILE_WORD_O);

                    break;

                case ".xls":
                case ".xlsx":

                    icon = context.getString(R.string.FA_FILE_EXCEL_O);

                    break;

                case ".txt":

                    icon = context.getString(R.string.FA_FILE_TEXT_O);

                    break;

                case ".pdf":

                    icon = context.getString(R.string.FA_FILE_PDF_O);

                    break;

            }

            return icon;
        }

        /**
         * Each subclass supplies its bubble background; renderContainer calls it on every bind, so
         * each bind gets a new drawable.
         */
        protected abstract Drawable getDrawable();

    }

    /**
     * Day separator row; the bound ChatModel's item must be a Date.
     */
    public class ChatHeaderRecyclerHolder extends ChatRecyclerHolder {

        private Date date;

        public ChatHeaderRecyclerHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBind(ChatModel model, int position) {

            // The cast throws ClassCastException if a header model holds anything other than a
            // Date.
            date = (Date) model.item;

            TextView header = itemView.findViewById(R.id.header);

            header.setText(getHeaderText());
        }

        /**
         * Relative labels come first: today's date shows TITLE_TODAY and yesterday's shows
         * TITLE_YESTERDAY; older dates use the day-month-year template of chatkit's DateFormatter.
         */
        private String getHeaderText() {

            if (DateFormatter.isToday(date)) {
                return getString(R.string.TITLE_TODAY);
            } else if (DateFormatter.isYesterday(date)) {
                return getString(R.string.TITLE_YESTERDAY);
            } else {
                return DateFormatter.format(date, DateFormatter.Template.STRING_DAY_MONTH_YEAR);
            }
        }
    }

    /**
     * Plain row with one text view; it has no bubble, media or click wiring of its own.
     */
    public class ChatMessageDefaultRecyclerHolder extends ChatRecyclerHolder {

        public ChatMessageDefaultRecyclerHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBind(ChatModel model, int position) {

            TextView message = itemView.findViewById(R.id.message);

            // Text comes from the ChatModel itself, not from a ChannelMessage, so it works for
            // rows that have none.
            message.setText(model.getMessage());
        }

    }

    /**
     * Row for messages from other users; it adds the sender's name, avatar and online dot to the
     * common message rendering.
     */
    public class ChatMessageInComingRecyclerHolder extends ChatMessageRecyclerHolder {

        public ChatMessageInComingRecyclerHolder(View itemView) {
            super(itemView);
            this.context = itemView.getContext();
            init();
        }

        /**
         * Author details are filled in after the content, on every bind, because the views are
         * recycled between senders.
         */
        @Override
        public void onBind(ChatModel model, int position) {
            super.onBind(model, position);
            renderUser(model.getChannelMessage(), model);
        }

        /**
         * Shows or hides the avatar and name; the online dot appears only when the avatar is shown
         * and the sender is online.
         */
        @Override
        public void renderAuthor(boolean showAvatar, boolean showUsername) {
            super.renderAuthor(showAvatar, showUsername);

            Avatar avatar = itemView.findViewById(R.id.avatar);
            TextView username = itemView.findViewById(R.id.username);
            ImageView indicator = itemView.findViewById(R.id.indicator);

            avatar.setVisibility(showAvatar ? View.VISIBLE : View.GONE);
            username.setVisibility(showUsername ? View.VISIBLE : View.GONE);

            // Online status is read from PubnubManager each time this runs, so it reflects the
            // moment of the call rather than of the message.
            if (showAvatar) {
                boolean isOnline = PubnubManager.checkOnlineUsers(data.getChannelMessage().user_id);
                indicator.setVisibility(isOnline ? View.VISIBLE : View.GONE);
            } else {
                indicator.setVisibility(View.GONE);
            }
        }

        /**
         * Fills in the sender's full name and avatar from the message's user and sets the online
         * dot; getUser() must return a user here.
         */
        private void renderUser(ChannelMessage data, ChatModel model) {

            Avatar avatar = itemView.findViewById(R.id.avatar);
            TextView username = itemView.findViewById(R.id.username);
            ImageView indicator = itemView.findViewById(R.id.indicator);

            username.setText(data.getUser().getFullname());
            avatar.setUser(data.getUser());

            // Same online check as renderAuthor, so the dot is right even if renderAuthor is never
            // called.
            boolean isOnline = PubnubManager.checkOnlineUsers(data.user_id);

            indicator.setVisibility(isOnline ? View.VISIBLE : View.GONE);
        }

        /**
         * Incoming bubble: white_two normally and when pressed, colorGray when selected, on the
         * incoming message shape.
         */
        @Override
        protected Drawable getDrawable() {
            return getMessageSelector(context.getResources().getColor(R.color.white_two), context.getResources().getColor(R.color.colorGray), context.getResources().getColor(R.color.white_two), R.drawable.shape_incoming_message);
        }

    }

    /**
     * Row for the current user's own messages; it differs from the base only in bubble colours and
     * white text.
     */
    public class ChatMessageOutComingRecyclerHolder extends ChatMessageRecyclerHolder {

        public ChatMessageOutComingRecyclerHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBind(ChatModel model, int position) {
            super.onBind(model, position);
        }

        /**
         * Text colour is set after the base rendering; set on every text bind, it keeps recycled
         * rows consistent.
         */
        @Override
        protected void renderMessage(ChannelMessage data) {
            super.renderMessage(data);

            // White text to contrast with the blue outgoing bubble.
            message.setTextColor(context.getResources().getColor(R.color.white));
        }

        /**
         * Outgoing bubble: cornflower_blue_two normally and when pressed, the
         * cornflower_blue_two_24 colour when selected, on the outgoing shape.
         */
        @Override
        protected Drawable getDrawable() {
            return getMessageSelector(context.getResources().getColor(R.color.cornflower_blue_two), context.getResources().getColor(R.color.cornflower_blue_two_24), context.getResources().getColor(R.color.cornflower_blue_two), R.drawable.shape_outcoming_message);
        }

    }

    /**
     * Typing indicator row; it draws only a padded bubble in the incoming style.
     */
    public class ChatTypingRecyclerHolder extends ChatRecyclerHolder {

        protected TextView message;

        public ChatTypingRecyclerHolder(View itemView) {
            super(itemView);
        }

        /**
         * Padding and background are set again on each bind, matching the setup renderContainer
         * does for message rows.
         */
        @Override
        public void onBind(ChatModel model, int position) {
            super.onBind(model, position);

            View bubble = itemView.findViewById(R.id.bubble);

            // Same padding resource as message bubbles, so the indicator lines up with real
            // messages.
            int padding = (int) context.getResources().getDimension(R.dimen.PAGE_MARGIN_TOP);
            bubble.setPadding(padding, padding, padding, padding);
            ViewCompat.setBackground(bubble, getDrawable());

        }

        /**
         * Uses the same colours and shape as incoming messages, since typing comes from other
         * users.
         */
        protected Drawable getDrawable() {
            return getMessageSelector(context.getResources().getColor(R.color.white_two), context.getResources().getColor(R.color.colorGray), context.getResources().getColor(R.color.white_two), R.drawable.shape_incoming_message);
        }

    }

}
