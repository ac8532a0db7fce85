/*
 * Collects a child's name, birthday, height, weight, gender and optional photo, then either
 * creates a new child or updates an existing one through the app's API helpers. onCreate reads the
 * launch type; type 1 fills the form from a Child passed in the intent and relabels the button
 * "Update", and that label later chooses the update path over the add path. The submit listener
 * calls valid(), which copies the trimmed inputs into shared fields that the add and update paths
 * then read. The photo flow goes through a chooser dialog, runtime permission checks, camera or
 * gallery intents and onActivityResult, which records the image type and path that are stored on
 * the child. The cached "user" object read through CachingObj holds the child list that the add
 * and update helpers change and write back.
 */
package com.lanrarel.mychild;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.localytics.android.Localytics;
import com.lanrarel.mychild.camera.CameraImage;
import com.lanrarel.mychild.camera.CreatingFile;
import com.lanrarel.mychild.controller.AppController;
import com.lanrarel.mychild.controller.AppPreference;
import com.lanrarel.mychild.homescreen.apicalls.AddChild;
import com.lanrarel.mychild.homescreen.apicalls.GetQuestions;
import com.lanrarel.mychild.homescreen.apicalls.UpdateChild;
import com.lanrarel.mychild.model.CachingObj;
import com.lanrarel.mychild.model.Child;
import com.lanrarel.mychild.model.Logger;
import com.lanrarel.mychild.model.User;
import com.lanrarel.mychild.utils.FontLoader;
import com.lanrarel.mychild.utils.Gdata;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the support-library permission callback so the camera and gallery permission requests
 * come back to onRequestPermissionsResult below.
 */
public class AddChildActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback{

    private TextView mBirthDay,cameraInfo;
    private EditText mName;
    private EditText mHeight;
    private EditText mWeight;
    private RadioGroup mGenderGroup;
    private RadioButton mGender;
    private ImageView imgBirthday,imgCamera;
    private ImageView imgPreview;
    private View view_error;
    private Button mContinue;

    /**
     * Seed values for the date picker, set to today in initViews; month is zero-based as Calendar
     * returns it, so the picker can take it unchanged.
     */
    private int year = 0;
    private int month = 0;
    private int day = 0;
    /**
     * 0 means no photo chosen, 1 a camera file at mCurrentPhotoPath and 2 a gallery URI;
     * previewCapturedImage sets it and both submit paths copy it onto the child.
     */
    private int imageType=0;
    private String gender,name,birthDay,height,weight;
    private Calendar calendar;
    /**
     * Holds an absolute file path after a camera capture but a content URI string after a gallery
     * pick, so readers must check imageType to know which form it is.
     */
    private String mCurrentPhotoPath;
    private Uri fileUri;
    private Bitmap bitmap;

    private ProgressDialog pDialog;
    /**
     * Form fields returned by registerUser's getParams as the POST body.
     */
    private Map<String,String> params = new HashMap<>();
    private ContextThemeWrapper themedContext;
    private static String TAG = "ADD CHILD";
    /**
     * These request codes are matched in onRequestPermissionsResult to decide whether to open the
     * camera or the gallery once permission is granted.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 1;
    private static final int MY_PERMISSIONS_REQUEST_GALLERY = 2;
    private ProgressBar progressBar;
    /**
     * Set only in edit mode from the intent extra; updateUser and updateChild overwrite its fields
     * in place with the form values.
     */
    private Child child;

    /*
     * Current user data read from storage
     */
    private User user;
    private CachingObj cachingObj;
    private AppPreference appPreference;

    private String[] perms = {Manifest.permission.RECORD_AUDIO,Manifest.permission.CAMERA,
            "Manifest.permission.WRITE_EXTERNAL_STORAGE","Manifest.permission.READ_EXTERNAL_STORAGE"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_child);
        /*
         * Generating BaseUrl
         */
        appPreference = new AppPreference(this);
        // Gdata.BASE_URL is static, so it has to be set here before any request below builds its
        // URL from it.
        Gdata.BASE_URL=appPreference.getBaseUrl("baseUrl");

