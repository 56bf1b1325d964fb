// Stands in for the DialogsListAdapter of the ChatKit library (com.stfalcon.chatkit).
package com.stfalcon.chatkit.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IDialog;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows dialogs as rows of avatar, name, date of the last message, its text and the unread count.
 * Without a layout the rows are built in code; with one, the holder finds its views by the id
 * names dialogContainer, dialogAvatar, dialogName, dialogDate, dialogLastMessage and
 * dialogUnreadBubble, any of which may be missing.
 */
public class DialogsListAdapter<DIALOG extends IDialog> extends RecyclerView.Adapter<DialogsListAdapter.BaseDialogViewHolder> {

    protected List<DIALOG> items = new ArrayList<>();
    private final int itemLayoutId;
    private final Class<? extends BaseDialogViewHolder> holderClass;
    private final ImageLoader imageLoader;
    private OnDialogClickListener<DIALOG> onDialogClickListener;
    private OnDialogLongClickListener<DIALOG> onLongItemClickListener;

    public DialogsListAdapter(ImageLoader imageLoader) {
        this(0, DialogViewHolder.class, imageLoader);
    }

    /**
     * holderClass needs a constructor taking the item View.
     */
    public DialogsListAdapter(int itemLayoutId, Class<? extends BaseDialogViewHolder> holderClass, ImageLoader imageLoader) {
        this.itemLayoutId = itemLayoutId;
        this.holderClass = holderClass;
        this.imageLoader = imageLoader;
    }

