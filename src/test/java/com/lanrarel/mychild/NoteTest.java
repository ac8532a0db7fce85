/*
 * Robolectric tests of the notes flow for a parent signed in with one child: adding a note from
 * the home card, listing notes, editing them, and the separate add-note screen. Each test builds
 * an account through AppTest helpers, signs in, acts on views by id or by text, and then checks
 * both the shown texts and the user object cached under "user" through CachingObj. The private
 * helpers share one sign-in-with-a-note sequence, find the home notes card through a view inside
 * it, and read the first child's saved notes from the cache, so the checks see what the app
 * persisted as well as what it shows.
 */
package com.lanrarel.mychild;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanrarel.mychild.homescreen.UpdatedMainActivity;
import com.lanrarel.mychild.model.CachingObj;
import com.lanrarel.mychild.model.Note;
import com.lanrarel.mychild.model.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NoteTest extends AppTest {

    /** Signs in with one child and adds a note from the home notes card. */
    private void signInWithNote() throws Exception {
        // "Mia:7" gives the account a single child, and savedNotes and the flows below always use
        // child index 0, so adding a second child here changes which notes are checked.
        account("ann@mail.example", "secret1", "Mia:7");
        signIn("ann@mail.example", "secret1");
        // add_note is clicked before and after typing; the later checks find "Fever" saved, so it
        // is the second click that submits the note.
        click("add_note");
        type("title", "Fever");
        type("desc", "38.5 at night");
        click("add_note");
    }

    /** A view of the home screen's notes card. */
    private TextView card(int id) {
        // The card's views are looked up under the parent of info_no_note, so ids such as
        // first_title resolve inside the notes card and not elsewhere in the window.
        return (TextView) ((View) view("info_no_note").getParent()).findViewById(id);
    }

    private void openNotes() {
        card(R.id.view_all).performClick();
        // Waiting here lets callers read NoteActivity's views straight after the call.
        waitForScreen(NoteActivity.class);
    }

    private List<Note> savedNotes() {
        // The cache is read again on every call, so each check sees writes made since the last
        // one.
        return ((User) CachingObj.readObject(screen, "user")).getChildren().get(0).getSavedNoteLIst();
    }

    @Test
    public void notesScreenListsTheNotesOfTheChildHandedOn() throws Exception {
        account("ann@mail.example", "secret1", "Mia:7");
        signIn("ann@mail.example", "secret1");
        // With no notes yet, view_all only shows a toast and home stays the current screen, which
        // is what follow() confirms.
        card(R.id.view_all).performClick();
        idle();
        assertEquals("No saved notes", ShadowToast.getTextOfLatestToast());
        assertTrue(follow() instanceof UpdatedMainActivity);
        click("add_note");
        type("title", "Fever");
        type("desc", "38.5 at night");
        click("add_note");
        openNotes();
        assertEquals("Fever", text("title"));
        assertEquals("38.5 at night", text("description"));
        assertFalse(view("no_note").isShown());
        back();
        // Each ImageButton in the toolbar is clicked so that the drawer's nav_view rows can be
        // tapped next, giving a second route to the notes screen.
        ViewGroup toolbar = (ViewGroup) view("toolbar");
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        tap(view("nav_view"), "Notes");
        waitForScreen(NoteActivity.class);
        assertEquals("Fever", text("title"));
    }

    @Test
    public void addNoteNeedsTitleAndTextThenShowsOnTheListAndHomeCard() throws Exception {
        signInWithNote();
        openNotes();
        clickText("ADD NOTE");
        // Each pair leaves one field holding only a space, and DONE must reject both; resetting
        // the toasts makes showedToast see only this attempt, which ends with the "Failed" toast.
        String[][] missing = {{"Cough", " "}, {" ", "dry"}};
        for (String[] fields : missing) {
            ShadowToast.reset();
            type("title", fields[0]);
            type("desc", fields[1]);
            clickText("DONE");
            assertTrue(ShadowToast.showedToast("Please add required fields"));
            assertEquals("Failed, Please try again.", ShadowToast.getTextOfLatestToast());
            // The title field still being shown means the form stays open after a rejection.
            assertTrue(view("title").isShown());
        }
        type("title", "Cough");
        type("desc", "dry");
        clickText("DONE");
        // There are two rows: "Fever" from signInWithNote and the new "Cough".
        assertEquals(2, ((ViewGroup) view("notes_container")).getChildCount());
        assertEquals("Cough", savedNotes().get(1).getHeading());
        sentToTheAppOnly("NOTE_ADDED");
        back();
        // The home card lists the newest note first, the reverse of the saved list, where "Cough"
        // sits at index 1.
        assertEquals("Cough", card(R.id.first_title).getText().toString());
        assertEquals("Fever", card(R.id.second_title).getText().toString());
    }

    @Test
    public void editReplacesTheNoteInPlace() throws Exception {
        signInWithNote();
        openNotes();
        clickText("Fever");
        assertEquals("Fever", text("title"));
        // With the description emptied, UPDATE is refused with the required-fields toast.
        type("desc", "");
        clickText("UPDATE");
        assertEquals("Please add required fields", ShadowToast.getTextOfLatestToast());
        type("desc", "39 in the morning");
        clickText("UPDATE");
        assertEquals("39 in the morning", text("description"));
        // An update replaces the note: the count stays 1 and index 0 holds the new text.
        assertEquals(1, savedNotes().size());
        assertEquals("39 in the morning", savedNotes().get(0).getDesc());
        clickText("ADD NOTE");
        // ADD NOTE after an edit opens with an empty title, so the edited note's values do not
        // carry over.
        assertEquals("", text("title"));
        back();
        assertEquals("39 in the morning", card(R.id.first_description).getText().toString());
    }

    @Test
    public void editKeepsTheNotesPhoto() throws Exception {
        signInWithNote();
        // The note is given a photo directly in the cache, and launch() restarts the app so that
        // it reads the changed user.
        User user = (User) CachingObj.readObject(screen, "user");
        Note saved = user.getChildren().get(0).getSavedNoteLIst().get(0);
        saved.setImageType(2);
        saved.setImgUrl("content://media/external/images/media/7");
        CachingObj.writeObject(screen, "user", user);
        launch();
        openNotes();
        clickText("Fever");
        type("desc", "39 in the morning");
        clickText("UPDATE");
        assertEquals("39 in the morning", savedNotes().get(0).getDesc());
        // The image type and URL survive an edit that changes only the description.
        assertEquals(2, savedNotes().get(0).getImageType());
        assertEquals("content://media/external/images/media/7", savedNotes().get(0).getImgUrl());
    }

    @Test
    public void addNoteScreenNeedsATitleThenSavesAndTellsTheHome() throws Exception {
        account("ann@mail.example", "secret1", "Mia:7");
        signIn("ann@mail.example", "secret1");
        // AddNoteActivity is started directly, with the first child as the "child" extra, skipping
        // the notes list.
        screen.startActivity(new Intent(screen, AddNoteActivity.class)
                .putExtra("child", ((User) CachingObj.readObject(screen, "user")).getChildren().get(0)));
        waitForScreen(AddNoteActivity.class);
        click("add_note");
        // Without a title the screen answers "Enter Title" and stays open; once a title is given
        // it saves and returns home, where the card already shows the note.
        assertEquals("Enter Title", ShadowToast.getTextOfLatestToast());
        assertTrue(follow() instanceof AddNoteActivity);
        type("title", "Rash");
        click("add_note");
        assertTrue(follow() instanceof UpdatedMainActivity);
        assertEquals("Rash", savedNotes().get(0).getHeading());
        assertEquals("Rash", card(R.id.first_title).getText().toString());
        sentToTheAppOnly("NOTE_ADDED");
    }

    /** Taps the row reading this text inside the given view. */
    private void tap(View root, String text) {
        // The search is depth-first and clicks every TextView reading this text, not just the
        // first, idling after each click.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            root.performClick();
            idle();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                tap(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }
}
