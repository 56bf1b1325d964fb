/*
 * Shows one speaker's details: initialize reads a JSON string from the fragment arguments under
 * the speaker key, parses it into a Speaker, and copies its photo, name, position and about text
 * into the avatar and description views of event_speaker_fragment.
 */
package ph.raltafen.raltaFen.Fragments.Event;

import android.widget.TextView;

import com.pelvalin.core.Fragments.BasePageFragment;

import ph.raltafen.raltaFen.Models.Speaker;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.Display.DisplayAvatar;

public class EventSpeakerFragment extends BasePageFragment {
    Speaker speaker = null;

    @Override
    public void initialize() {
        super.initialize();
        speaker = Speaker.initWithJson(getArguments().getString(getString(R.string.KEY_SPEAKER)));
        DisplayAvatar vSpeaker = rootView.findViewById(R.id.speaker);
        TextView vDescription = rootView.findViewById(R.id.description);
        // Init View
        if (null != speaker) {
            vSpeaker.setPhoto(speaker.photo);
            vSpeaker.setName(speaker.name);
            vSpeaker.setPosition(speaker.position);
            vDescription.setText(speaker.about);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.event_speaker_fragment;
    }
}
