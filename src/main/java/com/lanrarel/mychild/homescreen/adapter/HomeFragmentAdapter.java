/*
 * Builds the home screen as a fixed list of four rows: questions, blogs, notes and doctor types,
 * in that order. getItemViewType maps each position to a row kind, onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder hands each holder to a setter that fills it
 * from the child held by the adapter. The child and user fields are shared across rows. Adding a
 * note and pressing check results change the child, re-read the user from the "user" cache entry,
 * swap in the child by id, write the user back and then send a broadcast. Each setter catches its
 * own exceptions and prints them, so a failure leaves that row partly bound instead of stopping
 * the list.
 */
package com.lanrarel.mychild.homescreen.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrarel.mychild.AnsweredQuestionActivity;
import com.lanrarel.mychild.BlogActivity;
import com.lanrarel.mychild.BlogDetailViewUpdatedActivity;
import com.lanrarel.mychild.DoctorsListActivity;
import com.lanrarel.mychild.MainActivity;
import com.lanrarel.mychild.R;
import com.lanrarel.mychild.fragments.BlogFragment;
import com.lanrarel.mychild.NoteActivity;
import com.lanrarel.mychild.homescreen.ResultsActivity;
import com.lanrarel.mychild.homescreen.utils.DividerItemDecoration;
import com.lanrarel.mychild.model.Blog;
import com.lanrarel.mychild.model.CachingObj;
import com.lanrarel.mychild.model.Child;
import com.lanrarel.mychild.model.DoctorType;
import com.lanrarel.mychild.model.Logger;
import com.lanrarel.mychild.model.Note;
import com.lanrarel.mychild.model.Question;
import com.lanrarel.mychild.model.User;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Mixes four holder classes in one list, so the holder type is the common RecyclerView.ViewHolder
 * and every holder is cast back to its own class when it is bound.
 */
