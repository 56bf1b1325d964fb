/*
 * Shows a speaker's photo, name, position and description, parsed from JSON in the intent extras,
 * under a titled toolbar with a back button.
 */
package ph.raltafen.raltaFen.Activities.Event;

import android.widget.TextView;

import ph.raltafen.raltaFen.Activities.Base.BaseActivity;
import ph.raltafen.raltaFen.Models.Speaker;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.Display.DisplayAvatar;

public class EventSpeakerActivity extends BaseActivity{
    Speaker speaker = null;
    @Override
    protected void initialize() {
        super.initialize();
        speaker = Speaker.initWithJson(getIntent().getExtras().getString(this.getString(R.string.KEY_SPEAKER)));
    }

    @Override
    protected void initializeUI() {
        super.initializeUI();
        appToolbar.setTitle(getString(R.string.TITLE_SPEAKER));
        appToolbar.applyBackButton();
        DisplayAvatar speakerPhoto = (DisplayAvatar) this.findViewById(R.id.speaker);
        TextView description = (TextView) this.findViewById(R.id.description);

        // When parsing gives null, the avatar and the description keep whatever the layout
        // defines.
        if(speaker != null) {
            speakerPhoto.setPhoto(speaker.photo);
            speakerPhoto.setName(speaker.name);
            speakerPhoto.setPosition(speaker.position);
            description.setText(speaker.about);
        }

    }

    @Override
    protected int getLayoutId(){
        return R.layout.event_speaker_fragment;
    }
}