    @Override
    public BaseDialogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With no layout id the row is built in code by createDefaultView; ChatKit instead
        // inflates its own dialog item layout and styles it from the list's attributes.
        View view = itemLayoutId != 0
                ? LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false)
                : DialogViewHolder.createDefaultView(parent.getContext());
        try {
            Constructor<? extends BaseDialogViewHolder> constructor = holderClass.getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            return constructor.newInstance(view);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create " + holderClass.getName() + "(View)", e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseDialogViewHolder holder, int position) {
        holder.imageLoader = imageLoader;
        holder.onDialogClickListener = onDialogClickListener;
        holder.onLongItemClickListener = onLongItemClickListener;
        holder.onBind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces every dialog. The list is copied, so later changes to it do not reach the adapter.
     */
    public void setItems(List<DIALOG> items) {
        this.items = items == null ? new ArrayList<DIALOG>() : new ArrayList<>(items);
        notifyDataSetChanged();
    }

    /**
     * ChatKit's adapter also adds, updates and deletes single dialogs and can sort them; this stub
     * changes its list only through setItems and addItems.
     */
    public void addItems(List<DIALOG> newItems) {
        if (newItems == null || newItems.isEmpty()) return;
        int oldSize = items.size();
        items.addAll(newItems);
        notifyItemRangeInserted(oldSize, newItems.size());
    }

    public void setOnDialogClickListener(OnDialogClickListener<DIALOG> onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
        notifyDataSetChanged();
    }

    public void setOnDialogLongClickListener(OnDialogLongClickListener<DIALOG> onLongItemClickListener) {
        this.onLongItemClickListener = onLongItemClickListener;
        notifyDataSetChanged();
    }

    public interface OnDialogClickListener<DIALOG extends IDialog> {
        void onDialogClick(DIALOG dialog);
    }

    public interface OnDialogLongClickListener<DIALOG extends IDialog> {
        void onDialogLongClick(DIALOG dialog);
    }

    /**
     * The adapter sets the image loader and listeners before each onBind.
     */
    public abstract static class BaseDialogViewHolder<DIALOG extends IDialog> extends RecyclerView.ViewHolder {

        protected ImageLoader imageLoader;
        protected OnDialogClickListener<DIALOG> onDialogClickListener;
        protected OnDialogLongClickListener<DIALOG> onLongItemClickListener;

        public BaseDialogViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void onBind(DIALOG dialog);
    }

    public static class DialogViewHolder<DIALOG extends IDialog> extends BaseDialogViewHolder<DIALOG> {

        protected View container;
        protected ImageView ivAvatar;
        protected TextView tvName;
        protected TextView tvDate;
        protected TextView tvLastMessage;
        protected TextView tvBubble;

        public DialogViewHolder(View itemView) {
            super(itemView);
            container = find("dialogContainer", View.class);
            if (container == null) container = itemView;
            ivAvatar = find("dialogAvatar", ImageView.class);
            tvName = find("dialogName", TextView.class);
            tvDate = find("dialogDate", TextView.class);
            tvLastMessage = find("dialogLastMessage", TextView.class);
            tvBubble = find("dialogUnreadBubble", TextView.class);
        }

        @Override
        public void onBind(final DIALOG dialog) {
            // Only the name, photo, last message text, date and unread count are set here;
            // ChatKit's holder also applies its dialog style, which can switch off the unread
            // bubble or the last message author's avatar and restyle unread dialogs.
            IMessage lastMessage = dialog.getLastMessage();

            if (tvName != null) tvName.setText(dialog.getDialogName());
            if (ivAvatar != null && imageLoader != null) {
                imageLoader.loadImage(ivAvatar, dialog.getDialogPhoto(), null);
            }
            if (tvLastMessage != null) {
                tvLastMessage.setText(lastMessage != null ? lastMessage.getText() : null);
            }
            if (tvDate != null) {
                tvDate.setText(lastMessage != null ? getDateString(lastMessage.getCreatedAt()) : null);
            }
            if (tvBubble != null) {
                int unread = dialog.getUnreadCount();
                tvBubble.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
                tvBubble.setText(String.valueOf(unread));
            }

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDialogClickListener != null) onDialogClickListener.onDialogClick(dialog);
                }
            });
            container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onLongItemClickListener != null) onLongItemClickListener.onDialogLongClick(dialog);
                    return onLongItemClickListener != null;
                }
            });
        }

        /**
         * Time for today, "Yesterday", day and month within this year, else day, month and year.
         */
        protected String getDateString(java.util.Date date) {
            if (date == null) return "";
            if (DateFormatter.isToday(date)) return DateFormatter.format(date, DateFormatter.Template.TIME);
            if (DateFormatter.isYesterday(date)) return "Yesterday";
            if (DateFormatter.isCurrentYear(date)) return DateFormatter.format(date, DateFormatter.Template.STRING_DAY_MONTH);
            return DateFormatter.format(date, DateFormatter.Template.STRING_DAY_MONTH_YEAR);
        }

        /**
         * An id of that name in the app's resources first, then a view tagged with the name, as
         * the rows built in code are. A view of another type counts as missing.
         */
        private <T extends View> T find(String name, Class<T> type) {
            // ChatKit's holder finds its views by the library's own resource ids, while this stub
            // looks the names up among the app's ids, so a custom layout must declare ids with
            // these names, or else tag the views with them as the built-in rows do.
            Context context = itemView.getContext();
            int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
            View view = id != 0 ? itemView.findViewById(id) : null;
            if (view == null) view = itemView.findViewWithTag(name);
            return type.isInstance(view) ? type.cast(view) : null;
        }

        static View createDefaultView(Context context) {
            LinearLayout row = new LinearLayout(context);
            row.setTag("dialogContainer");
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(context, 16), dp(context, 12), dp(context, 16), dp(context, 12));
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TypedValue ripple = new TypedValue();
            if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, ripple, true)) {
                row.setBackgroundResource(ripple.resourceId);
            }

            ImageView avatar = new ImageView(context);
            avatar.setTag("dialogAvatar");
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            avatar.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                }
            });
            avatar.setClipToOutline(true);
            row.addView(avatar, new LinearLayout.LayoutParams(dp(context, 52), dp(context, 52)));

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams textsParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            textsParams.setMarginStart(dp(context, 12));
            row.addView(texts, textsParams);

            LinearLayout top = new LinearLayout(context);
            top.setOrientation(LinearLayout.HORIZONTAL);
            top.setGravity(Gravity.CENTER_VERTICAL);
            texts.addView(top, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView name = singleLine(context, "dialogName", 16, Color.BLACK);
            name.setTypeface(Typeface.DEFAULT_BOLD);
            top.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            top.addView(singleLine(context, "dialogDate", 12, Color.GRAY));

            LinearLayout bottom = new LinearLayout(context);
            bottom.setOrientation(LinearLayout.HORIZONTAL);
            bottom.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bottomParams.topMargin = dp(context, 4);
            texts.addView(bottom, bottomParams);

            bottom.addView(singleLine(context, "dialogLastMessage", 14, Color.DKGRAY), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            TextView bubble = singleLine(context, "dialogUnreadBubble", 12, Color.WHITE);
            GradientDrawable bubbleShape = new GradientDrawable();
            bubbleShape.setColor(Color.rgb(0x3F, 0x51, 0xB5));
            bubbleShape.setCornerRadius(dp(context, 10));
            bubble.setBackground(bubbleShape);
            bubble.setGravity(Gravity.CENTER);
            bubble.setMinWidth(dp(context, 20));
            bubble.setPadding(dp(context, 6), dp(context, 2), dp(context, 6), dp(context, 2));
            LinearLayout.LayoutParams bubbleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bubbleParams.setMarginStart(dp(context, 8));
            bottom.addView(bubble, bubbleParams);

            return row;
        }

        private static TextView singleLine(Context context, String tag, int sp, int color) {
            TextView text = new TextView(context);
            text.setTag(tag);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            text.setTextColor(color);
            text.setSingleLine(true);
            text.setEllipsize(TextUtils.TruncateAt.END);
            return text;
        }

        private static int dp(Context context, int value) {
            return Math.round(value * context.getResources().getDisplayMetrics().density);
        }
    }
}
