/*
 * Shows a list of AndroidFile items, each drawn as its name plus either a type icon or an image
 * preview, with a remove button per row. The fragment creates a ChatFileDataAdapter, whose holders
 * are ChatFileViewHolder instances. A remove click goes from the holder's button to the listener
 * the adapter hands it on each bind. From there it reaches the fragment's listener, which drops
 * the item from the adapter by id and then notifies the outside listener set through
 * setOnRemoveClickListener. Item clicks from the adapter are forwarded to the inherited
 * onModelClickListener.
 */
package ph.raltafen.raltaFen.Views.Fragments.Chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import ph.raltafen.raltaFen.Models.AndroidFile;
import ph.raltafen.raltaFen.Models.Managers.FileManager;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Recycler.ListRecyclerFragment;
import ph.raltafen.raltaFen.Views.Recycler.RecyclerDataAdapter;
import ph.raltafen.raltaFen.Views.Recycler.RecyclerDataView;
import ph.raltafen.raltaFen.Views.Recycler.RecyclerViewHolder;

public class ListChatRecyclerFileFragment extends ListRecyclerFragment<AndroidFile, ListChatRecyclerFileFragment.ChatFileDataAdapter, RecyclerDataView>
{
    /**
     * Outside listener, called only after the row has been passed to removeItemById. While it is
     * null, removals still happen but nobody is told.
     */
    private RecyclerViewHolder.OnModelViewClickListener<AndroidFile> onRemoveClickListener;

    @Override
    public void initialize()
    {
        super.initialize();

        // The inherited onModelClickListener is read at click time, so a listener assigned after
        // initialize still receives clicks.
        mDataAdapter.setOnModelClickListener(new RecyclerViewHolder.OnModelClickListener<AndroidFile>()
        {
            @Override
            public void onModelClick(AndroidFile data, int position)
            {
                if (onModelClickListener != null)
                    onModelClickListener.onModelClick(data, position);
            }
        });

        mDataAdapter.setOnRemoveClickListener(new RecyclerViewHolder.OnModelViewClickListener<AndroidFile>()
        {
            @Override
            public void onModelViewClick(View v, AndroidFile data, int position)
            {
                // Removal goes by the item's id. The outside listener runs only after
                // removeItemById has returned.
                mDataAdapter.removeItemById(data.getId());

                if (onRemoveClickListener != null)
                    onRemoveClickListener.onModelViewClick(v, data, position);
            }
        });
    }

    @Override
    public RecyclerDataView createRecyclerView()
    {
        return new RecyclerDataView(getContext(), 0);
    }

    @Override
    protected void applyEmptyView(LayoutInflater inflater, ViewGroup container, LinearLayout layout)
    {

    }

    @Override
    public ChatFileDataAdapter createDataAdapter()
    {
        return new ChatFileDataAdapter(getContext());
    }

    public void setOnRemoveClickListener(RecyclerViewHolder.OnModelViewClickListener<AndroidFile> listener)
    {
        onRemoveClickListener = listener;
    }

    /**
     * Non-static inner class: it reads the context and strings of the enclosing fragment.
     */
    public class ChatFileViewHolder extends RecyclerViewHolder<AndroidFile>
    {
        private LinearLayout fileContainer;
        private TextView icon;
        private TextView fileName;
        private TextView btnRemove;
        private ImageView image;
        /**
         * Set by ChatFileDataAdapter on every bind. The remove button does nothing while it is
         * null.
         */
        private RecyclerViewHolder.OnModelViewClickListener<AndroidFile> onRemoveClickListener;

        public ChatFileViewHolder(View v)
        {
            super(v);
            btnRemove = v.findViewById(R.id.btnRemove);
            image = v.findViewById(R.id.image);
            icon = v.findViewById(R.id.icon);
            fileName = v.findViewById(R.id.fileName);
            fileContainer = v.findViewById(R.id.fileContainer);
        }

