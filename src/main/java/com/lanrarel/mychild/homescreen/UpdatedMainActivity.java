/*
 * Home screen for a signed-in user. It shows one tab per child of the cached User, reads that User
 * from CachingObj under the key "user", and builds each page as a ChildFragment. The drawer, the
 * options menu and the floating buttons all act on the child whose page is current. One receiver
 * listens for the app's update actions, replaces or reloads the cached User and rebuilds the tabs
 * through setupViewPager. A second receiver handles GCM registration results only between onResume
 * and onPause. onCreate has to set the layout and the toolbar, drawer, pager and tab fields before
 * setupViewPager runs, because setupViewPager uses all of them.
 */
package com.lanrarel.mychild.homescreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.internal.NavigationMenuView;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.facebook.login.widget.ProfilePictureView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.lanrarel.mychild.AboutActivity;
import com.lanrarel.mychild.AddChildActivity;
import com.lanrarel.mychild.AnsweredQuestionActivity;
import com.lanrarel.mychild.BlogActivity;
import com.lanrarel.mychild.ChildInfoActivity;
import com.lanrarel.mychild.DisclamerActivity;
import com.lanrarel.mychild.DoctorsListActivity;
import com.lanrarel.mychild.LoginActivity;
import com.lanrarel.mychild.MainActivity;
import com.lanrarel.mychild.NoteActivity;
import com.lanrarel.mychild.R;
import com.lanrarel.mychild.controller.AppPreference;
import com.lanrarel.mychild.homescreen.apicalls.GetUserDetails;
import com.lanrarel.mychild.homescreen.apicalls.SendGCMId;
import com.lanrarel.mychild.homescreen.fragments.ResultsFragment;
import com.lanrarel.mychild.model.Blog;
import com.lanrarel.mychild.model.CachingObj;
import com.lanrarel.mychild.model.Child;
import com.lanrarel.mychild.model.DoctorType;
import com.lanrarel.mychild.model.HomeScreen;
import com.lanrarel.mychild.model.Logger;
import com.lanrarel.mychild.model.Note;
import com.lanrarel.mychild.model.Question;
import com.lanrarel.mychild.model.User;
import com.lanrarel.mychild.services.MyInstanceIDListenerService;
import com.lanrarel.mychild.services.RegistrationIntentService;
import com.lanrarel.mychild.utils.DialogUtil;
import com.lanrarel.mychild.utils.Gdata;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