        view_error = findViewById(R.id.view_error);
        /*
         * Intializing object of reading data
         */
        cachingObj = new CachingObj();
        // A blank User until a submit path replaces it with the cached "user"; valid() logs its
        // id, so before the first submit that log shows the blank object's id.
        user = new User();
        // Type 1 opens the screen in edit mode; a missing extra falls back to 0, which is the
        // add-new-child mode.
        int type=getIntent().getIntExtra("type", 0);
        initViews(type);

        Map<String,String> values = new HashMap<>();
        values.put("AddChildActivity", "Launched");
        Localytics.tagEvent("AddChildActivity",values);
    }

    private void initViews(int type) {
        try {
            mContinue = (Button) findViewById(R.id.add_child);
            mName = (EditText) findViewById(R.id.name);
            mBirthDay = (TextView) findViewById(R.id.birthday);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            mHeight = (EditText) findViewById(R.id.height);
            mWeight = (EditText) findViewById(R.id.weight);
            mGenderGroup = (RadioGroup) findViewById(R.id.gender_group);
            imgBirthday = (ImageView) findViewById(R.id.img_birthday);
            // The calendar icon and the birthday label both open managed dialog 999, which
            // onCreateDialog builds once and the activity reuses afterwards.
            imgBirthday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(999);
                }
            });

            imgPreview = (ImageView) findViewById(R.id.image_preview);
            imgCamera = (ImageView) findViewById(R.id.img_camera);
            cameraInfo = (TextView) findViewById(R.id.camera_text);
            // One listener serves both the camera icon and its caption, so either tap opens the
            // same camera-or-gallery chooser.
            View.OnClickListener choosePhoto = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseImageType();
                }
            };
            imgCamera.setOnClickListener(choosePhoto);
            cameraInfo.setOnClickListener(choosePhoto);

            // Today's date seeds the picker; since onCreateDialog builds dialog 999 only once,
            // later date changes are kept by the dialog itself rather than these fields.
            calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);

            mBirthDay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(999);
                }
            });

            // INTENT DATA
            if (type==1){
                child=(Child)getIntent().getSerializableExtra("child");
                Logger.log(Logger.EDIT_CHILD,"ChildId :"+child.getId());
                if (child!=null){
                    mName.setText(child.getName());

                    // The stored birthday is the server's dob date, read as "yyyy-MM-dd" like the
                    // app's other birthday readers; a value that does not parse ends the activity
                    // through the catch.
                    Date date = new SimpleDateFormat("yyyy-MM-dd").parse(child.getBirthday());
                    Logger.log(Logger.EDIT_CHILD,"BIRTHDAY :"+child.getBirthday()+"\nDATE :"+date.toString());
                    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

                    // Shows the date as day/month/year, the same layout showDate writes, so
                    // valid() sends the same birthday form whether the date came from the intent
                    // or from the picker.
                    mBirthDay.setText(format.format(date));
                    mHeight.setText(child.getHeight());
                    mWeight.setText(child.getWeight());
                    // onStart compares the button text with exactly "Update" to pick the update
                    // path, so changing this label also changes which path a submit takes.
                    mContinue.setText("Update");

                    // Only the exact string "Male" checks the male button; any other gender value,
                    // including different letter case, checks female.
                    if (child.getGender().equals("Male"))
                        ((RadioButton)mGenderGroup.findViewById(R.id.male)).setChecked(true);
                    else
                        ((RadioButton)mGenderGroup.findViewById(R.id.female)).setChecked(true);
                }
            }

            setFonts();

            /*
             * Creating Themed Context
             */
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                themedContext = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            } else {
                themedContext = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);
            }

        }catch (Exception e){
            e.printStackTrace();
            // Any exception during setup, such as an unparsable birthday or a missing view, closes
            // the screen rather than leaving it half-filled.
            finish();
        }
    }

    /**
     * Reads the shared typeface from MainActivity's static fonts holder; if anything here throws,
     * the remaining views keep their default fonts and the error is only printed.
     */
    private void setFonts() {
        try {
            mContinue.setTypeface(MainActivity.fonts.aveirRegular());
            mName.setTypeface(MainActivity.fonts.aveirRegular());
            mBirthDay.setTypeface(MainActivity.fonts.aveirRegular());
            mWeight.setTypeface(MainActivity.fonts.aveirRegular());
            mHeight.setTypeface(MainActivity.fonts.aveirRegular());

            RadioButton male = (RadioButton) mGenderGroup.findViewById(R.id.male);
            RadioButton female = (RadioButton) mGenderGroup.findViewById(R.id.female);
            male.setTypeface(MainActivity.fonts.aveirRegular());
            female.setTypeface(MainActivity.fonts.aveirRegular());

            ((TextView) findViewById(R.id.info_first)).setTypeface(MainActivity.fonts.aveirRegular());
            ((TextView) findViewById(R.id.info_second)).setTypeface(MainActivity.fonts.aveirRegular());
            mContinue.setTypeface(MainActivity.fonts.aveirRegular());
            cameraInfo.setTypeface(MainActivity.fonts.aveirRegular());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new listener is attached on every start and replaces the earlier one, so it always
        // reads the current button text and fields.
        mContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (valid()){
                        // Edit mode is detected by the button label that initViews sets, not by
                        // the launch type.
                        if (mContinue.getText().equals("Update"))
                            updateUser();
                        else {
                            Child child = new Child();
                            // A new child is built from the fields valid() just filled and gets
                            // the fixed id "temp_child_id" before AddChild receives it together
                            // with the cached user.
                            child.setId("temp_child_id");
                            child.setName(name);
                            child.setGender(gender);
                            child.setWeight(weight);
                            child.setHeight(height);
                            child.setBirthday(birthDay);
                            child.setImageType(imageType);
                            Logger.log(Logger.MAIN_ACTIVITY, "A mCurrentPhotoPath :" + mCurrentPhotoPath);
                            child.setImagePath(mCurrentPhotoPath);
                            // Reads the stored user fresh from the cache so the helper works on
                            // the latest child list rather than the blank object built in
                            // onCreate.
                            user = (User) cachingObj.readObject(AddChildActivity.this,"user");

                            AddChild addChild = new AddChild();
                            addChild.addChild(progressBar,AddChildActivity.this,user,child);
                        }
                    }else {
                        // Whichever field failed validation, the date picker is opened again after
                        // the toast.
                        showDialog(999);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Must run before either submit path, because it is what copies the trimmed form values into
     * the name, birthDay, height, weight and gender fields those paths read.
     */
    private boolean valid() {
        boolean validity = false;
        name = mName.getText().toString().trim();
        birthDay = mBirthDay.getText().toString().trim();
        height = mHeight.getText().toString().trim();
        weight = mWeight.getText().toString().trim();
        // With no radio button checked, findViewById(-1) returns null and the gender is left empty.
        mGender = (RadioButton) mGenderGroup.findViewById(mGenderGroup.getCheckedRadioButtonId());
        gender = mGender == null ? "" : mGender.getText().toString();

        // A birthday label that still contains "Click" is rejected first, with its own toast,
        // before any emptiness check.
        if (birthDay.contains("Click")){
            Toast.makeText(this,"Invalid date of birth",Toast.LENGTH_SHORT).show();
        }else if (name.length() > 0 && birthDay.length() > 0 && height.length() > 0 && weight.length() > 0 && gender.length() > 0) {
            validity = true;
            Logger.log(Logger.MAIN_ACTIVITY, "nmae :" + name);
            Logger.log(Logger.MAIN_ACTIVITY, "dob :" + birthDay);
            Logger.log(Logger.MAIN_ACTIVITY, "User Id :" + user.getId());
            Logger.log(Logger.MAIN_ACTIVITY, "height :" + height);
            Logger.log(Logger.MAIN_ACTIVITY, "weight :" + weight);
        } else {
            Toast.makeText(this, "Please fill all the details", Toast.LENGTH_SHORT).show();
        }
        return validity;
    }

    /**
     * Applies the validated form values to the child from the intent, reloads the cached user and
     * hands both to UpdateChild together with the progress bar; any exception is printed and
     * nothing else happens.
     */
    private void updateUser() throws JSONException {
        try {
            child.setName(name);
            child.setHeight(height);
            child.setWeight(weight);
            child.setBirthday(birthDay);
            child.setGender(gender);
            child.setImageType(imageType);
            Logger.log(Logger.MAIN_ACTIVITY, "U mCurrentPhotoPath :" + mCurrentPhotoPath);
            child.setImagePath(mCurrentPhotoPath);
            user = (User) cachingObj.readObject(this,"user");
            UpdateChild updateChild = new UpdateChild();
            updateChild.updateChild(progressBar,this,user,child);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Copies the form values onto the edited child and replaces the matching entry in the user's
     * list by id, then saves the user and broadcasts the change.
     */
    private void updateChild() {
        child.setName(name);
        child.setHeight(height);
        child.setWeight(weight);
        child.setBirthday(birthDay);
        child.setGender(gender);
        child.setImageType(imageType);
        Logger.log(Logger.MAIN_ACTIVITY,"U mCurrentPhotoPath :"+mCurrentPhotoPath);
        child.setImagePath(mCurrentPhotoPath);

        /*
         * Replacing mMain Child object to updated object
         */
        for (int i=0; i<user.getChildren().size(); i++){
            Child c=user.getChildren().get(i);

            if (!c.getId().equals(child.getId())){
                continue;
            }else {
                user.getChildren().set(i,child);
                // Writing the whole user back under the "user" key keeps the cached copy in step
                // with the replaced list entry.
                cachingObj.writeObject(this,"user",user);
                /*
                 * Initiating broadcast
                 */
                Intent intent = new Intent();
                // Receivers registered for the "PROFILE_UPDATED" action are told that the cached
                // profile has changed so they can reload it.
                intent.setAction("PROFILE_UPDATED");
                Logger.log(Logger.QUESTION,"#### HFA Sending brd");
                sendBroadcast(intent);
                break;
            }
        }
    }

    /**
     * Posts the params map to the child endpoint with Basic authentication, shows a progress
     * dialog while the request runs and, on a successful reply, stores the returned child id
     * through addChild.
     */
    private void registerUser() throws JSONException {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait..");
        pDialog.show();
        // The URL is built from the static base URL set in onCreate, followed by "v1/child".
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST,
                Gdata.BASE_URL + "v1/child", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The dialog is hidden before parsing so it goes away whether the reply
                    // succeeds or fails to parse.
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.hide();
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    // getBoolean throws when "status" is missing, which lands in the catch and
                    // shows the failure toast; a status of false shows no message at all.
                    boolean status = jsonObject.getBoolean("status");
                    if (status) {
                        String childId = jsonObject.getString("childid");
                        addChild(childId);
                        Toast.makeText(getApplicationContext(), "Child added successfully", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Child adding failed. Try again", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(AddChildActivity.this, "Child adding failed due to\n" + error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                String creds = String.format("%s:%s", "user@mail.example", "YOUR_API_PASSWORD");
                // NO_WRAP keeps the Base64 text free of line breaks, which an HTTP header value
                // cannot contain.
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);


                return params;
            }

        };
        // Tagging the request with TAG lets the shared Volley queue in AppController find or
        // cancel requests from this screen as a group.
        AppController.getInstance().addToRequestQueue(stringRequest, TAG);
    }
    /**
     * Builds a child with the server-assigned id and the validated form values, appends it to the
     * cached user's children, saves the user, logs an analytics event and then starts loading
     * questions for that child.
     */
    private void addChild(String childId) {
        try {
            Child child = new Child();
            child.setId(childId);
            child.setName(name);
            child.setGender(gender);
            child.setWeight(weight);
            child.setHeight(height);
            child.setBirthday(birthDay);
            child.setImageType(imageType);
            Logger.log(Logger.MAIN_ACTIVITY, "A mCurrentPhotoPath :" + mCurrentPhotoPath);
            child.setImagePath(mCurrentPhotoPath);

            user = (User) cachingObj.readObject(AddChildActivity.this,"user");

            // The list returned by getChildren is changed in place and set back on the user before
            // the whole object is written to the cache.
            ArrayList<Child> newChildList = user.getChildren();
            newChildList.add(child);

            /*
             * Replacing new child list with exsting child list
             */
            user.setChildren(newChildList);
            /*
             * Storing updated user data to storage
             */
            cachingObj.writeObject(this, "user", user);

            // Tagging Event
            Map<String, String> values = new HashMap<>();
            values.put("Child Added", "true");
            values.put("Child name", name);
            values.put("Child gender", gender);
            values.put("Child birthday", birthDay);
            Localytics.tagEvent("Add Child",values);

            // Reached only after the cache write succeeds; any exception earlier in this method
            // skips the question loading.
            activateHomeScreen(child);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void activateHomeScreen(Child child){
    try {
        GetQuestions getQuestions = new GetQuestions();
        getQuestions.getQuestions(child, AddChildActivity.this);
    }catch (Exception e){
        e.printStackTrace();
    }
    }
    /**
     * A static overload of getIntent with a Context parameter; the getIntent() calls inside this
     * class take no argument and so reach the activity's own launch intent.
     */
    public static Intent getIntent(Context mContext) {
        Intent intent = new Intent(mContext, AddChildActivity.class);
        return intent;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        switch (id) {
            // Dialog id 999 is the only one this activity builds; any other id returns null.
            case 999:
                DatePickerDialog datePickerDialog = new DatePickerDialog(this, myDateListener, year, month, day);
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                // The earliest allowed date is 2 × 365 × 24 × 60 × 60 × 1000 = 63,072,000,000 ms,
                // that is 730 days, before now, and the latest is the present moment.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 2L * 365 * 24 * 60 * 60 * 1000);
                return datePickerDialog;
        }
        return null;
    }

    /**
     * Receives the picked date from dialog 999 and passes it on with a one-based month.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // DatePicker months are zero-based, so month index 2 is shown as "03".
            showDate(year, month + 1, dayOfMonth);
        }
    };

    /**
     * Writes the date as dd/MM/yyyy by zero-padding single-digit values; for example day 5 with
     * month 3 gives "05/03/" followed by the four-digit year.
     */
    private void showDate(int year, int month, int day) {
        String dayS = "" + day;
        String monS = "" + month;
        if (dayS.length() == 1) {
            dayS = "0" + dayS;
        }
        if (monS.length() == 1) {
            monS = "0" + month;
        }
        mBirthDay.setText(new StringBuilder().append(dayS).append("/").append(monS).append("/").append(year));
    }

    /**
     * Creates a file for the photo, records its path and asks the camera app to write its
     * full-size image there; if the file cannot be created the camera is not opened.
     */
    private void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File f = null;
        try {
            f = new CreatingFile().setUpPhotoFile("/PROFILE/");
            // The path is saved before launching because the camera result carries no image data
            // here, and previewCapturedImage decodes from this path.
            mCurrentPhotoPath = f.getAbsolutePath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        startActivityForResult(intent, Gdata.CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    /**
     * Shows a dialog to choose between camera and gallery as image source.
     */
    private void chooseImageType() {
        // Offers the choices from R.array.image_type, where index 0 starts the camera and index 1
        // the gallery, each first checking its permissions; themedContext must already be set by
        // initViews.
        try {
            AlertDialog.Builder builder =new AlertDialog.Builder(themedContext);
            builder.setTitle("Choose from below")
                    .setItems(R.array.image_type, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The 'which' argument contains the index position
                            // of the selected item
                            switch (which){
                                case 0:
                                    if(ContextCompat.checkSelfPermission(AddChildActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                        captureImage();
                                    } else {
                                        requestPermission();
                                    }
                                    break;
                                case 1:
                                    if(ContextCompat.checkSelfPermission(AddChildActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                                            && ContextCompat.checkSelfPermission(AddChildActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                        pickFromGallery();
                                    } else {
                                        requestGalleryPermission();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
            builder.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void requestGalleryPermission() {
        try {
            // The request is made only when no rationale is due; when Android says a rationale
            // should be shown, nothing happens and no dialog appears.
            if(!ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Request permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_GALLERY);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void requestPermission() {
        try {
            // As with the gallery, a pending rationale for the camera permission means no request
            // is made and the tap does nothing.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                // Request permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_CAMERA);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Asks any app that handles picking from external images to return one, with the result coming
     * back to onActivityResult under REQUEST_CODE_GALLERY.
     */
    private void pickFromGallery() {
        try{
            Intent gallery_intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Start the Intent
            startActivityForResult(gallery_intent, Gdata.REQUEST_CODE_GALLERY);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A successful camera result is previewed with a null URI, which tells
        // previewCapturedImage to decode the file at mCurrentPhotoPath.
        if (requestCode == Gdata.CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                previewCapturedImage(null);
            }
        } else if (requestCode == Gdata.REQUEST_CODE_GALLERY) {
            // A gallery result is used only when it is OK and carries an intent; its data URI is
            // what gets previewed and stored.
            if(data != null) {
                if (resultCode == RESULT_OK) {
                    if(data != null){
                        try {
                            final Uri selectedImage = data.getData();
                            previewCapturedImage(selectedImage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
    /**
     * A null URI selects the camera branch and sets imageType 1; otherwise the gallery branch sets
     * imageType 2 and keeps the URI's string form as the image path.
     */
    public void previewCapturedImage(Uri selectedImage) {
        try {
            imgPreview.setVisibility(View.VISIBLE);

            if(selectedImage == null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                imageType = 1;
                // Decodes at one eighth of each side, one sixty-fourth of the pixels, so a
                // 4000×3000 photo becomes 500×375 for the preview.
                options.inSampleSize = 8;
                bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath,options);
                imgPreview.setImageBitmap(bitmap);

                /*
                 * Compressing the image before writing it to storage.
                 */
                CameraImage ci = new CameraImage(this);
                ci.onPhotoTaken(bitmap, mCurrentPhotoPath);
            } else {

                imageType = 2;
                fileUri = selectedImage;
                // After this, mCurrentPhotoPath holds a URI string rather than a file path, and
                // both submit paths store it on the child unchanged.
                mCurrentPhotoPath = selectedImage.toString();
                imgPreview.setImageURI(selectedImage);
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Copies the file at the URI's path to a fixed file name in the external storage root using
     * buffered streams with a 1024-byte buffer.
     */
    private void saveFile(Uri sourceuri)
    {
        String sourceFilename= sourceuri.getPath();

        String destinationFilename = "abc.mp3" ;
        destinationFilename = Environment.getExternalStorageDirectory().getPath()+File.separatorChar+ destinationFilename;

        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;

        try {
            bis = new BufferedInputStream(new FileInputStream(sourceFilename));
            bos = new BufferedOutputStream(new FileOutputStream(destinationFilename, false));
            byte[] buf = new byte[1024];
            // The first chunk is read before the loop so each pass of the do-while writes the
            // chunk read last; any IOException is caught and ignored.
            bis.read(buf);
            do {
                bos.write(buf);
            } while(bis.read(buf) != -1);
        } catch (IOException e) {
        } finally {
            try {
                // Both streams are closed in finally so the file handles are released even when
                // the copy stops early.
                if (bis != null) bis.close();
                if (bos != null) bos.close();
            } catch (IOException e) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen to Localytics each time it comes to the foreground, separate from
        // the launch event tagged in onCreate.
        Localytics.tagScreen("Add Child Screen");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    captureImage();
                }
                return;
            case MY_PERMISSIONS_REQUEST_GALLERY:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    pickFromGallery();
                }
                return;
        }
    }
}
