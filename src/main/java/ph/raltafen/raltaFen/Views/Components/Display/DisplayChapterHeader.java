/*
 * Shows a chapter's header (name, region, address, phone, mobile, member count and website) and
 * wires each row to an action: the map, a phone call, the members list, the browser or a contact
 * form. initialize inflates the layout and attaches the listeners once; setChapter later stores
 * the Chapter and fills the rows. Every listener reads the chapter field at click time, so it acts
 * on the latest setChapter value and needs setChapter to have run. A chapter whose id is "0" turns
 * its phone row into a contact-us link and hides its mobile and member rows.
 */
package ph.raltafen.raltaFen.Views.Components.Display;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.HashMap;

import ph.raltafen.raltaFen.Models.Chapter;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.ShareManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.R;

public class DisplayChapterHeader extends DisplayBase {
    protected TextView chapterName, chapterRegion, chapterAddress, chapterPhone, chapterMobile, chapterMembers, chapterWebsite;
    protected Chapter chapter;

    public DisplayChapterHeader(Context context) {
        super(context);
    }

    public DisplayChapterHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize() {

        // Inflation happens here because this class leaves inflateLayout as the DisplayBase no-op.
        inflater.inflate(R.layout.display_chapter_header, this, true);

        chapterName = (TextView) findViewById(R.id.chapterName);
        chapterRegion = (TextView) findViewById(R.id.chapterRegion);
        chapterAddress = (TextView) findViewById(R.id.chapterAddress);
        chapterPhone = (TextView) findViewById(R.id.chapterPhone);
        chapterMobile = (TextView) findViewById(R.id.chapterMobile);
        chapterMembers = (TextView) findViewById(R.id.chapterMembers);
        chapterWebsite = (TextView) findViewById(R.id.chapterWebsite);

        chapterAddress.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // A chapter without an address makes the click do nothing.
                if(chapter.address == null) return;

                HashMap<String, Serializable> params = new HashMap<>();

                params.put(getContext().getString(R.string.KEY_ADDRESS), DisplayChapterHeader.this.chapter.address);
                params.put(getContext().getString(R.string.KEY_TITLE), getContext().getString(R.string.TITLE_ADDRESS));
                // The website goes along under the literal key "url".
                params.put("url", DisplayChapterHeader.this.chapter.website);

                NavigationManager.navigateFragment(v, R.id.mapFragment, params);
            }
        });

        ((LinearLayout) chapterWebsite.getParent()).setOnClickListener((v) -> {
            // The listener sits on the website text's parent layout, so a tap anywhere in that row
            // opens the chapter website using the activity held by NavigationManager.
            ShareManager.openBrowser(NavigationManager.getInstance().getActivity(), chapter.website);
        });
        chapterPhone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // For the "0" chapter the row shows the contact-us label, so a tap opens the
                // contact form with the whole chapter; for other chapters a tap dials the phone
                // field.
                if(chapter.id.equals("0")) {
                    HashMap<String, Serializable> params = new HashMap<>();

                    params.put(getString(R.string.KEY_CHAPTER), chapter);

                    NavigationManager.navigateFragment(v, R.id.contactUsFragment, params);
                } else {
                    // The cast requires this view's context to be an Activity, and the same holds
                    // for the mobile row.
                    ShareManager.makePhoneCall((Activity) getContext(), DisplayChapterHeader.this.chapter.phone);
                }
            }
        });
        chapterMobile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareManager.makePhoneCall((Activity) getContext(), DisplayChapterHeader.this.chapter.mobile);
            }
        });

        chapterMembers.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // args carries the screen title, a nested params map holding the chapter id under
                // KEY_CHAPTER_ID, and chapter-linkable set to false.
                HashMap<String, Serializable> args = new HashMap<>();

                HashMap<String, String> params = new HashMap<>();

                params.put(getString(R.string.KEY_CHAPTER_ID), chapter.id);

                args.put(getContext().getString(R.string.KEY_TITLE), DisplayChapterHeader.this.chapter.name);
                args.put("params", params);
                args.put("chapter-linkable", false);
                NavigationManager.navigateFragment(v, R.id.membersFragment, args);
            }
        });
    }

    public void setChapter(Chapter chapter) {

        // A null chapter is replaced by an empty Chapter, so the field is non-null after this
        // call.
        if(chapter == null) chapter = new Chapter();

        this.chapter = chapter;

        setName(chapter.name);
        setRegion(chapter.region);
        setAddress(chapter.address);
        setWebsite(chapter.website);

        // The contact-us label is set straight through setText, so the phone row's parent keeps
        // whatever visibility it last had.
        if(chapter.id.equals("0")) {
            chapterPhone.setText(getContext().getString(R.string.TITLE_CONTACT_US));

            setMobile(null);
            setMembers(null);
        } else {
            setPhone(chapter.phone);
            setMobile(chapter.mobile);
            setMembers(chapter.members);
        }
    }

    public void setName(String name) {
        chapterName.setText(name);
        UIManager.setViewVisibility(chapterName, name);
    }
    public void setRegion(String region) {
        chapterRegion.setText(region);
        // Unlike setName, this setter does the emptiness check itself and passes a boolean.
        UIManager.setViewVisibility(chapterRegion, region != null && !region.isEmpty());
    }
    public void setAddress(String address) {
        // The address, phone, mobile, members and website setters change the visibility of the
        // text's parent rather than the text itself; a null or empty value hides that whole
        // parent.
        chapterAddress.setText(address);
        ((View) chapterAddress.getParent()).setVisibility(address == null || address.isEmpty()? View.GONE: View.VISIBLE);
    }
    public void setPhone(String phone) {
        chapterPhone.setText(phone);
        ((View) chapterPhone.getParent()).setVisibility(phone == null || phone.isEmpty()? View.GONE: View.VISIBLE);
    }
    public void setMobile(String mobile) {
        chapterMobile.setText(mobile);
        ((View) chapterMobile.getParent()).setVisibility(mobile == null || mobile.isEmpty()? View.GONE: View.VISIBLE);
    }
    public void setMembers(String members) {
        // A non-null count gets a suffix, so "12" shows as "12 members"; null or empty hides the
        // row.
        chapterMembers.setText(members == null? null: members+" members");
        ((View) chapterMembers.getParent()).setVisibility(members == null || members.isEmpty()? View.GONE: View.VISIBLE);
    }
    public void setWebsite(String website) {
        chapterWebsite.setText(website);
        ((View) chapterWebsite.getParent()).setVisibility(website == null || website.isEmpty()? View.GONE: View.VISIBLE);
    }
}