public class UpdatedMainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static flag. It is set true at the end of onCreate once the force-update check passes,
     * including the no-user and no-child branches, and cleared in onDestroy.
     */
    public static boolean HOME_ACTIVE = false;
    public static JSONArray blogsArray = null;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Rebuilt on every setupViewPager call. The floating note button and the drawer handler both
     * read the current page's ChildFragment through this field.
     */
    private ViewPagerAdapter adapter;
    /**
     * Taken in onCreate only when the layout is built, and used by onBackPressed and
     * switchToCheckResults.
     */
    private FragmentManager mFragmentManager;
    /**
     * Begun once in onCreate; onBackPressed calls remove on this same transaction object.
     */
    private FragmentTransaction mFragmentTransaction;

    private ArrayList<Question> questionList = new ArrayList<Question>();
    private ArrayList<Blog> blogsList = new ArrayList<Blog>();
    private ArrayList<HomeScreen> homeScreens = new ArrayList<HomeScreen>();
    /**
     * The user's children in tab order. It is reassigned from user.getChildren() before each tab
     * rebuild, so page i shows children.get(i).
     */
    private ArrayList<Child> children = new ArrayList<Child>();

    private ActionBarDrawerToggle toggle;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    /**
     * Registered with the system in setUpReceivers and unregistered in onDestroy, so it lives for
     * the whole activity, not just while it is resumed.
     */
    BroadcastReceiver receiver;
    private AppPreference appPreference;
    /**
     * Set by switchToCheckResults; onBackPressed uses it to decide whether to remove the results
     * page.
     */
    private ResultsFragment resultsFragment = null;
    /**
     * Set true by a CHILD_UPDATED broadcast; onResume sees it and calls updateChild(false), which
     * clears it only when a child was stored.
     */
    private boolean UPDATE_CHILD = false;
    /**
     * The last child carried by a CHILD_UPDATED broadcast, used later by updateChild.
     */
    private Child child = null;

    private FloatingActionMenu floatingMenu;
    private FloatingActionButton floatingAddChild, floatingAddNote;

    /** Receives the GCM registration result broadcast by RegistrationIntentService */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Cached user. Several handlers reload it from CachingObj before use, so other screens' writes
     * to the cache are picked up.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.appPreference = new AppPreference(getApplicationContext());
        // Copies the stored base URL into the static Gdata.BASE_URL before anything that calls the
        // server runs.
        Gdata.BASE_URL = this.appPreference.getBaseUrl("baseUrl");
        try {
            // checkForForceUpdate returns true on every path, so this block also runs after that
            // method has started the login screen and called finish(), since finish() does not end
            // onCreate.
            boolean status = checkForForceUpdate();
            if (status ) {
                Toast.makeText(this, "STATUS :" + status, Toast.LENGTH_LONG).show();
                // Null when no user is cached, for example after a logout or force update has
                // written null under "user".
                user = (User) CachingObj.readObject(this, "user");
                // The update receivers are registered before the null check, so they exist in both
                // the no-user and normal branches, and onDestroy always unregisters them.
                setUpReceivers();

                if (user == null) {
                    Toast.makeText(this, "User is NULL. So logging out.", Toast.LENGTH_LONG).show();
                    // With false, clearUser shows the "Force Update" dialog asking the user to
                    // sign in again; no layout is set in this branch.
                    clearUser(false);
                } else {
                    MainActivity.CITY = user.getCity();
                    // Starts one of two GCM services depending on whether a token was already
                    // marked as sent.
                    setUpGCM();
                    children = user.getChildren();
                        // With no children there is nothing to show a tab for, so the else branch
                        // sends the user to AddChildActivity and finishes this screen.
                        if (children.size() > 0) {
                            setContentView(R.layout.updated_activity_main);
                            mFragmentManager = getSupportFragmentManager();
                            mFragmentTransaction = mFragmentManager.beginTransaction();
                            toolbar = (Toolbar) findViewById(R.id.toolbar);

                            floatingMenu = (FloatingActionMenu) findViewById(R.id.menu);
                            floatingAddChild = (FloatingActionButton) findViewById(R.id.add_child);
                            floatingAddNote = (FloatingActionButton) findViewById(R.id.add_note);
                            floatingAddChild.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(UpdatedMainActivity.this, AddChildActivity.class);
                                    // A negative request code makes startActivityForResult act
                                    // like startActivity, so no result comes back here; new
                                    // children arrive through the CHILD_ADDED broadcast instead.
                                    startActivityForResult(intent, -1);
                                }
                            });

                            floatingAddNote.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Assumes every page is a ChildFragment, which holds because
                                    // setupViewPager only adds ChildFragments.
                                    ChildFragment childFragment = (ChildFragment) adapter.getItem(viewPager.getCurrentItem());
                                    Child child = childFragment.getChild();
                                    showAddNote(child);
                                }
                            });

                            /**
                             * Navigation drawer
                             */
                            drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                            // Links the drawer to the toolbar's navigation icon; syncState makes
                            // the icon match the drawer's current open or closed state.
                            toggle = new ActionBarDrawerToggle(
                                    this, drawer, toolbar, R.string.drawer_open, R.string.drawer_close);
                            drawer.setDrawerListener(toggle);
                            toggle.syncState();

                            navigationView = (NavigationView) findViewById(R.id.nav_view);
                            navigationView.setNavigationItemSelectedListener(this);
                            disableNavigationViewScrollbars(navigationView);


                            // The toolbar becomes the action bar here, so onCreateOptionsMenu
                            // inflates its menu into it.
                            setSupportActionBar(toolbar);

                            viewPager = (ViewPager) findViewById(R.id.viewpager);
                            tabLayout = (TabLayout) findViewById(R.id.tabs);
                            tabLayout.setOnTabSelectedListener(tabselectedListner);
                            Logger.log(Logger.GCM, "User ID :" + user.getId());

                            // Must come after viewPager, tabLayout and navigationView are assigned
                            // above, because setupViewPager uses all three and fills the drawer
                            // header.
                            setupViewPager();

                            // Registered with LocalBroadcastManager in onResume and removed in
                            // onPause, so registration results are only handled while the screen
                            // is in the foreground.
                            mRegistrationBroadcastReceiver = new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    if (intent.getAction().equals("RegistrationSuccess")) {
                                        String token = intent.getStringExtra("token");
                                        Logger.log(Logger.GCM, "GCM TOKEN received");
                                        // Only a token that differs from the stored one is saved,
                                        // marked as not yet sent, and sent to the server with the
                                        // current user; a repeated token causes no server call.
                                        if (!appPreference.getGcmToken().equals(token)) {
                                            appPreference.setGcmToken(token);
                                            appPreference.setGCMTokenBooleanStatus(false);
                                            SendGCMId sendGCMId = new SendGCMId();
                                            sendGCMId.sendGCMId(null, UpdatedMainActivity.this, token, user);
                                        }
                                        if (!appPreference.getGCMTokenBooleanStatus()) {
                                        }

                                    } else if (intent.getAction().equals("RegistrationError")) {
                                        // gcm registration error, may resend again.
                                        Toast.makeText(getApplicationContext(), "GCM registration error!", Toast.LENGTH_LONG).show();
                                    } else {
                                        // Error occurred
                                        Toast.makeText(getApplicationContext(), "Error occurred", Toast.LENGTH_LONG).show();
                                    }
                                }
                            };

                            // Checked each time the layout is built. On success the registration
                            // service is started again here, without the userid extra that
                            // setUpGCM adds.
                            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());

                            // Check google play service is available
                            if (resultCode != ConnectionResult.SUCCESS) {
                                // Check if it can be fixed or not
                                if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                                    // A recoverable error gets a toast and a system notification
                                    // that lets the user install or enable Play services; an
                                    // unrecoverable one only gets a toast.
                                    Toast.makeText(getApplicationContext(), "Google Play Service is not install/enabled in this device!", Toast.LENGTH_LONG).show();
                                    // Show notification
                                    GooglePlayServicesUtil.showErrorNotification(resultCode, getApplicationContext());
                                } else {
                                    Toast.makeText(getApplicationContext(), "This device does not support for Google Play Service!", Toast.LENGTH_LONG).show();
                                }
                            } else {

                                // If Play services is supported, register to receive push notifications!
                                // Start IntentService to register this application with GCM.
                                Intent itent = new Intent(this, RegistrationIntentService.class);
                                startService(itent);

                            }
                        }
                        else {
                            startActivity(AddChildActivity.getIntent(this));
                            finish();
                        }

                }
                this.HOME_ACTIVE = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the installed version name and code. When the version code is exactly 31 and the
     * stored force-update flag is false, it signs the user out: it clears the signed-in flag,
     * writes a null user to the cache and opens LoginActivity as a fresh task. Any other version
     * code, or a true flag, leaves everything unchanged.
     */
    private boolean checkForForceUpdate() {

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            int versionCode = pInfo.versionCode;
            Toast.makeText(this, "VERSION NAME :" + version + "\nVERSION CODE :" + versionCode, Toast.LENGTH_LONG).show();
            if (versionCode == 31 && !this.appPreference.getForceupdate()) {
                this.appPreference.setSignedin(false);
                this.appPreference.setForceupdate(false);
                CachingObj.writeObject(this, "user", null);
                Intent intent = new Intent(this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * If a token is already marked as sent, the instance-ID listener service is started; otherwise
     * the registration service is started. Both get the user's id as "userid". The flag is reset
     * to false whenever a new token arrives (see the receiver in onCreate).
     */
    private void setUpGCM() {
        try {
            if (this.appPreference.getGCMTokenBooleanStatus()) {
                Intent i = new Intent(this, MyInstanceIDListenerService.class);
                i.putExtra("userid", user.getId());
                startService(i);
            } else {
                Intent regIntent = new Intent(this, RegistrationIntentService.class);
                regIntent.putExtra("userid", user.getId());
                startService(regIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One receiver handles six actions, each with its own if rather than else-if. It is registered
     * with the system, not LocalBroadcastManager, so broadcasts sent with sendBroadcast, such as
     * NOTE_ADDED from addNoteToChild, reach it.
     */
    private void setUpReceivers() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("QUESTION_LIST_COMPLETED");
            filter.addAction("BLOG_LIST_COMPLETED");
            filter.addAction("PROFILE_UPDATED");
            filter.addAction("CHILD_ADDED");
            filter.addAction("CHILD_UPDATED");
            filter.addAction("NOTE_ADDED");
            this.receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    Logger.log(Logger.UPDATE_CHILD, "UMA :INSIDE ON RECEIVER :" + intent.getAction());
                    // The incoming child replaces the entry with the same id, and the tabs are
                    // rebuilt. For ids [A, B] and an incoming B, index 1 is replaced. The user is
                    // written back to the cache even when no id matches.
                    if (intent.getAction().equals("BLOG_LIST_COMPLETED")) {
                        Child child = (Child) intent.getSerializableExtra("child");
                        for (int i = 0; i < user.getChildren().size(); i++) {
                            if (child.getId().equals(user.getChildren().get(i).getId())) {
                                try {
                                    user.getChildren().set(i, child);
                                    children = user.getChildren();
                                    setupViewPager();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                        }

                        CachingObj.writeObject(UpdatedMainActivity.this, "user", user);
                    }

                    // Same replace-by-id, rebuild and cache write as the blog action, for the
                    // child carried with the finished question list.
                    if (intent.getAction().equals("QUESTION_LIST_COMPLETED")) {
                        Child child = (Child) intent.getSerializableExtra("child");
                        for (int i = 0; i < user.getChildren().size(); i++) {
                            if (child.getId().equals(user.getChildren().get(i).getId())) {
                                try {
                                    user.getChildren().set(i, child);
                                    children = user.getChildren();
                                    setupViewPager();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                        }

                        CachingObj.writeObject(UpdatedMainActivity.this, "user", user);
                    }

                    if (intent.getAction().equals("NOTE_ADDED")) {
                        Logger.log(Logger.NOTE, "UMA :INSIDE ON RECEIVER BR");
                        // The cache was already updated by the sender (addNoteToChild writes it
                        // before broadcasting). This reload and write-back keeps the user field in
                        // step, and the tabs are not rebuilt.
                        user = (User) CachingObj.readObject(UpdatedMainActivity.this, "user");
                        Child child = (Child) intent.getSerializableExtra("child");
                        Logger.log(Logger.NOTE, "UMA :INSIDE ON RECEIVER BR :" + child.getName());

                        CachingObj.writeObject(UpdatedMainActivity.this, "user", user);
                    }

                    if (intent.getAction().equals("PROFILE_UPDATED")) {
                        Logger.log(Logger.QUESTION, "PROFILE_UPDATED");
                        // Takes the whole user from the cache again and rebuilds every tab, so any
                        // profile or child changes stored by the sender appear.
                        user = (User) CachingObj.readObject(UpdatedMainActivity.this, "user");
                        try {
                            children = user.getChildren();
                            setupViewPager();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (intent.getAction().equals("CHILD_ADDED")) {
                        Logger.log(Logger.CHILD_DETAILS, "CHILD ADDED IN RECEIVER");
                        user = (User) CachingObj.readObject(UpdatedMainActivity.this, "user");
                        try {
                            children = user.getChildren();
                            setupViewPager();
                            // Selects the last page: with three children, index 2.
                            viewPager.setCurrentItem(children.size() - 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (intent.getAction().equals("CHILD_UPDATED")) {
                        Logger.log(Logger.UPDATE_CHILD, "CHILD_UPDATED IN RECEIVER");
                        // Only records the update here; the tab rebuild and the per-child
                        // broadcast happen in updateChild when onResume next runs.
                        UPDATE_CHILD = true;
                        child = (Child) intent.getSerializableExtra("child");
                    }
                }
            };
            this.registerReceiver(this.receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the cached user and, if a CHILD_UPDATED child was stored, rebuilds the tabs from it.
     * It then broadcasts an action made of that child's id followed by "CHILD_UPDATED" (id "12"
     * gives "12CHILD_UPDATED"), and sets UPDATE_CHILD to the argument. With no stored child
     * nothing happens and the flag stays true, so the next onResume calls it again.
     */
    private void updateChild(boolean updated) {
        try {
            Logger.log(Logger.UPDATE_CHILD, "IN UPDATE CHILD");
            user = (User) CachingObj.readObject(UpdatedMainActivity.this, "user");
            try {

                if ( child != null) {
                    Logger.log(Logger.UPDATE_CHILD, "CHILD != NULL");
                    children = user.getChildren();
                    setupViewPager();
                    Intent intent = new Intent();
                    intent.setAction(child.getId() + "CHILD_UPDATED");
                    intent.putExtra("child", child);
                    UpdatedMainActivity.this.sendBroadcast(intent);
                    UPDATE_CHILD = updated;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the cached user if the field is null, then shows a confirm dialog. OK clears the
     * sign-in state, writes a null user and opens LoginActivity as a new task. The force-update
     * variant also resets the force-update flag and logs out of the Facebook session when the user
     * is null or of type 1. Cancel does nothing.
     */
    private void clearUser(boolean logout) {
        try {
            if (user == null)
                user = (User) CachingObj.readObject(this, "user");
            if (logout) {
                DialogUtil.showOkCancelDialog(this, "Logout", "Are you sure,  You want to logout?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (user.getTypeOfUser() == 1) {
                            // User type 1 is the one that also has a Facebook session, which is
                            // ended here; setHeader uses the same value to show the Facebook
                            // profile picture.
                            LoginManager.getInstance().logOut();
                        }
                /** clear the sign-in state and return to the login screen */
                        appPreference.setSignedin(false);
                        CachingObj.writeObject(UpdatedMainActivity.this, "user", null);
                        Intent intent = new Intent(UpdatedMainActivity.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        /** CANCEL LOGOUT */
                    }
                });
            } else {
                DialogUtil.showOkCancelDialog(this, "Force Update", "Please sign in again", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (user == null || user.getTypeOfUser() == 1) {
                            LoginManager.getInstance().logOut();
                        }
                /** clear the sign-in state and return to the login screen */
                        appPreference.setSignedin(false);
                        appPreference.setForceupdate(false);
                        CachingObj.writeObject(UpdatedMainActivity.this, "user", null);
                        Intent intent = new Intent(UpdatedMainActivity.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                /** CANCEL LOGOUT */
                    }
                });
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes an open drawer first. With no fragment back stack it finishes. Otherwise it is
     * leaving the results page pushed by switchToCheckResults: it shows the pager and tabs again,
     * hides the container, and lets super pop the "RESULTS" entry.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (this.mFragmentManager.getBackStackEntryCount() == 0) {
            this.finish();
        } else {
            this.viewPager.setVisibility(View.VISIBLE);
            this.tabLayout.setVisibility(View.VISIBLE);
            if (this.resultsFragment != null && this.resultsFragment.isVisible()) {
                mFragmentTransaction.remove(resultsFragment);
                ((FrameLayout) findViewById(R.id.containerView)).setVisibility(View.INVISIBLE);
            }
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.updated_main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Becomes true for each item handled here; anything else is passed first to the drawer
        // toggle and then to the superclass.
        boolean t = false;

        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.add_child) {
            Intent intent = new Intent(this, AddChildActivity.class);
            startActivityForResult(intent, -1);
            t = true;
        } else if (id == R.id.refresh) {
            // Reloads the cached user so the server request is made for the latest stored details.
            user = (User) CachingObj.readObject(this, "user");
            GetUserDetails getUserDetails = new GetUserDetails();
            getUserDetails.getUserDetails(null, this, user);
            t = true;
        } else if (id == R.id.notification) {
            user = (User) CachingObj.readObject(this, "user");
            // A null notification list does nothing; an empty one only shows a toast. Either way
            // the item counts as handled.
            if (user.getNotifications() != null)
                if (user.getNotifications().size() > 0) {
                    Intent intent = new Intent(this, NotificationActivity.class);
                    startActivityForResult(intent, -1);
                } else {
                    Toast.makeText(this, "No notifications", Toast.LENGTH_SHORT).show();
                }
            t = true;
        } else {
            t = (toggle.onOptionsItemSelected(item)) ? true : super.onOptionsItemSelected(item);
        }
        return t;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Every branch uses the child on the current page, so the drawer always acts on the
        // selected tab's child.
        ChildFragment childFragment = (ChildFragment) this.adapter.getItem(this.viewPager.getCurrentItem());
        Child child = childFragment.getChild();
        if (id == R.id.nav_home) {
            this.viewPager.setVisibility(View.VISIBLE);
            this.tabLayout.setVisibility(View.VISIBLE);
            ((FrameLayout) findViewById(R.id.containerView)).setVisibility(View.INVISIBLE);
        } else if (id == R.id.nav_questions) {
            // Answered questions and results open only once the child has answered; otherwise a
            // toast explains why nothing opened.
            if (child.getAnswered()) {
                Intent intent = new Intent(this, AnsweredQuestionActivity.class);
                intent.putExtra("child", child);
                startActivity(intent);
            } else {
                Toast.makeText(this, "No question to update answer", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_blogs) {
            Intent intent = new Intent(this, BlogActivity.class);
            intent.putExtra("child", childFragment.getChild());
            Bundle b = new Bundle();
            // Type 1 tells BlogActivity how to treat the "blogs_bundle" it receives.
            b.putInt("type", 1);
            intent.putExtra("blogs_bundle", b);
            startActivity(intent);

        } else if (id == R.id.nav_results) {
            if (child.getAnswered()) {
                Intent intent = new Intent(this, ResultsActivity.class);
                intent.putExtra("child", child);
                startActivity(intent);
            } else {
                Toast.makeText(this, "Not answered question", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_find_a_doctor) {
            startActivity(new Intent(this, DoctorsListActivity.class).putExtra("all", true));

        } else if (id == R.id.nav_profile) {
            Intent intent = new Intent(this, ChildInfoActivity.class);
            intent.putExtra("child", childFragment.getChild());
            intent.putExtra("type", 1);
            startActivity(intent);

        } else if (id == R.id.nav_notes) {
            // Notes open only when the child has at least one saved note.
            if (child.getSavedNoteLIst().size() > 0) {
                Intent intent = new Intent(this, NoteActivity.class);
                intent.putExtra("child", child);
                startActivity(intent);
            } else {
                Toast.makeText(this, "Not saved any notes", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_disclaimer) {
            startActivity(new Intent(this, DisclamerActivity.class).putExtra("from", 1));
        } else if (id == R.id.nav_about_us) {
            Intent aboutIntent = new Intent(UpdatedMainActivity.this, AboutActivity.class);
            startActivity(aboutIntent);
        } else if(id == R.id.nav_terms_and_policies){
            String url = "http://www.kidsguide.example/blog/privacy-policy";
            // Opens the policy page in whatever app handles ACTION_VIEW for that address.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }

        // The drawer closes after any item, including ids not matched above, and returning true
        // marks the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Relies on the first child of the NavigationView being its NavigationMenuView, and turns off
     * that list's vertical scrollbar; null checks keep it a no-op when either is missing.
     */
    private void disableNavigationViewScrollbars(NavigationView navigationView) {
        if (navigationView != null) {
            NavigationMenuView navigationMenuView = (NavigationMenuView) navigationView.getChildAt(0);
            if (navigationMenuView != null) {
                navigationMenuView.setVerticalScrollBarEnabled(false);
            }
        }
    }

    /**
     * Builds one tab per child and refreshes the navigation header.
     */
    private void setupViewPager() {
        // A new adapter and new fragments are made on every call, one per child in list order,
        // titled with the child's name.
        this.adapter = new ViewPagerAdapter(getSupportFragmentManager());
        Logger.log(Logger.UPDATE_CHILD, "setupViewPager :" + children.size());
        for (int i = 0; i < children.size(); i++) {
            Logger.log(Logger.UPDATE_CHILD, "ID in befor " + children.get(i).getId());
            Logger.log(Logger.UPDATE_CHILD, "Name in befor " + children.get(i).getName());
            Fragment fragment = ChildFragment.newInstance(children.get(i));
            adapter.addFragment(fragment, children.get(i).getName());
        }
        // More than three tabs scroll: four children give a scrollable strip, three or fewer share
        // the width equally.
        if (children.size() > 3) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        viewPager.setAdapter(this.adapter);
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setupWithViewPager(viewPager);

        // Refreshes the drawer header on every rebuild, so a changed user name or picture appears
        // as well.
        View headerLayout = navigationView.getHeaderView(0);
        setHeader(headerLayout);
    }

    /**
     * All three callbacks are empty, so tab selection only switches pages through
     * setupWithViewPager.
     */
    TabLayout.OnTabSelectedListener tabselectedListner = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    /**
     * Shows a results page for the given child over the tabs. The fragment replaces the
     * container's contents and is pushed under "RESULTS". The pager is made invisible, the tabs
     * are removed from layout and the container is shown; onBackPressed undoes these steps.
     */
    public void switchToCheckResults(Child child) {
        try {
            this.resultsFragment = ResultsFragment.newInstance(child);
            mFragmentManager.beginTransaction().
                    replace(R.id.containerView, resultsFragment).
                    addToBackStack("RESULTS").commit();
            this.viewPager.setVisibility(View.INVISIBLE);
            this.tabLayout.setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.containerView)).setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs each title with the drawable at the same index, giving three entries in that order;
     * each switch case does the same for its index. If an exception occurs, the entries built so
     * far are returned.
     */
    private ArrayList<DoctorType> setDoctypes() {
        ArrayList<DoctorType> DoctorTypes = new ArrayList<DoctorType>();
        String[] titles = {"Psychologist", "Neurologist", "General Physician"};
        int[] images = {R.drawable.ic_psychologist, R.drawable.ic_neurologist, R.drawable.ic_physcian};
        for (int i = 0; i < 3; i++) {
            try {
                DoctorType doctorType;
                switch (i) {
                    case 0:
                        doctorType = new DoctorType();
                        doctorType.setDoctorType(titles[i]);
                        doctorType.setDrawable(images[i]);
                        DoctorTypes.add(doctorType);
                        break;
                    case 1:
                        DoctorType secondtype = new DoctorType();
                        secondtype.setDoctorType(titles[i]);
                        secondtype.setDrawable(images[i]);
                        DoctorTypes.add(secondtype);
                        break;
                    case 2:
                        DoctorType thirddoctype = new DoctorType();
                        thirddoctype.setDoctorType(titles[i]);
                        thirddoctype.setDrawable(images[i]);
                        DoctorTypes.add(thirddoctype);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return DoctorTypes;
            }
        }
        return DoctorTypes;
    }

    /**
     * Two parallel lists: position i in both belongs to the same page, and addFragment is the only
     * method that adds to them, always to both.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * Called by the base adapter when it needs the fragment for a page; the activity also
         * calls it directly to reach the current ChildFragment.
         */
        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        /**
         * The superclass default reports every page as unchanged, so page changes are made by
         * swapping in a new adapter in setupViewPager.
         */
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Clears the static flag and removes the update receiver that setUpReceivers registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.HOME_ACTIVE = false;
        this.unregisterReceiver(receiver);
    }

    /**
     * Fills the drawer header with the user's name and a logout link that opens the logout
     * confirmation. Type 1 users see their Facebook picture by fbId; others see the plain image
     * view. The null check covers layouts without the profile picture view.
     */
    public void setHeader(View header) {
        try {
            TextView name = (TextView) header.findViewById(R.id.name);
            Logger.log(Logger.QUESTION, "use name :" + user.getName());
            name.setText(user.getName());

            TextView logout = (TextView) header.findViewById(R.id.logout);
            logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearUser(true);
                }
            });

            ImageView profile_image_iv = (ImageView) header.findViewById(R.id.profile_image_iv);
            ProfilePictureView profilePic = (ProfilePictureView) header.findViewById(R.id.selection_profile_pic);

            if (user.getTypeOfUser() == 1) {
                profilePic.setVisibility(View.VISIBLE);
                profile_image_iv.setVisibility(View.INVISIBLE);
                profilePic.setProfileId(user.getFbId());
            } else {
                if (profilePic != null)
                    profilePic.setVisibility(View.INVISIBLE);
                profile_image_iv.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a dialog with the note layout and styles its toolbar title. The add button passes the
     * typed title, the description and the dialog itself to addNoteToChild, which closes the
     * dialog only if saving gets through without an exception.
     */
    private void showAddNote(final Child child) {
        try {
            LayoutInflater layoutInflater = getLayoutInflater();
            View dialogView = layoutInflater.inflate(R.layout.activity_add_note, null);
            final AlertDialog builder = new AlertDialog.Builder(this).create();
            builder.setView(dialogView);
            builder.show();

            Toolbar toolbar = (Toolbar) dialogView.findViewById(R.id.toolbar);
            final EditText noteTitle = (EditText) dialogView.findViewById(R.id.title);
            final EditText noteDesc = (EditText) dialogView.findViewById(R.id.desc);
            Button addNote = (Button) dialogView.findViewById(R.id.add_note);

            TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            mTitle.setTypeface(MainActivity.fonts.aveirRegular());
            mTitle.setText("Add Note ");
            mTitle.setTextColor(getResources().getColor(R.color.white));

            addNote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addNoteToChild(child, noteTitle.getText().toString(), noteDesc.getText().toString(), builder);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends a note to the child, tagged with the child's id and today's date in the default
     * locale's date format. It puts the child back into the cached user by matching id and saves
     * the cache. It then broadcasts NOTE_ADDED, limited to this app's package, and dismisses the
     * dialog. Empty title or text are accepted as they are.
     */
    private void addNoteToChild(Child child, String title, String content, AlertDialog builder) {
        try {
            ArrayList<Note> noteList = child.getSavedNoteLIst();
            Logger.log(Logger.NOTE, "&&&&& NOTE LIST SIZE BF:" + noteList.size());
            Note note = new Note();
            note.setId(child.getId());
            note.setDesc(content);
            note.setHeading(title);
            String currentDate = DateFormat.getDateInstance().format(Calendar.getInstance().getTime());
            Logger.log(Logger.NOTE, "CURRENT DATE :" + currentDate);
            note.setDate(currentDate);
            noteList.add(note);
            Logger.log(Logger.NOTE, "NOTE LIST SIZE AF:" + noteList.size());
            Toast.makeText(UpdatedMainActivity.this, "Note Added successfully", Toast.LENGTH_SHORT).show();
            child.setSavedNoteLIst(noteList);
            // Reads a fresh copy from the cache rather than the user field, so only the matching
            // child is replaced in what was stored.
            User user = (User) CachingObj.readObject(UpdatedMainActivity.this, "user");
            for (int i = 0; i < user.getChildren().size(); i++) {
                Logger.log(Logger.NOTE, "INSIDE FOR :" + noteList.size());
                if (child.getId().equals(user.getChildren().get(i).getId())) {
                    Logger.log(Logger.NOTE, "INSIDE IF :" + noteList.size());
                    user.getChildren().set(i, child);
                    CachingObj.writeObject(UpdatedMainActivity.this, "user", user);
                    break;
                }
            }

            Intent intent = new Intent();
            intent.setAction("NOTE_ADDED");
            intent.putExtra("child", child);
            intent.setPackage(getPackageName());
            UpdatedMainActivity.this.sendBroadcast(intent);
            builder.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.log(Logger.GCM, "onResume");
        // The same receiver is registered once per action; LocalBroadcastManager's unregister in
        // onPause removes both registrations together.
        LocalBroadcastManager.getInstance(this).
                registerReceiver(mRegistrationBroadcastReceiver,
                        new IntentFilter("RegistrationSuccess"));

        LocalBroadcastManager.getInstance(this).
                registerReceiver(mRegistrationBroadcastReceiver,
                        new IntentFilter("RegistrationError"));

        Logger.log(Logger.UPDATE_CHILD, "UPDATE CHILD :" + UPDATE_CHILD);
        // Runs the update deferred by a CHILD_UPDATED broadcast now that the screen is back in
        // front.
        if (UPDATE_CHILD) {
            updateChild(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.log(Logger.GCM, "onPause");
        // Stops handling GCM registration results while the screen is not in the foreground.
        LocalBroadcastManager.getInstance(this).
                unregisterReceiver(mRegistrationBroadcastReceiver);

    }
}
