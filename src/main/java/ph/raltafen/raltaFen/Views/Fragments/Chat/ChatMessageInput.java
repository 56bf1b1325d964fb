/*
 * Provides a message composer view with a text field, a send button and a single file attachment
 * held in a ListChatRecyclerFileFragment. Text changes drive typing status for TypingListener. The
 * first non-empty change reports a start, and a 5000 ms timer, restarted on each change, reports
 * the stop. The same timer also fires early on focus loss or after a send. Send calls
 * InputListener, and the text and attachment are cleared only when it returns true.
 * enabledSendButton recomputes the enabled and tinted state of the controls after every text or
 * file change.
 */
package ph.raltafen.raltaFen.Views.Fragments.Chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import ph.raltafen.raltaFen.Activities.Form.FormCameraActivity;
import ph.raltafen.raltaFen.Activities.Form.FormFileActivity;
import ph.raltafen.raltaFen.Models.AndroidFile;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.Display.DisplayBase;
import ph.raltafen.raltaFen.Views.Recycler.RecyclerViewHolder;

public class ChatMessageInput extends DisplayBase implements TextWatcher, View.OnFocusChangeListener {

    /**
     * This is the idle time in milliseconds after the last non-empty text change before typing is
     * reported as stopped.
     */
    private final int delayTypingStatusMillis = 5000;
    private TypingListener typingListener;
    private boolean isTyping;
    private boolean lastFocus;
    protected EditText txtMessage;
    protected Button btnSend;
    protected Button btnAttachment;
    protected ListChatRecyclerFileFragment listChatRecyclerFileFragment;
    protected CharSequence input;
    private InputListener inputListener;
    private Runnable typingTimerRunnable;

    public ChatMessageInput(Context context) {
        super(context);
    }

    public ChatMessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void inflateLayout() {
        inflater.inflate(R.layout.chat_message_input, this, true);
    }

