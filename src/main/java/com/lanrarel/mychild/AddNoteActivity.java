/*
 * Collects a title and description for a note, appends the note to the child passed in the
 * launching intent, then writes that child back into the cached user and broadcasts it. onCreate
 * reads the child extra, wires the add button and toolbar, and tags an analytics event. The button
 * handler calls addNoteToChild only when the trimmed title is non-empty. addNoteToChild swaps the
 * edited child into the cached "user" object by id, saves it, sends a "NOTE_ADDED" broadcast
 * limited to this package, and closes the screen.
 */
package com.lanrarel.mychild;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.localytics.android.Localytics;
import com.lanrarel.mychild.model.CachingObj;
import com.lanrarel.mychild.model.Child;
import com.lanrarel.mychild.model.Logger;
import com.lanrarel.mychild.model.Note;
import com.lanrarel.mychild.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This class takes title and description of a note from user and add it
 * to the list of notes of the selected child.
 */
public class AddNoteActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private Button addNote;
    private EditText title;
    private EditText desc;
    private Child child;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_note);

        // The child comes serialized in the "child" extra; addNoteToChild edits this object and
        // then saves and broadcasts it.
        child = (Child) getIntent().getSerializableExtra("child");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        addNote = (Button) findViewById(R.id.add_note);
        title = (EditText) findViewById(R.id.title);
        desc = (EditText) findViewById(R.id.desc);

        addNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed length only decides whether to save; the untrimmed text is stored,
                // so "  a  " keeps its spaces, while "   " shows the "Enter Title" toast instead.
                if (title.getText().toString().trim().length() > 0)
                    addNoteToChild(title.getText().toString(), desc.getText().toString());
                else
                    Toast.makeText(AddNoteActivity.this, "Enter Title", Toast.LENGTH_SHORT).show();
            }
        });


        setSupportActionBar(toolbar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setTypeface(MainActivity.fonts.aveirRegular());
        mTitle.setText("Add Note ");
        mTitle.setTextColor(getResources().getColor(R.color.white));
        // getSupportActionBar returns the toolbar here only because setSupportActionBar was called
        // just before.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Localytics Event
        Map<String, String> events = new HashMap();
        events.put("AddNoteActivity", "Launched");
        Localytics.tagEvent("AddNoteActivity", events);
    }

    /**
     * Adds the note to the child, stores the updated child in the cached user
     * and broadcasts the change.
     */
    private void addNoteToChild(String title, String content) {
        try {

            ArrayList<Note> noteList = child.getSavedNoteLIst();

            Logger.log(Logger.NOTE, "&&&&& NOTE LIST SIZE BF:" + noteList.size());
            Note note = new Note();
            // The note gets the child's id rather than an id of its own, so every note of one
            // child carries the same id.
            note.setId(child.getId());
            note.setDesc(content);
            note.setHeading(title);

            noteList.add(note);

            Logger.log(Logger.NOTE, "NOTE LIST SIZE AF:" + noteList.size());

            // The toast appears before the cache is written; any exception after this point goes
            // to the catch, which only prints the stack trace.
            Toast.makeText(this, "Note Added successfully", Toast.LENGTH_SHORT).show();
            child.setSavedNoteLIst(noteList);

            // The whole user is reloaded from the cache under "user", and the edited child is
            // swapped into it by id.
            User user = (User) CachingObj.readObject(this, "user");

            for (int i = 0; i < user.getChildren().size(); i++) {
                Logger.log(Logger.NOTE, "INSIDE FOR :" + noteList.size());
                // If no cached child has this id, the cache is not written, but the broadcast
                // below is still sent.
                if (child.getId().equals(user.getChildren().get(i).getId())) {
                    Logger.log(Logger.NOTE, "INSIDE IF :" + noteList.size());
                    user.getChildren().set(i, child);

                    CachingObj.writeObject(this, "user", user);
                    break;
                }
            }

            Intent intent = new Intent();
            intent.setAction("NOTE_ADDED");
            intent.putExtra("child", child);
            // Limiting the broadcast to this app's package keeps the child data inside the app.
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            // Reached only when everything above succeeded; after an exception the screen stays
            // open.
            finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Menu section
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.done:
                // The "done" item only shows a toast; saving happens only through the add button.
                Toast.makeText(this, "Note added", Toast.LENGTH_SHORT).show();
                break;

            case android.R.id.home:
                finish();
                break;

            default:
                ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The Localytics.tagScreen allows you to track the flow of screens viewed in your
        // application. This API can also be used to segment your user base by how
        // users interact with your app.
        Localytics.tagScreen("Add note Screen");
    }
}