        @Override
        public void onBind(final AndroidFile data, final int position)
        {
            renderFile(data);

            // The click listener captures the data and position given to this bind. Holders are
            // recycled, so each bind replaces the previous listener.
            btnRemove.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (onRemoveClickListener != null)
                        onRemoveClickListener.onModelViewClick(v, data, position);
                }
            });

            // Tapping the container runs an empty handler and does nothing.
            fileContainer.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                }
            });

        }

        /**
         * The name is always updated. If the MIME type is null or matches no branch, the generic
         * file icon is shown and the image is hidden.
         */
        private void renderFile(final AndroidFile data)
        {
            // The File supplies the MIME type and extension. The displayed name and the image
            // preview come from data.uri.
            File file = data.getFile(itemView.getContext());
            String fileText = FileManager.getFileName(ListChatRecyclerFileFragment.this.getContext(), data.uri);
            fileName.setText(fileText);

            String mimeType = FileManager.getMimeType(file);
            // The views are reset to the generic icon with the image hidden before branching,
            // because a recycled holder may still show the previous item's preview.
            icon.setText(ListChatRecyclerFileFragment.this.getContext().getString(R.string.FA_FILE_O));
            icon.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);
            if (mimeType == null)
                return;

            // Branches test substrings in this order, and the first match wins. For example,
            // "image/png" skips the application and audio branches and shows the URI as a preview.
            // Any type containing "application" has its icon chosen by file extension instead.
            if (mimeType.contains("application"))
            {
                String iconText = getIcon(FileManager.getExtension(file.getPath()));
                icon.setText(iconText);
                icon.setVisibility(View.VISIBLE);
                image.setVisibility(View.GONE);
            }
            else if (mimeType.contains("audio"))
            {
                icon.setText(ListChatRecyclerFileFragment.this.getContext().getString(R.string.FA_FILE_AUDIO_O));
                icon.setVisibility(View.VISIBLE);
                image.setVisibility(View.GONE);
            }
            else if (mimeType.contains("image"))
            {
                image.setImageURI(data.uri);
                image.setVisibility(View.VISIBLE);
                icon.setVisibility(View.GONE);
            }
            else if (mimeType.contains("text"))
            {
                icon.setText(ListChatRecyclerFileFragment.this.getContext().getString(R.string.FA_FILE_O));
                icon.setVisibility(View.VISIBLE);
                image.setVisibility(View.GONE);
            }

            else if (mimeType.contains("video"))
            {
                // Video previews are a bitmap thumbnail built from the file path rather than from
                // the URI.
                Bitmap bitmap = FileManager.getThumbnailImage(data.getPath(ListChatRecyclerFileFragment.this.getContext()));
                image.setImageBitmap(bitmap);
                image.setVisibility(View.VISIBLE);
                icon.setVisibility(View.GONE);
            }
        }

        /**
         * Maps an extension to a font-icon string, defaulting to the generic file icon. Case
         * labels carry a leading dot and are case-sensitive, so ".pdf" gets the PDF icon while
         * ".PDF" or "pdf" falls back to the default. A null extension makes the String switch
         * throw NullPointerException.
         */
        private String getIcon(String extension)
        {
            String iconText = getString(R.string.FA_FILE_O);

            switch (extension)
            {
                case ".doc":
                case ".docx":
                    iconText = getString(R.string.FA_FILE_WORD_O);
                    break;
                case ".pdf":
                    iconText = getString(R.string.FA_FILE_PDF_O);
                    break;
                case ".xls":
                case ".xlsx":
                    iconText = getString(R.string.FA_FILE_EXCEL_O);
                    break;
                case ".ppt":
                case ".pptx":
                    iconText = getString(R.string.FA_FILE_POWERPOINT_O);
                    break;
                case ".mp3":
                    iconText = getString(R.string.FA_FILE_SOUND_O);
                    break;
                case ".ogg":
                    iconText = getString(R.string.FA_FILE_AUDIO_O);
                    break;
                case ".mp4":
                case ".mkv":
                    iconText = getString(R.string.FA_FILE_MOVIE_O);
                    break;
                case ".txt":
                    iconText = getString(R.string.FA_FILE_TEXT_O);
                    break;
            }

            return iconText;
        }

        public void setOnRemoveClickListener(RecyclerViewHolder.OnModelViewClickListener<AndroidFile> listener)
        {
            onRemoveClickListener = listener;
        }
    }

    public class ChatFileDataAdapter extends RecyclerDataAdapter<AndroidFile, ChatFileViewHolder>
    {
        private RecyclerViewHolder.OnModelViewClickListener<AndroidFile> onRemoveClickListener;

        public ChatFileDataAdapter(Context context)
        {
            super(context);
        }

        @Override
        public ChatFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Inflated against the parent but not attached, as RecyclerView expects. The holder
            // looks up its child views once, in its constructor.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_file_item, parent, false);
            return new ChatFileViewHolder(view);
        }


        @Override
        public void onBindViewHolder(final ChatFileViewHolder holder, final int position)
        {
            super.onBindViewHolder(holder, position);
            // Each bound row gets wrap-content width and match-parent height as LinearLayout
            // params, replacing the params of the inflated item.
            holder.itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            // Handing the listener over on every bind keeps recycled holders pointing at the
            // adapter's current listener.
            holder.setOnRemoveClickListener(onRemoveClickListener);
        }

        public void setOnRemoveClickListener(RecyclerViewHolder.OnModelViewClickListener<AndroidFile> listener)
        {
            onRemoveClickListener = listener;
        }
    }
}