    @Override
    public void initialize() {
        this.key = "file";
        // The hosting context must be an AppCompatActivity whose layout holds the files fragment.
        // The fragment is looked up before setText runs, because enabledSendButton reads files
        // through it.
        listChatRecyclerFileFragment = (ListChatRecyclerFileFragment) ((AppCompatActivity) this.getContext()).getSupportFragmentManager().findFragmentById(R.id.files);
        // The runnable reports a stop only while isTyping is set, so running it twice or without
        // typing sends no extra onStopTyping.
        typingTimerRunnable = new Runnable() {
            @Override
            public void run() {
                if (isTyping) {
                    isTyping = false;
                    if (typingListener != null)
                        typingListener.onStopTyping();
                }
            }
        };
        txtMessage = findViewById(R.id.txtMessage);
        btnAttachment = findViewById(R.id.btnAttachment);
        btnSend = findViewById(R.id.btnSend);

        txtMessage.addTextChangedListener(this);
        // The watcher is registered first so that this setText passes through onTextChanged. That
        // sets input to an empty value and runs enabledSendButton once with the initial state.
        txtMessage.setText("");
        txtMessage.setOnFocusChangeListener(this);
        listChatRecyclerFileFragment.setOnRemoveClickListener(new RecyclerViewHolder.OnModelViewClickListener<AndroidFile>() {
            @Override
            public void onModelViewClick(View modelView, AndroidFile file, int pos) {
                enabledSendButton();
            }
        });
        btnAttachment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UIManager.showBottomSheetDialog(new String[]{"Take a Photo", "Files"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HashMap<String, Serializable> data = new HashMap<>();
                        // Choice 0 opens the camera form with request code 1, and choice 1 opens
                        // the file form with request code 2. Both carry this view's key, "file".
                        if (which == 0) {
                            data.put(getString(R.string.KEY_KEY), key);
                            data.put(getString(R.string.KEY_REQUEST_CODE), 1);
                            NavigationManager.presentActivity(FormCameraActivity.class, data, 1092);
                        } else if (which == 1) {
                            data.put(getString(R.string.KEY_KEY), key);
                            data.put(getString(R.string.KEY_REQUEST_CODE), 2);
                            NavigationManager.presentActivity(FormFileActivity.class, data, 1092);
                        }
                    }
                });
            }
        });
        btnSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no listener is set, onSubmit is false and the field keeps its text.
                if (onSubmit()) {
                    txtMessage.setText("");
                    listChatRecyclerFileFragment.clear();
                    enabledSendButton();
                }
                // The pending delayed stop is cancelled and the runnable is posted to run at once.
                // Typing is then reported as stopped after every press, whether or not the submit
                // succeeded.
                removeCallbacks(typingTimerRunnable);
                post(typingTimerRunnable);
            }
        });
    }

    /**
     * The result intent must carry a URI string under KEY_VALUE, since that string is parsed
     * directly.
     */
    public void onActivityResult(Intent data) {
        String value = data.getStringExtra(getString(R.string.KEY_VALUE));
        AndroidFile androidFile = new AndroidFile(Uri.parse(value));
        // The id is the current file count minus one, so a first attachment gets "-1".
        androidFile.id = "" + (getFiles().size() - 1);
        androidFile.path = androidFile.getPath(getContext());
        // A file is added only when its path resolves and nothing is attached yet, so at most one
        // file is held. enabledSendButton still runs afterwards either way.
        if (androidFile.path != null && getFiles().size() == 0)
            listChatRecyclerFileFragment.addItem(androidFile);
        enabledSendButton();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // input keeps the latest text and is what onSubmit and getInput hand out.
        input = s;
        enabledSendButton();
        if (s.length() > 0) {
            if (!isTyping) {
                isTyping = true;
                if (typingListener != null)
                    typingListener.onStartTyping();
            }
            // Only non-empty text restarts the timer, so clearing the field leaves any pending
            // stop to fire on schedule.
            removeCallbacks(typingTimerRunnable);
            postDelayed(typingTimerRunnable, delayTypingStatusMillis);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Typing is reported as stopped right away only when focus actually goes from held to
        // lost.
        if (lastFocus && !hasFocus) {
            removeCallbacks(typingTimerRunnable);
            typingTimerRunnable.run();
        }
        lastFocus = hasFocus;
    }

    private void enabledSendButton() {
        boolean hasData = false;
        // Send is enabled when there is text or a file. An attached file locks the text field and
        // the attachment button, so a message carries either text or one file.
        boolean hasFile = getFiles().size() > 0;
        if (txtMessage.length() > 0 || hasFile) {
            hasData = true;
        }
        btnSend.setEnabled(hasData);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 gives a grayscale filter, which shows the disabled send button as gray.
        // Clearing the filter restores its colours.
        matrix.setSaturation(0);
        if (hasData) {
            btnSend.getBackground().setColorFilter(null);
        } else {
            btnSend.getBackground().setColorFilter(new ColorMatrixColorFilter(matrix));
        }
        txtMessage.setEnabled(!hasFile);
        btnAttachment.setEnabled(!hasFile);
        btnAttachment.setTextColor(getContext().getResources().getColor(hasFile ? R.color.colorGrayDark : R.color.colorPrimary));
    }

    public List<AndroidFile> getFiles() {
        return listChatRecyclerFileFragment.getItems();
    }

    public String getInput() {
        // input is set by the first text change, which the setText in initialize triggers.
        return input.toString();
    }

    private boolean onSubmit() {
        return inputListener != null && inputListener.onSubmit(input);
    }

    public void setInputListener(InputListener listener) {
        this.inputListener = listener;
    }

    public void setTypingListener(TypingListener typingListener) {
        this.typingListener = typingListener;
    }

    public interface InputListener {
        boolean onSubmit(CharSequence input);
    }

    public interface TypingListener {
        void onStartTyping();

        void onStopTyping();
    }
}