public class HomeFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kind codes must be distinct, because getItemViewType returns them and the switch in
     * onCreateViewHolder picks a layout by them.
     */
    private static final int ITEM_QUESTION = 1;
    private static final int ITEM_BLOG = 2;
    private static final int ITEM_NOTE = 3;
    private static final int ITEM_DOCTOR = 4;

    /**
     * Must be an Activity for the add-note dialog, which casts it to Activity to get its inflater;
     * any other context makes that cast throw and the dialog is not shown.
     */
    private Context mContext;
    private Child child;
    /**
     * Replaced by the cached copy whenever a note is added or check results is pressed, so after
     * either action it may be a different object from the one passed in.
     */
    private User user;

    /**
     * Stores the references it is given, so notes and status changes made here through the child
     * are seen by any other holder of the same Child object.
     */
    public HomeFragmentAdapter(Context context,Child child,User user){
        this.child=child;
        mContext=context;
        this.user=user;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gives 1 (questions), 1 gives 2 (blogs), 2 gives 3 (notes), and any higher
        // position gives 4 (doctors); with the fixed count of four rows, only position 3 reaches
        // the last case.
        return position == 0 ? ITEM_QUESTION : position == 1 ? ITEM_BLOG : position == 2 ? ITEM_NOTE : ITEM_DOCTOR;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Stays null only for a view type outside the four constants, which getItemViewType never
        // returns.
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(context);

        switch (viewType) {
            case ITEM_QUESTION:
                // The false flag lets the RecyclerView attach the inflated row itself while the
                // parent's layout params still apply to it.
                View questionView = inflater.inflate(R.layout.updated_item_question_area, parent, false);
                ViewHolderQuestionsArea questionsViewHolder = new ViewHolderQuestionsArea(questionView);
                holder = questionsViewHolder;
                break;

            case ITEM_BLOG:
                View blogView = inflater.inflate(R.layout.updated_item_blogs_area, parent, false);
                ViewHolderBlogsArea blogsViewHolder = new ViewHolderBlogsArea(blogView);
                holder = blogsViewHolder;
                break;

            case ITEM_NOTE:
                View notesView = inflater.inflate(R.layout.updated_item_notes_area, parent, false);
                ViewHolderNotesArea notesViewHolder = new ViewHolderNotesArea(notesView);
                holder = notesViewHolder;
                break;

            case ITEM_DOCTOR:
                View doctorView = inflater.inflate(R.layout.updated_item_doctors_area, parent, false);
                ViewHolderDoctorsArea doctorsViewHolder = new ViewHolderDoctorsArea(doctorView);
                holder = doctorsViewHolder;
                break;

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemRowHolder, int i) {
        // The holder's class alone decides which setter runs, so each layout built in
        // onCreateViewHolder is bound by its own setter.
        if (itemRowHolder instanceof ViewHolderQuestionsArea) {
            ViewHolderQuestionsArea viewHolderQuestionsArea = (ViewHolderQuestionsArea) itemRowHolder;
            setQuestionArea(viewHolderQuestionsArea, i);

        } else if (itemRowHolder instanceof ViewHolderBlogsArea) {
            ViewHolderBlogsArea viewHolderBlogsArea = (ViewHolderBlogsArea) itemRowHolder;
            setBlogsArea(viewHolderBlogsArea, i);

        } else if (itemRowHolder instanceof ViewHolderNotesArea) {
            ViewHolderNotesArea viewHolderNotesArea = (ViewHolderNotesArea) itemRowHolder;
            setNotesArea(viewHolderNotesArea, i);

        } else if (itemRowHolder instanceof ViewHolderDoctorsArea) {
            ViewHolderDoctorsArea viewHolderDoctorsArea = (ViewHolderDoctorsArea) itemRowHolder;
            setDoctorsType(viewHolderDoctorsArea, i);
        }
    }

    /**
     * Shows up to two notes, newest first, and wires the add and view-all buttons. With three
     * notes, the first card shows index 2 and the second card index 1. With one note, the second
     * card is hidden. With none, both cards are hidden and the empty message is shown. If the note
     * list getter returns null, the size call throws and the catch leaves the row as it was.
     */
    private void setNotesArea(ViewHolderNotesArea viewHolderNotesArea, int i) {
        try {
            Logger.log(Logger.QUESTION, "child.getSavedNoteLIst() SIZE:" + child.getSavedNoteLIst().size());
            if (child.getSavedNoteLIst().size() > 0) {
                // Newest notes are at the end of the list
                Note firstNote = child.getSavedNoteLIst().get(child.getSavedNoteLIst().size() - 1);
                // Visibility is set on every pass, because a note added after an earlier empty
                // bind must bring back a card that was hidden then.
                viewHolderNotesArea.firstCard.setVisibility(View.VISIBLE);
                viewHolderNotesArea.firstNoteTitle.setText(firstNote.getHeading());
                viewHolderNotesArea.firstNoteDescription.setText(firstNote.getDesc());
                viewHolderNotesArea.firstNoteDate.setText(firstNote.getDate());
                if (child.getSavedNoteLIst().size() > 1) {
                    Note secondNote = child.getSavedNoteLIst().get(child.getSavedNoteLIst().size() - 2);
                    viewHolderNotesArea.secondCard.setVisibility(View.VISIBLE);
                    viewHolderNotesArea.secondNoteTitle.setText(secondNote.getHeading());
                    viewHolderNotesArea.secondNoteDescription.setText(secondNote.getDesc());
                    viewHolderNotesArea.secondNoteDate.setText(secondNote.getDate());
                } else {
                    viewHolderNotesArea.secondCard.setVisibility(View.GONE);

                }

                // The help text is chosen by whether any note exists, so it is set in both
                // branches.
                viewHolderNotesArea.noNoteInfo.setText("Keep a record of your child's well being");

            } else {
                viewHolderNotesArea.noNoteInfo.setText("Your notes are empty. Add a note to keep a record of your child's health");
                viewHolderNotesArea.firstCard.setVisibility(View.GONE);
                viewHolderNotesArea.secondCard.setVisibility(View.GONE);
            }
            // Listeners are set again on each bind; each new one replaces the old, so clicks are
            // not handled twice.
            viewHolderNotesArea.addNote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAddNote();
                }
            });
            viewHolderNotesArea.viewAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The size is read at click time, so a note added after this bind counts even
                    // if the row has not been rebound yet.
                    if(child.getSavedNoteLIst().size()>0){
                        Intent intent = new Intent(mContext, NoteActivity.class);
                        intent.putExtra("child", child);
                        mContext.startActivity(intent);
                    }else{
                        Toast.makeText(mContext,"No saved notes",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the add-note form in an AlertDialog. The dialog is created and shown before its views
     * are looked up. The field texts are read only when the add button is pressed, and the dialog
     * is passed on so the save step can close it.
     */
    private void showAddNote() {

        try {
            View dialogView = ((Activity)mContext).getLayoutInflater().inflate(R.layout.activity_add_note, null);
            AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(mContext);
            alertDialogBuilderUserInput.setView(dialogView);
            final AlertDialog builder = alertDialogBuilderUserInput.create();
            builder.show();
            Toolbar toolbar = dialogView.findViewById(R.id.toolbar);
            final EditText noteTitle = dialogView.findViewById(R.id.title);
            final EditText noteDesc = dialogView.findViewById(R.id.desc);
            Button addNote = dialogView.findViewById(R.id.add_note);

            TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
            // Uses the shared font held statically on MainActivity, so that holder must be set up
            // before this runs.
            mTitle.setTypeface(MainActivity.fonts.aveirRegular());
            mTitle.setText("Add Note ");
            mTitle.setTextColor(mContext.getResources().getColor(R.color.white));

            addNote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // Title and description go through unchecked, so empty strings are saved as a
                  // note.
                  addNoteToChild(noteTitle.getText().toString(),noteDesc.getText().toString(),builder);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends a note dated today to the child's list, puts the child back into the cached user by
     * id and announces the change. The list from the getter is added to and then set back on the
     * child, so the child holds the new note whatever the getter returns. The dialog is dismissed
     * last, so if any step throws, the dialog stays open and the error is only printed.
     */
    private void addNoteToChild(String title,String content,AlertDialog builder) {
        try{

            ArrayList<Note> noteList=child.getSavedNoteLIst();
            Logger.log(Logger.NOTE,"&&&&& NOTE LIST SIZE BF:"+noteList.size());
            Note note=new Note();
            // The note gets the child's id, not an id of its own, so every note of one child
            // shares the same id.
            note.setId(child.getId());
            note.setDesc(content);
            note.setHeading(title);
            // Formatted with the device's default date style and locale, so the stored text
            // changes with the phone's language settings.
            String currentDate = DateFormat.getDateInstance().format(Calendar.getInstance().getTime());
            Logger.log(Logger.NOTE,"CURRENT DATE :"+currentDate);
            note.setDate(currentDate);
            noteList.add(note);
            Logger.log(Logger.NOTE,"NOTE LIST SIZE AF:"+noteList.size());
            // The toast is shown before the cache write and the broadcast, so it appears even if a
            // later step fails.
            Toast.makeText(mContext,"Note Added successfully",Toast.LENGTH_SHORT).show();

            child.setSavedNoteLIst(noteList);
            // The child's slot in the user's list is replaced by matching on id and the user is
            // cached only on a match. If no child has that id the cache is not written, yet the
            // broadcast below still goes out. The user is read fresh, as another tab may have
            // cached changes since this adapter was built.
            user = (User) CachingObj.readObject(mContext, "user");
            for(int i=0;i<user.getChildren().size();i++){
                Logger.log(Logger.NOTE,"INSIDE FOR :"+noteList.size());
                if(child.getId().equals(user.getChildren().get(i).getId())){
                    Logger.log(Logger.NOTE,"INSIDE IF :"+noteList.size());
                    user.getChildren().set(i,child);
                    CachingObj.writeObject(mContext,"user",user);

                    break;
                }
            }
            Intent intent=new Intent();
            intent.setAction("NOTE_ADDED");
            intent.putExtra("child",child);
            // Limiting the broadcast to this package means only receivers inside the app get the
            // updated child.
            intent.setPackage(mContext.getPackageName());
            mContext.sendBroadcast(intent);
            builder.dismiss();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns three fixed entries in this order: Pediatrician, General Physician, Neurologist,
     * each with its own icon. If building an entry throws, the list built so far is returned. For
     * example, a failure at the second entry returns only Pediatrician.
     */
    private ArrayList<DoctorType> getDoctorTypes() {
        ArrayList<DoctorType> DoctorTypes = new ArrayList<>();

        // The loop index picks the entry through the switch, so the list order follows the case
        // numbers 0, 1, 2.
        for (int i = 0; i < 3; i++) {
            DoctorType d;
            switch (i) {
                case 0:
                    try {
                        d = new DoctorType();
                        d.setDoctorType("Pediatrician");
                        d.setDrawable(R.drawable.ic_pediatrician_copy);
                        DoctorTypes.add(d);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return DoctorTypes;
                    }
                    break;
                case 1:
                    try {
                        DoctorType sd = new DoctorType();
                        sd.setDoctorType("General Physician");
                        sd.setDrawable(R.drawable.ic_physcian);
                        DoctorTypes.add(sd);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return DoctorTypes;
                    }
                    break;
                case 2:
                    try {
                        DoctorType td = new DoctorType();
                        td.setDoctorType("Neurologist");
                        td.setDrawable(R.drawable.ic_neurologist);
                        DoctorTypes.add(td);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return DoctorTypes;
                    }
                    break;
            }
        }
        return DoctorTypes;
    }

    /**
     * Each bind makes a new inner adapter and layout manager; the divider decoration is added on
     * the holder's first bind only, so rebinding the same holder does not stack dividers.
     */
    private void setDoctorsType(ViewHolderDoctorsArea viewHolderDoctorsArea, int i) {
        try {
            ArrayList<DoctorType> doctorsList = getDoctorTypes();
            // The list and the explore button are set up only when at least one entry exists; with
            // an empty list, the row keeps whatever it showed before.
            if (doctorsList.size() > 0) {
                DoctorsTypeListDataAdapter itemListDataAdapter = new DoctorsTypeListDataAdapter(mContext, doctorsList);
                // Fixed size is allowed because the inner list's size does not change the row's
                // size.
                viewHolderDoctorsArea.doctorsTypeList.setHasFixedSize(true);
                viewHolderDoctorsArea.doctorsTypeList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

                if (viewHolderDoctorsArea.doctorsTypeList.getAdapter() == null) {
                    viewHolderDoctorsArea.doctorsTypeList.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));
                }

                viewHolderDoctorsArea.doctorsTypeList.setAdapter(itemListDataAdapter);

                viewHolderDoctorsArea.exploreAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The "all" extra set to true is what this button sends to
                        // DoctorsListActivity; the list itself is not passed.
                        mContext.startActivity(new Intent(mContext, DoctorsListActivity.class).putExtra("all", true));
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses one of three panels from the child's answer status. Status 0 shows the no-question
     * panel without the update button. Status 1 lists unanswered questions in a horizontal strip.
     * Status 2 shows check results. Status 3 shows the no-question panel with the update button.
     * Any other status leaves the panels as they were. When the question list is empty,
     * getAnswered alone chooses between the results panel and the no-question panel.
     */
    private void setQuestionArea(ViewHolderQuestionsArea itemRowHolder, int i) {
        try {
            ArrayList<Question> questionItems = child.getQuestionLIst();
            Logger.log(Logger.QUESTION_COMPLETE_LIST, "## questionItems.size()            :" + questionItems.size() + " ::: " + child.getId() + "  :::: " + child.getName());
            Logger.log(Logger.QUESTION_COMPLETE_LIST, "## child.getQuestionAnswerStatus() :" + child.getQuestionAnswerStatus() + " ::: " + child.getId() + "  :::: " + child.getName());
            // The view-all label is fixed on every bind, whatever the status.
            itemRowHolder.viewAll.setText("UPDATE ANSWER");
            if (questionItems.size() > 0) {
                if (child.getQuestionAnswerStatus() == 2) {
                    itemRowHolder.checkResultsLayout.setVisibility(View.VISIBLE);
                    itemRowHolder.questionsContainer.setVisibility(View.INVISIBLE);
                    itemRowHolder.noQuestionLayout.setVisibility(View.INVISIBLE);
                } else if (child.getQuestionAnswerStatus() == 1) {
                    // Only questions whose own status is 0 are shown. With five questions and two
                    // at 0, the strip holds those two.
                    ArrayList<Question> unAnsweredQuestionItems = new ArrayList<>();
                    for (Question q : questionItems) {
                        if (q.getStatus() == 0) {
                            unAnsweredQuestionItems.add(q);
                        }
                    }
                    Logger.log(Logger.QUESTION_COMPLETE_LIST, "## unAnsweredQuestionItems.size() :" + unAnsweredQuestionItems.size());
                    if (unAnsweredQuestionItems.size() > 0) {
                        itemRowHolder.checkResultsLayout.setVisibility(View.INVISIBLE);
                        itemRowHolder.noQuestionLayout.setVisibility(View.INVISIBLE);
                        itemRowHolder.questionsContainer.setVisibility(View.VISIBLE);

                        // The adapter gets the child and user, so answers given in the strip can
                        // reach the same shared objects.
                        HomeQuestionListDataAdapter itemListDataAdapter = new HomeQuestionListDataAdapter(mContext, unAnsweredQuestionItems, child, user);
                        itemRowHolder.questionsContainer.setHasFixedSize(true);
                        // A horizontal manager makes the questions scroll sideways inside the
                        // vertical home list.
                        itemRowHolder.questionsContainer.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                        itemRowHolder.questionsContainer.setAdapter(itemListDataAdapter);
                    } else {
                        // Every question has been answered, so results can be checked
                        child.setQuestionAnswerStatus(2);
                        itemRowHolder.checkResultsLayout.setVisibility(View.VISIBLE);
                        itemRowHolder.questionsContainer.setVisibility(View.INVISIBLE);
                        itemRowHolder.noQuestionLayout.setVisibility(View.INVISIBLE);
                    }
                } else if (child.getQuestionAnswerStatus() == 0) {
                    itemRowHolder.noQuestionLayout.setVisibility(View.VISIBLE);
                    itemRowHolder.questionsContainer.setVisibility(View.INVISIBLE);
                    itemRowHolder.checkResultsLayout.setVisibility(View.INVISIBLE);
                    // The update button is hidden for status 0 but shown for status 3, which is
                    // the only difference between those two panels.
                    itemRowHolder.updateAnswer.setVisibility(View.GONE);
                    Logger.log(Logger.QUESTION, "NO QUESTION TO DISPLAY");
                }else if (child.getQuestionAnswerStatus() == 3) {
                    Logger.log(Logger.QUESTION, "UPDATE ANSWER");
                    itemRowHolder.noQuestionLayout.setVisibility(View.VISIBLE);
                    itemRowHolder.questionsContainer.setVisibility(View.INVISIBLE);
                    itemRowHolder.checkResultsLayout.setVisibility(View.INVISIBLE);
                    itemRowHolder.updateAnswer.setVisibility(View.VISIBLE);

                }
            } else {
                // With no questions loaded, the answered flag alone decides whether results can be
                // checked.
                if (child.getAnswered()) {
                    itemRowHolder.checkResultsLayout.setVisibility(View.VISIBLE);
                    itemRowHolder.questionsContainer.setVisibility(View.INVISIBLE);
                    itemRowHolder.noQuestionLayout.setVisibility(View.INVISIBLE);
                } else {
                    itemRowHolder.noQuestionLayout.setVisibility(View.VISIBLE);
                    itemRowHolder.updateAnswer.setVisibility(View.GONE);
                    itemRowHolder.questionsContainer.setVisibility(View.INVISIBLE);
                    itemRowHolder.checkResultsLayout.setVisibility(View.INVISIBLE);

                }
            }

            // Reads the cached user and finds the child by id. On a match it opens
            // ResultsActivity, sets the status to 3, writes the user back and sends
            // CHECK_RESULTS_PRESSED. If no child matches, the click does nothing.
            itemRowHolder.checkResults.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    user = (User) new CachingObj().readObject(mContext, "user");
                    for (int i = 0; i < user.getChildren().size(); i++) {
                        Logger.log(Logger.QUESTION, "#### iu id:" + user.getChildren().get(i).getId() + "\ncid :" + child.getId());

                        if (child.getId().equals(user.getChildren().get(i).getId())) {

                            Intent intent = new Intent(mContext, ResultsActivity.class);
                            // The child is put on the intent before its status is set to 3.
                            intent.putExtra("child", child);
                            mContext.startActivity(intent);
                            Logger.log(Logger.QUESTION, "#### i:" + i + "\ncid :" + child.getId());
                            child.setQuestionAnswerStatus(3);
                            // Replacing the entry by index puts the changed child, status 3
                            // included, into the user that is written to the cache next.
                            user.getChildren().set(i, child);
                            CachingObj.writeObject(mContext, "user", user);
                            Intent intent2 = new Intent();
                            intent2.setAction("CHECK_RESULTS_PRESSED");
                            Logger.log(Logger.QUESTION, "#### HFA Sending brd");
                            mContext.sendBroadcast(intent2);
                            Logger.log(Logger.QUESTION, "#### HFA Sent brd");

                            // Stopping at the first match means that if two children share an id,
                            // only the first is replaced.
                            break;
                        }
                    }

                }
            });
            itemRowHolder.viewAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The answered flag is read at click time, so answering questions after this
                    // bind is taken into account.
                    if (child.getAnswered()) {
                        Intent intent = new Intent(mContext, AnsweredQuestionActivity.class);
                        intent.putExtra("child", child);
                        mContext.startActivity(intent);
                    } else {
                        Toast.makeText(mContext,"No question to update answer",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            itemRowHolder.updateAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks that questions exist at click time, not bind time, before opening the
                    // answered-question screen.
                    if(child.getQuestionLIst().size()>0){
                        Intent intent = new Intent(mContext, AnsweredQuestionActivity.class);
                        intent.putExtra("child", child);
                        mContext.startActivity(intent);
                    }else{
                        Toast.makeText(mContext,"No questions available",Toast.LENGTH_SHORT).show();
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setUser(User user,Child child,Context context) {
        for (int j = 0; j < user.getChildren().size(); j++) {
            if (child.getId().equals(user.getChildren().get(j).getId())) {
                try {
                    Logger.log(Logger.QUESTION,"### getQuestionAnswerStatus in set :"+child.getQuestionAnswerStatus());
                    user.getChildren().set(j, child);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        CachingObj.writeObject(context, "user", user);
    }

    /**
     * Fills the first two blog slots from the child's blog list. An empty list is shown as
     * loading, with the progress bar visible and the slots and view-all button left as they were.
     * With one blog only the first slot is updated. The feature image is loaded by Picasso unless
     * it is null, empty or the literal text "null", in which case the placeholder drawable is
     * used.
     */
    private void setBlogsArea(ViewHolderBlogsArea viewHolderBlogsArea, int i) {
        try {
                ArrayList<Blog> blogs=child.getBlogsLIst();
                Logger.log(Logger.BLOGS,"*************** Home Screen ID :"+child.getId()+"\nBlog SIZE IN Adapter :"+blogs.size());

                if(blogs.size()>0){
                    // The progress bar is hidden as soon as any blog exists, so it stands for "no
                    // blogs yet", not for a load still in progress.
                    viewHolderBlogsArea.progressBar.setVisibility(View.INVISIBLE);
                    Blog b=blogs.get(0);

                    viewHolderBlogsArea.firstBlogTitle.setText(blogs.get(0).getTitle());
                    try{
                        if (b.getFeature_img() != null) {
                            if (!b.getFeature_img().equals("") && !b.getFeature_img().equals("null")) {
                                Picasso.with(mContext).load(b.getFeature_img())
                                        .into(viewHolderBlogsArea.firstImage);

                            } else {
                                viewHolderBlogsArea.firstImage.setImageResource(R.drawable.blogs);
                            }
                        } else {
                            viewHolderBlogsArea.firstImage.setImageResource(R.drawable.blogs);
                        }

                    }catch(Exception e){
                        viewHolderBlogsArea.firstImage.setImageResource(R.drawable.blogs);
                        e.printStackTrace();
                    }
                    if (b.getFeature_img() != null) {
                        if (!b.getFeature_img().equals("") && !b.getFeature_img().equals("null")) {
                            Picasso.with(mContext).load(b.getFeature_img())
                                    .into(viewHolderBlogsArea.firstImage);

                        } else {
                            viewHolderBlogsArea.firstImage.setImageResource(R.drawable.blogs);
                        }
                    } else {
                        viewHolderBlogsArea.firstImage.setImageResource(R.drawable.blogs);
                    }
                    // The save control is hidden in this home preview.
                    viewHolderBlogsArea.firstSave.setVisibility(View.INVISIBLE);
                    viewHolderBlogsArea.firstBlogCategory.setText(b.getCategory());
                    viewHolderBlogsArea.firstBlogTime.setText(b.getDate());
                    viewHolderBlogsArea.firstBlog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The chosen blog is handed over through BlogFragment's static setter
                            // rather than the intent; only the "from" value of 0 travels in the
                            // intent.
                            BlogFragment.setBlogDetails(blogs.get(0));
                            Intent intent = new Intent(mContext, BlogDetailViewUpdatedActivity.class);
                            intent.putExtra("from", 0);
                            mContext.startActivity(intent);
                        }
                    });

                    // Only filled when a second blog exists; otherwise the second slot keeps its
                    // layout defaults.
                    if(blogs.size()>1){
                        viewHolderBlogsArea.secondBlogTitle.setText(blogs.get(1).getTitle());
                        try{
                            if (blogs.get(1).getFeature_img() != null) {
                                if (!blogs.get(1).getFeature_img().equals("") && !blogs.get(1).getFeature_img().equals("null")) {
                                    Picasso.with(mContext).load(blogs.get(1).getFeature_img())
                                            .into(viewHolderBlogsArea.secondImage);

                                } else {
                                    viewHolderBlogsArea.secondImage.setImageResource(R.drawable.blogs);
                                }
                            } else {
                                viewHolderBlogsArea.secondImage.setImageResource(R.drawable.blogs);
                            }

                        }catch(Exception e){
                            viewHolderBlogsArea.secondImage.setImageResource(R.drawable.blogs);
                            e.printStackTrace();
                        }
                        if (blogs.get(1).getFeature_img() != null) {
                            if (!blogs.get(1).getFeature_img().equals("") && !blogs.get(1).getFeature_img().equals("null")) {
                                Picasso.with(mContext).load(blogs.get(1).getFeature_img())
                                        .into(viewHolderBlogsArea.secondImage);

                            } else {
                                viewHolderBlogsArea.secondImage.setImageResource(R.drawable.blogs);
                            }
                        } else {
                            viewHolderBlogsArea.secondImage.setImageResource(R.drawable.blogs);
                        }
                        viewHolderBlogsArea.secondSave.setVisibility(View.INVISIBLE);
                        viewHolderBlogsArea.secondBlogCategory.setText(blogs.get(1).getCategory());
                        viewHolderBlogsArea.secondBlogTime.setText(blogs.get(1).getDate());

                        viewHolderBlogsArea.secondBlog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Logger.log(Logger.BLOGS,"SECOND BLOG");
                                BlogFragment.setBlogDetails(blogs.get(1));
                                Intent intent = new Intent(mContext, BlogDetailViewUpdatedActivity.class);
                                intent.putExtra("from", 0);
                                mContext.startActivity(intent);
                            }
                        });
                    }
                    // View-all sends the child and a bundle whose "type" is 1 to BlogActivity; it
                    // is only wired once blogs exist.
                    viewHolderBlogsArea.blogsViewAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Logger.log(Logger.BLOGS,"VIEW ALL");
                            Intent intent = new Intent(mContext, BlogActivity.class);
                            intent.putExtra("child", child);
                            Bundle b=new Bundle();
                            b.putInt("type",1);
                            intent.putExtra("blogs_bundle",b);
                            mContext.startActivity(intent);
                        }
                    });

                }else{
                    viewHolderBlogsArea.progressBar.setVisibility(View.VISIBLE);
                }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callBlogsViewAll() {
        Logger.log(Logger.BLOGS,"VIEW ALL");
        Intent intent = new Intent(mContext, BlogActivity.class);
        intent.putExtra("child", child);
        Bundle b=new Bundle();
        b.putInt("type",1);
        intent.putExtra("blogs_bundle",b);
        mContext.startActivity(intent);
    }


    /**
     * The count is fixed at four, so every section keeps its row and shows its own empty state
     * instead of being left out.
     */
    @Override
    public int getItemCount() {
        return 4;
    }


    public int getItemPosition(Object object) {
        return 0;
    }


}
