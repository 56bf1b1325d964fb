// Stands in for the MessageHolders configuration of the ChatKit library (com.stfalcon.chatkit).
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.utils.DateFormatter;

/**
 * Builds and fills the rows of a MessagesListAdapter: incoming text messages on the left with the
 * author's avatar, outgoing ones on the right, each in a bubble with its time below the text.
 */
public class MessageHolders {

    static final int VIEW_TYPE_INCOMING_TEXT = 1;
    static final int VIEW_TYPE_OUTCOMING_TEXT = 2;

    /**
     * ChatKit's MessageHolders takes setters for custom holder classes and layouts; this stub has
     * none, so its rows cannot be replaced.
     */
    public MessageHolders() {
    }

    /**
     * Outgoing when the message's user has the sender's id.
     */
    int getViewType(IMessage message, String senderId) {
        boolean outgoing = message.getUser() != null && senderId != null
                && senderId.equals(message.getUser().getId());
        return outgoing ? VIEW_TYPE_OUTCOMING_TEXT : VIEW_TYPE_INCOMING_TEXT;
    }

    /**
     * Every view type gets this text row built in code; ChatKit's MessageHolders inflates layouts
     * and also has image-message and date-header holders, which this stub never creates.
     */
    RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        return new TextMessageViewHolder(parent.getContext(), viewType == VIEW_TYPE_OUTCOMING_TEXT);
    }

    void bind(RecyclerView.ViewHolder holder, IMessage message, ImageLoader imageLoader) {
        ((TextMessageViewHolder) holder).bind(message, imageLoader);
    }

    static class TextMessageViewHolder extends RecyclerView.ViewHolder {

        final boolean outgoing;
        final ImageView avatar;
        final TextView text;
        final TextView time;

        TextMessageViewHolder(Context context, boolean outgoing) {
            super(new LinearLayout(context));
            this.outgoing = outgoing;

            LinearLayout row = (LinearLayout) itemView;
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(outgoing ? Gravity.END | Gravity.BOTTOM : Gravity.START | Gravity.BOTTOM);
            row.setPadding(dp(context, 12), dp(context, 4), dp(context, 12), dp(context, 4));
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            if (outgoing) {
                avatar = null;
            } else {
                avatar = new ImageView(context);
                avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                avatar.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setOval(0, 0, view.getWidth(), view.getHeight());
                    }
                });
                avatar.setClipToOutline(true);
                LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(dp(context, 36), dp(context, 36));
                avatarParams.setMarginEnd(dp(context, 8));
                row.addView(avatar, avatarParams);
            }

            LinearLayout bubble = new LinearLayout(context);
            bubble.setOrientation(LinearLayout.VERTICAL);
            bubble.setPadding(dp(context, 12), dp(context, 8), dp(context, 12), dp(context, 8));
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(dp(context, 16));
            shape.setColor(outgoing ? Color.rgb(0x3F, 0x51, 0xB5) : Color.rgb(0xEE, 0xEE, 0xEE));
            bubble.setBackground(shape);
            bubble.setMinimumWidth(dp(context, 48));
            row.addView(bubble, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            text = new TextView(context);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            text.setTextColor(outgoing ? Color.WHITE : Color.BLACK);
            // Leaves room on the other side so long messages still read as incoming or outgoing.
            text.setMaxWidth(context.getResources().getDisplayMetrics().widthPixels * 3 / 4);
            bubble.addView(text);

            time = new TextView(context);
            time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            time.setTextColor(outgoing ? Color.argb(0xB3, 0xFF, 0xFF, 0xFF) : Color.GRAY);
            time.setGravity(Gravity.END);
            bubble.addView(time, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        void bind(IMessage message, ImageLoader imageLoader) {
            text.setText(message.getText());
            time.setText(DateFormatter.format(message.getCreatedAt(), DateFormatter.Template.TIME));
            if (avatar != null) {
                String url = message.getUser() != null ? message.getUser().getAvatar() : null;
                boolean show = imageLoader != null && url != null && !url.isEmpty();
                avatar.setVisibility(show ? View.VISIBLE : View.GONE);
                if (show) imageLoader.loadImage(avatar, url, null);
            }
        }

        private static int dp(Context context, int value) {
            return Math.round(value * context.getResources().getDisplayMetrics().density);
        }
    }
}
