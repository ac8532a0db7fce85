/*
 * Robolectric tests of the doctor search. A signed-in parent opens the speciality list, from the
 * drawer or from a home card, picks a speciality, and the test checks the doctor rows that appear.
 * findADoctor and doctorRows are the shared steps. doctorRows polls the list until it has a stated
 * number of rows, and only then are the rows read with row. Each test then checks the row
 * contents, the Book button's web page or the empty-result toast against fixed expected values.
 */
package com.lanrarel.mychild;

import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrarel.mychild.utils.Utility;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DoctorTest extends AppTest {

    /** Signs in a Pune parent with a child and opens the drawer's "Find a doctor". */
    private void findADoctor() throws Exception {
        // The account is created with a child because LaunchTest shows that a signed-in user
        // without children lands on AddChildActivity instead of home.
        account("ann@mail.example", "secret1", "Mia:7");
        signIn("ann@mail.example", "secret1");
        drawer("Find a doctor");
        // Waits for the speciality screen to come up before any caller looks up its views.
        waitForScreen(DoctorsListActivity.class);
    }

    /** The rows of the doctor list, once the search has answered. */
    private RecyclerView doctorRows(final int count) {
        // The same container first holds the speciality rows and is then refilled with doctors as
        // the search answers. So the list is polled until it holds exactly count rows, and reading
        // it earlier could see specialities or an empty list.
        waitFor(() -> ((RecyclerView) view("doctors_list_container")).getChildCount() == count);
        return (RecyclerView) view("doctors_list_container");
    }

    /**
     * id is an R.id constant, unlike the id-name strings that view() takes. It reads the text of
     * one TextView inside the i-th row.
     */
    private static String row(RecyclerView list, int i, int id) {
        return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
    }

    @Test
    public void drawerListsSpecialitiesAndTapOpensTheirDoctors() throws Exception {
        findADoctor();
        RecyclerView types = (RecyclerView) view("doctors_list_container");
        // There are six speciality rows, and index 5, the last one, is the ENT entry.
        assertEquals(6, types.getChildCount());
        assertEquals("ENT Specialist", row(types, 5, R.id.doc_type));
        // The icon is compared by the resource it was created from, through the drawable's shadow,
        // rather than by its image.
        assertEquals(R.drawable.ic_ent_copy, shadowOf(((ImageView) types.getChildAt(5).findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        clickText("Pediatrician");
        // Tapping a speciality refills the same container, so the test waits for two doctor rows.
        RecyclerView doctors = doctorRows(2);
        // Pune only (the signed-in user's city), best ranking first.
        assertEquals("Kothrud", row(doctors, 0, R.id.place));
        assertEquals("Aundh", row(doctors, 1, R.id.place));
    }

    @Test
    public void homeCardOpensDoctorsOfItsSpeciality() throws Exception {
        account("ann@mail.example", "secret1", "Mia:7");
        signIn("ann@mail.example", "secret1");
        // The Neurologist card on the home screen opens the list already narrowed to that
        // speciality, without going through the drawer, and the list yields one row.
        clickText("Neurologist");
        waitForScreen(DoctorsListActivity.class);
        assertEquals("Shivajinagar", row(doctorRows(1), 0, R.id.place));
    }

    @Test
    public void rowShowsTheDoctorAndBookOpensThePractice() throws Exception {
        findADoctor();
        clickText("Pediatrician");
        RecyclerView list = doctorRows(2);
        String today = Utility.getDayInString();
        // The expected label depends on today's name: the first doctor counts as open on every day
        // except "saturday" and "sunday".
        boolean open = !today.equals("saturday") && !today.equals("sunday");
        // Any run of whitespace, such as a newline between the name and the label, becomes one
        // space before the comparison. For example, "Dr. Asha Menon\nAVAILABLE TODAY" becomes "Dr.
        // Asha Menon AVAILABLE TODAY".
        assertEquals("Dr. Asha Menon " + (open ? "AVAILABLE TODAY" : "NOT AVAILABLE TODAY"), row(list, 0, R.id.doc_name).replaceAll("\\s+", " ").trim());
        assertEquals("Little Steps Clinic", row(list, 0, R.id.hospital_name));
        assertEquals("12 yrs exp.", row(list, 0, R.id.experience));
        assertEquals("48 reviews", row(list, 0, R.id.views_count));
        assertEquals("Rs. 500", row(list, 0, R.id.consultation_fee));
        assertEquals("94", row(list, 0, R.id.thumbs_up_count));
        // Book opens the practice page inside the app's web view screen with a from extra of 2.
        // The URL is the server base plus practice/d1.
        list.getChildAt(0).findViewById(R.id.book).performClick();
        BlogDetailViewActivity page = waitForScreen(BlogDetailViewActivity.class);
        assertEquals(2, page.getIntent().getIntExtra("from", 0));
        assertEquals(doctors.baseUrl() + "practice/d1", shadowOf((WebView) view("webview")).getLastLoadedUrl());
        // Going back must show the same list with both rows still present.
        screen.onBackPressed();
        waitForScreen(DoctorsListActivity.class);
        assertEquals(2, ((RecyclerView) view("doctors_list_container")).getChildCount());
    }

    @Test
    public void searchFindingNoneSaysSo() throws Exception {
        findADoctor();
        clickText("Psychologist");
        // An empty result is reported by a toast, which is polled because the search answers
        // asynchronously. The list stays empty.
        waitFor(() -> "No doctors to display".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((RecyclerView) view("doctors_list_container")).getChildCount());
    }
}
