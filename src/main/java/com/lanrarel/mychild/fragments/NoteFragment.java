/*
 * Lists the saved notes of the child currently held by HomeFragment, or shows a "no notes" text
 * when there are none. Tapping a note stores the note and its index in static fields. It then
 * renames NoteActivity's action menu item to "UPDATE" and swaps NoteActivity's add-note fragment
 * into root_layout. The selection is left available there through getNote and position.
 */
package com.lanrarel.mychild.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrarel.mychild.MainActivity;
import com.lanrarel.mychild.NoteActivity;
import com.lanrarel.mychild.R;
import com.lanrarel.mychild.adapters.NoteListAdapter;
import com.lanrarel.mychild.model.Note;
import com.lanrarel.mychild.utils.FontLoader;
import com.lanrarel.mychild.utils.ItemClickSupport;

import java.util.ArrayList;

public class NoteFragment extends Fragment {

    private String TAG = "NOTE FRAGMENT";
    private View view;
    private RecyclerView noteListContainer;
    private ArrayList<Note> noteList;
    /**
     * Static, so the selection outlives this fragment being replaced. It is null until a note is
     * tapped.
     */
    public static Note note = null;
    private TextView noNote;
    /**
     * -1 until a note is tapped; after that it holds the index in noteList.
     */
    public static int position = -1;

    public NoteFragment() {
    }

    public static Note getNote() {
        return note;
    }

    public static void setNote(Note note) {
        NoteFragment.note = note;
    }

    public static NoteFragment newInstance() {
        NoteFragment fragment = new NoteFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_notes, container, false);
        noteListContainer = (RecyclerView) view.findViewById(R.id.notes_container);
        noNote = (TextView) view.findViewById(R.id.no_note);
        FontLoader fonts = MainActivity.fonts;
        // Only the placeholder text gets the custom typeface here.
        noNote.setTypeface(FontLoader.aveirRegular());
        setView();
        return view;
    }


    public void setView() {
        // NoteActivity sets HomeFragment's child to the "child" it was started with.
        noteList = HomeFragment.getChild().getSavedNoteLIst();
        // With an empty list only the placeholder is shown, and no adapter or click listener is
        // attached.
        if (noteList.size() > 0) {

            noNote.setVisibility(View.GONE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            layoutManager.scrollToPosition(0);
            NoteListAdapter adapter = new NoteListAdapter(noteList, getActivity());
            noteListContainer.setAdapter(adapter);
            noteListContainer.setLayoutManager(layoutManager);
            ItemClickSupport.addTo(noteListContainer).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    // The index and note are stored before the swap so they are set when the
                    // add-note fragment replaces this one.
                    NoteFragment.position = position;
                    NoteFragment.setNote(noteList.get(position));
                    // NoteActivity's static menu item must already exist when a note is tapped.
                    NoteActivity.actionMenuItem.setTitle("UPDATE");
                    // Replaces this fragment with NoteActivity's shared add-note fragment. It is
                    // not added to the back stack.
                    getFragmentManager().beginTransaction().replace(R.id.root_layout, NoteActivity.addNoteFragment, "Add Note").commit();
                }
            });
        } else {
            noNote.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }
}
