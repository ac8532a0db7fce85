/*
 * Hosts the notes list and the add/edit note screen for one child, swapping them in a single
 * container from one toolbar action. The action's title doubles as state: "DONE" saves a new note,
 * "UPDATE" saves an edit at NoteFragment.position, and any other title opens the editor. The child
 * comes from the "child" intent extra and is stored in HomeFragment's static field. That same
 * field supplies the child in the NOTE_ADDED broadcast sent after a successful save. Camera and
 * gallery results are routed to the editor fragment's image preview.
 */
package com.lanrarel.mychild;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.localytics.android.Localytics;
import com.lanrarel.mychild.fragments.AddNoteFragment;
import com.lanrarel.mychild.fragments.HomeFragment;
import com.lanrarel.mychild.fragments.NoteFragment;
import com.lanrarel.mychild.model.Child;
import com.lanrarel.mychild.utils.Gdata;

import java.util.HashMap;
import java.util.Map;

public class NoteActivity extends AppCompatActivity {

    private NoteFragment noteFragment;
    /**
     * The editor fragment is static, so other classes can reach it; each onCreate replaces it.
     */
    public static AddNoteFragment addNoteFragment;
    private Toolbar toolbar;
    /**
     * Holds the add-note menu item, assigned when the menu is created and again on each press.
     */
    public static MenuItem actionMenuItem = null;

    public static AddNoteFragment getAddNoteFragment() {
        return addNoteFragment;
    }

    public static void setAddNoteFragment(AddNoteFragment addNoteFragment) {
        NoteActivity.addNoteFragment = addNoteFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog);
        HomeFragment.setChild((Child) getIntent().getSerializableExtra("child"));
        // Fragments restored by the FragmentManager are looked up by tag and reused, so after
        // recreation these fields point at the fragments actually attached rather than fresh
        // copies.
        Fragment shown = getSupportFragmentManager().findFragmentByTag("notelist");
        noteFragment = shown != null ? (NoteFragment) shown : new NoteFragment();
        shown = getSupportFragmentManager().findFragmentByTag("Add Note");
        addNoteFragment = shown != null ? (AddNoteFragment) shown : new AddNoteFragment();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setTypeface(MainActivity.fonts.aveirRegular());
        mTitle.setText("Notes");

        // The list is added only on first creation; after recreation the FragmentManager restores
        // whichever fragment was showing.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.root_layout, noteFragment, "notelist")
                    .commit();
        }

        Map<String, String> attributes = new HashMap<>();
        attributes.put("NoteActivity", "Launched");
        Localytics.tagEvent("NoteActivity", attributes);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_note, menu);
        actionMenuItem = menu.findItem(R.id.add_note);
        SpannableString s = new SpannableString(actionMenuItem.getTitle());
        // The span colors the whole title, from 0 to its length, with the accent color.
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 0, s.length(), 0);
        actionMenuItem.setTitle(s);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret = true;

        // Home finishes the activity; add_note drives the list/editor cycle; every other item is
        // passed to the superclass and its result returned.
        switch (item.getItemId()){
            case android.R.id.home:{
                finish();
                break;
            }
            case R.id.add_note:{
                actionMenuItem = item;
                // The title string is the only record of which mode the editor is in, so each
                // branch below resets it after switching fragments.
                if (item.getTitle().equals("DONE")) {
                    // On a successful save, the list is refreshed, shown again, and the title goes
                    // back to "ADD NOTE". On failure, the editor stays open with a toast.
                    if (addNoteFragment.addNote()) {
                        noteFragment.setView();

                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.root_layout, noteFragment, "notelist")
                                .commit();
                        item.setTitle("ADD NOTE");
                        // setPackage limits the NOTE_ADDED broadcast to receivers in this app; it
                        // carries the current child.
                        sendBroadcast(new Intent("NOTE_ADDED").putExtra("child", HomeFragment.getChild()).setPackage(getPackageName()));
                    } else {
                        Toast.makeText(this, "Failed, Please try again.", Toast.LENGTH_SHORT).show();

                    }
                } else if (item.getTitle().equals("UPDATE")){
                    // The edit is saved at the list position NoteFragment.position; unlike the add
                    // branch, a failed update shows no message and leaves the editor open.
                    if (addNoteFragment.updateNote(NoteFragment.position)) {
                        noteFragment.setView();

                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.root_layout, noteFragment, "notelist")
                                .commit();
                        item.setTitle("ADD NOTE");
                        sendBroadcast(new Intent("NOTE_ADDED").putExtra("child", HomeFragment.getChild()).setPackage(getPackageName()));
                    }
                } else {
                    // NoteFragment's current note is cleared before the editor is shown, and the
                    // title then becomes "DONE" so the next press saves.
                    NoteFragment.setNote(null);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.root_layout, addNoteFragment, "Add Note")
                            .commit();
                    item.setTitle("DONE");
                }
                break;
            }
            default:{
                ret = super.onOptionsItemSelected(item);
                break;
            }
        }
        return ret;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Gdata.CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // A camera capture is previewed with a null URI, since no data Uri is read from
                // the camera result.
                addNoteFragment.previewCapturedImage(null);
            }
        } else if (requestCode == Gdata.REQUEST_CODE_GALLERY) {

            try {
                // A gallery pick is previewed only when data is non-null and the result is OK; any
                // exception is printed and swallowed.
                if (data != null) {
                    if (resultCode == RESULT_OK) {
                        if (data != null) {
                            Uri selectedImage = data.getData();
                            addNoteFragment.previewCapturedImage(selectedImage);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Localytics.tagScreen("Note Screen");
    }
}
