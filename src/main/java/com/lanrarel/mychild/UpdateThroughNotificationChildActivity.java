/*
 * Edits a stored child profile, or adds a new one, through a form whose result is posted to the
 * server and then mirrored into the cached user object. onCreate loads the cached user and looks
 * up the child named by the "childid" extra, and initViews fills the form from it. The Continue
 * handler set in onStart runs valid() and then either updateUser or registerUser, depending on the
 * button text. valid() copies the form into the name/birthDay/gender/height/weight fields and the
 * shared params map, and the network callbacks later read those same fields in updateChild or
 * addChild. Photos come from the camera or the gallery after permission checks, pass through
 * onActivityResult into previewCapturedImage, and end up in imageType and mCurrentPhotoPath, which
 * are saved with the child.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.localytics.android.Localytics;
import com.lanrarel.mychild.camera.CameraImage;
import com.lanrarel.mychild.camera.CreatingFile;
import com.lanrarel.mychild.controller.AppController;
import com.lanrarel.mychild.homescreen.UpdatedMainActivity;
import com.lanrarel.mychild.model.CachingObj;
import com.lanrarel.mychild.model.Child;
import com.lanrarel.mychild.model.Logger;
import com.lanrarel.mychild.model.User;
import com.lanrarel.mychild.utils.Gdata;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the permission callback so a camera or gallery action that had to wait for a runtime
 * permission is resumed once the user grants it.
 */
public class UpdateThroughNotificationChildActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback{

    private EditText mName,mHeight, mWeight;
    private TextView mBirthDay, cameraInfo;
    private RadioGroup mGenderGroup;
    private RadioButton mGender;
    private Button mContinue;
    /**
     * Filled by valid() from the trimmed form values and read again only after the server answers,
     * so they hold whatever was on screen at the last Continue tap.
     */
    private String name, birthDay, gender, height, weight;
    private ProgressDialog pDialog;
    private ImageView imgBirthday, imgPreview, imgCamera;
    /**
     * year, month and day seed the date picker; month keeps Calendar's 0-based numbering, which
     * DatePickerDialog expects.
     */
    private int year = 0;
    private int month = 0;
    private int day = 0;
    private Child child;
    /**
     * For imageType 1 this is an absolute file path; for imageType 2 it is a content URI string;
     * either form is stored on the child as its image path.
     */
    private String mCurrentPhotoPath;
    private CachingObj cachingObj;
    static private String TAG = "UPDATE CHILD";
    private User user;
    /**
     * 0 means no photo, 1 a camera file decoded from a path, 2 a gallery URI; initViews' switch
     * reads the saved value back using the same numbering.
     */
    private int imageType = 0;
    private Bitmap bitmap;
    private Uri fileUri;
    /**
     * Form body shared by updateUser and registerUser; valid() overwrites its six keys on each
     * successful validation.
     */
    private Map<String, String> params = new HashMap<String, String>();
    private ContextThemeWrapper themedContext;
    private Calendar calendar;
    /**
     * The two request codes tell onRequestPermissionsResult whether to resume the camera capture
     * or the gallery pick.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 1;
    private static final int MY_PERMISSIONS_REQUEST_GALLERY = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_child);
        cachingObj = new CachingObj();
        // The cached user is read under the key "user"; its children are searched for the id
        // passed in the "childid" extra.
        user = (User) CachingObj.readObject(this, "user");
        String child_id = getIntent().getStringExtra("childid");
        ArrayList<Child> list = user.getChildren();
        for (int i = 0;i<list.size();i++){
            // If the extra is missing or no id matches, child stays null, the form opens empty and
            // Continue goes to registerUser instead of updateUser.
            if (list.get(i).getId().equals(child_id)){
                child = list.get(i);
                break;
            }
        }
        initViews();

        // Analytics event recording that this screen was launched.
        Map<String, String> props = new HashMap<String,String>();
        props.put("Update Child Notification","Launched");
        Localytics.tagEvent("Update Child Notification Activity", props);

    }

    /**
     * Looks up the views, wires the date and photo triggers and, when a child was found, prefills
     * every field; any exception here ends the activity through finish().
     */
    private void initViews(){

        try {

            mContinue = (Button) findViewById(R.id.add_child);
            mName = (EditText) findViewById(R.id.name);
            mBirthDay = (TextView) findViewById(R.id.birthday);
            mHeight = (EditText) findViewById(R.id.height);
            mWeight = (EditText) findViewById(R.id.weight);
            mGenderGroup = (RadioGroup) findViewById(R.id.gender_group);
            imgBirthday = (ImageView) findViewById(R.id.img_birthday);
            imgBirthday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 999 is the only dialog id onCreateDialog answers, with a date picker.
                    showDialog(999);
                }
            });
            imgPreview = (ImageView) findViewById(R.id.image_preview);
            imgCamera = (ImageView) findViewById(R.id.img_camera);
            cameraInfo = (TextView) findViewById(R.id.camera_text);
            // The picker opens on today's date unless the user has already chosen one.
            calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DATE);
            mBirthDay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(999);
                }
            });

            if (child != null){
                mName.setText(child.getName());
                mBirthDay.setText(child.getBirthday());
                mHeight.setText(child.getHeight());
                mWeight.setText(child.getWeight());
                // This text is what the Continue handler compares against to choose updateUser
                // over registerUser.
                mContinue.setText("Update");
                // Any stored gender other than exactly "Male" checks the female button.
                if (child.getGender().equals("Male")){
                    ((RadioButton) mGenderGroup.findViewById(R.id.male)).setChecked(true);
                }
                else {
                    ((RadioButton) mGenderGroup.findViewById(R.id.female)).setChecked(true);
                }

                // Restores the saved photo according to the child's imageType; failures are only
                // logged, so the rest of the form stays usable.
                try {
                    switch (child.getImageType()){
                        case 0:
                            imgPreview.setVisibility(View.INVISIBLE);
                            break;
                        case 1:
                            Logger.log(Logger.MAIN_ACTIVITY, "1 child.getImagePath() :" + child.getImagePath());
                            cameraInfo.setText("Update " + child.getName() + " photo (Optional)");
                            // Copying the type and path here means an update without a new photo
                            // keeps the existing one; case 2 gets the same effect through
                            // previewCapturedImage.
                            imageType = 1;
                            mCurrentPhotoPath = child.getImagePath();

                            BitmapFactory.Options options = new BitmapFactory.Options();
                            imgPreview.setVisibility(View.VISIBLE);
                            // A sample size of 8 decodes at 1/8 of the width and height, so a
                            // 4000x3000 photo becomes 500x375, which is 1/64 of the pixels.
                            options.inSampleSize = 8;
                            Bitmap bitmap = BitmapFactory.decodeFile(child.getImagePath(), options);
                            imgPreview.setImageBitmap(bitmap);
                            break;
                        case 2:
                            Logger.log(Logger.MAIN_ACTIVITY, "2 child.getImagePath() :" + child.getImagePath());
                            cameraInfo.setText("Update " + child.getName() + " photo (Optional)");
                            Uri uri = Uri.parse(child.getImagePath());
                            imgPreview.setVisibility(View.VISIBLE);
                            // previewCapturedImage with a non-null URI sets imageType to 2 and
                            // mCurrentPhotoPath back to this same URI string.
                            previewCapturedImage(uri);
                            break;
                        default:
                            imgPreview.setVisibility(View.INVISIBLE);
                            break;
                    }

                } catch (Exception e){
                    Logger.log(Logger.MAIN_ACTIVITY, e.toString());
                    e.printStackTrace();
                }

            }


            imgCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseImageType();
                }
            });

            cameraInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseImageType();
                }
            });

            setFonts();

            // The themed context is used by chooseImageType to build its AlertDialog, with the
            // Holo light dialog theme on API 11 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                themedContext = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            else
                themedContext = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);


        } catch (Exception e){
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Applies one typeface to the form controls; any exception is printed and the remaining
     * controls keep their default font.
     */
    private void setFonts(){

        try{

            mContinue.setTypeface(MainActivity.fonts.aveirRegular());
            mName.setTypeface(MainActivity.fonts.aveirRegular());
            mBirthDay.setTypeface(MainActivity.fonts.aveirRegular());
            mWeight.setTypeface(MainActivity.fonts.aveirRegular());
            mHeight.setTypeface(MainActivity.fonts.aveirRegular());
            RadioButton rb = (RadioButton) mGenderGroup.findViewById(R.id.male);
            RadioButton rb1 = (RadioButton) mGenderGroup.findViewById(R.id.female);
            rb.setTypeface(MainActivity.fonts.aveirRegular());
            rb1.setTypeface(MainActivity.fonts.aveirRegular());
            ((TextView) findViewById(R.id.info_first)).setTypeface(MainActivity.fonts.aveirRegular());
            ((TextView) findViewById(R.id.info_second)).setTypeface(MainActivity.fonts.aveirRegular());
            mContinue.setTypeface(MainActivity.fonts.aveirRegular());
            cameraInfo.setTypeface(MainActivity.fonts.aveirRegular());

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The listener is attached in onStart, so it is set again each time the activity returns
        // to the foreground, replacing the previous one.
        mContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A failed validation also reopens the date picker, even when the problem is
                    // an empty text field.
                    if (valid()){
                        if (mContinue.getText().equals("Update"))
                            updateUser();
                        else
                            registerUser();
                    } else
                        showDialog(999);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Method to make json object request where json response starts with {
     * */
    private void newTestRequest() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.show();
        // making fresh volley request and getting json
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.POST, Gdata.BASE_URL + "v1/child", (JSONObject) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        pDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                pDialog.dismiss();
            }
        }){

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> submitMap = new HashMap<String, String>();
                submitMap.put("name", name);
                submitMap.put("dob", birthDay);
                submitMap.put("gender", gender);
                submitMap.put("user", "1");
                submitMap.put("height", height);
                submitMap.put("weight", weight);
                return submitMap;

            }

        };

        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, TAG);

    }

    /**
     * Reads the trimmed form values into the fields and, only when all checks pass, fills params,
     * so the requests always send the last valid input.
     */
    private boolean valid(){
        name = mName.getText().toString().trim();
        birthDay = mBirthDay.getText().toString().trim();
        height = mHeight.getText().toString().trim();
        weight = mWeight.getText().toString().trim();
        mGender = (RadioButton) mGenderGroup.findViewById(mGenderGroup.getCheckedRadioButtonId());
        gender = mGender.getText().toString();

        // A birthday text that still contains "Click" is taken to be the unchosen placeholder
        // rather than a date.
        if (birthDay.contains("Click")){
            Toast.makeText(UpdateThroughNotificationChildActivity.this, "Invalid date of birth", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if(name.length()<=0 || birthDay.length()<=0 || height.length()<=0 || weight.length()<=0){
            Toast.makeText(UpdateThroughNotificationChildActivity.this, "Please fill all the details", Toast.LENGTH_SHORT).show();
            return false;
        } else {

            // The user is re-read from the cache so params carry the current user id.
            user = (User) CachingObj.readObject(this, "user");
            Logger.log(Logger.MAIN_ACTIVITY, "nmae :" + name);
            Logger.log(Logger.MAIN_ACTIVITY, "dob :" + birthDay);
            Logger.log(Logger.MAIN_ACTIVITY, "User Id :" + user.getId());
            Logger.log(Logger.MAIN_ACTIVITY, "height :" + height);
            Logger.log(Logger.MAIN_ACTIVITY, "weight :" + weight);

            params.put("name", name);
            params.put("dob", birthDay);
            params.put("gender", gender);
            params.put("userid", user.getId());
            params.put("height", height);
            params.put("weight", weight);
            return true;
        }
    }

    /**
     * Posts the edited child to v1/child with the method-override header; only a JSON reply whose
     * "status" is true leads updateChild to write the cache and then closes the screen.
     */
    private void updateUser() throws JSONException {

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait..");
        pDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Gdata.BASE_URL + "v1/child",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            pDialog.dismiss();
                            JSONObject jsonObject = new JSONObject(response);
                            // A reply without a boolean "status", or one that is not JSON, throws
                            // here and lands in the catch with the failure toast; a false status
                            // only dismisses the dialog.
                            boolean success = jsonObject.getBoolean("status");
                            if (success){
                                updateChild();
                                finish();
                                Toast.makeText(getApplicationContext(), "Child updated successfully", Toast.LENGTH_SHORT).show();}
                        }
                        catch (Exception e){
                            pDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Child updating failed. Try again", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        Toast.makeText(UpdateThroughNotificationChildActivity.this, "Child updating failed due to\n" + error.toString(), Toast.LENGTH_LONG).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                // Adds the child's id to the shared params just before Volley reads the body.
                params.put("childid", child.getId());
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Basic authorization from a fixed user:password pair, Base64-encoded with NO_WRAP
                // so no line break ends up inside the header value.
                headers.put("Authorization", String.format("Basic %s",
                        Base64.encodeToString(String.format("%s:%s",
                                "api-user@mail.example", "YOUR_API_PASSWORD").getBytes(), Base64.NO_WRAP)));
                // This header is the only request difference from registerUser, which posts the
                // same params to the same URL without it.
                headers.put("x-http-method-override","UPDATE");
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, TAG);
    }

    /**
     * Changes the loaded child object first, then writes that same object back into the cached
     * user's list at the slot with the same id. If no cached child has that id, nothing is cached
     * and no result code is set.
     */
    private void updateChild(){
        child.setName(name);
        child.setHeight(height);
        child.setWeight(weight);
        child.setBirthday(birthDay);
        child.setGender(gender);
        child.setImageType(imageType);
        Logger.log(Logger.MAIN_ACTIVITY, "U mCurrentPhotoPath :" + mCurrentPhotoPath);
        child.setImagePath(mCurrentPhotoPath);

        // valid() may have reloaded user from the cache, so the matching slot is found by id and
        // overwritten with the edited child before the whole user is written back.
        for (int i = 0; i < user.getChildren().size(); i++) {
            Child c = user.getChildren().get(i);
            if (c.getId().equals(child.getId())){
                // Result code 100 is the same one registerUser sets for a caller that is still
                // open.
                setResult(100);
                user.getChildren().set(i, child);
                CachingObj.writeObject(this, "user", user);
                break;
            }
        }
    }

    /**
     * Posts a new child to v1/child; on a true "status" it reads the returned "childid", caches
     * the child through addChild and then either returns to a running caller or opens the home
     * screen.
     */
    private void registerUser() throws JSONException {

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait..");
        pDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Gdata.BASE_URL + "v1/child",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            // Guarded so that a dialog already dismissed or never shown is not
                            // dismissed again.
                            if (pDialog != null && pDialog.isShowing())
                                pDialog.dismiss();
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("status");
                            if (success){
                                // getString throws when "childid" is absent; the catch below then
                                // shows the failure toast and the screen stays open.
                                String childId = jsonObject.getString("childid");
                                addChild(childId);
                                // When MainActivity is active, result 100 is handed back on
                                // finish; otherwise UpdatedMainActivity is started fresh, and
                                // CLEAR_TOP removes any activities above an existing instance.
                                if(MainActivity.active){
                                    setResult(100);
                                } else {
                                    Intent intent = new Intent(UpdateThroughNotificationChildActivity.this, UpdatedMainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                                finish();
                                Toast.makeText(getApplicationContext(), "Child added successfully", Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (Exception e){
                            Toast.makeText(getApplicationContext(), "Child adding failed. Try again", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        Toast.makeText(UpdateThroughNotificationChildActivity.this, "Child adding failed due to\n" + error.toString(), Toast.LENGTH_LONG).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", String.format("Basic %s",
                        Base64.encodeToString(String.format("%s:%s",
                                "api-user@mail.example", "YOUR_API_PASSWORD").getBytes(), Base64.NO_WRAP)));

                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, TAG);
    }

    /**
     * Builds a new Child from the validated fields and the server id, appends it to the freshly
     * read cached user, writes the user back and tags an analytics event; the local child shadows
     * the field, so the field is left as it is.
     */
    private void addChild(String id) {

        try {
            Child child = new Child();
            child.setId(id);
            child.setName(name);
            child.setGender(gender);
            child.setWeight(weight);
            child.setHeight(height);
            child.setBirthday(birthDay);
            child.setImageType(imageType);
            Logger.log(Logger.MAIN_ACTIVITY, "A mCurrentPhotoPath :" + mCurrentPhotoPath);
            child.setImagePath(mCurrentPhotoPath);
            // Reading the cache again just before appending keeps the write based on the latest
            // stored user rather than the one loaded in onCreate.
            user = (User) CachingObj.readObject(this, "user");
            ArrayList<Child> newChildList = user.getChildren();
            newChildList.add(child);
            user.setChildren(newChildList);
            CachingObj.writeObject(this, "user", user);

            Map<String, String> props = new HashMap<String,String>();
            props.put("Child Added","true");
            props.put("Child name",name);
            props.put("Child gender",gender);
            props.put("Child birthday",birthDay);
            Localytics.tagEvent("Add Child", props);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds an intent with no "childid" extra, so a screen started this way finds no child and
     * opens in add mode.
     */
    public static Intent getIntent(Context mContext){
        Intent intent = new Intent(mContext,UpdateThroughNotificationChildActivity.class);
        return intent;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        // The picker's maximum date is now, so a birthday in the future cannot be chosen; any
        // other id yields no dialog.
        if (id == 999) {
            DatePickerDialog dpd = new DatePickerDialog(this, myDateListener, year, month, day);
            dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
            return dpd;
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // DatePicker months are 0-based, so 15 March 2020 arrives as month 2 and is shown as
            // "2020-3-15", with no zero padding.
            showDate(year, month + 1, dayOfMonth);
        }
    };

    private void showDate(int year, int month, int day) {
        mBirthDay.setText(new StringBuilder().append(year)
                .append("-").append(month).append("-").append(day));
    }

    /**
     * Creates the target file under "/PROFILE/" and records its path before launching the camera,
     * because the camera result carries no data and previewCapturedImage decodes from
     * mCurrentPhotoPath.
     */
    private void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        CreatingFile creatingFile = new CreatingFile();
        try {
            File f = creatingFile.setUpPhotoFile("/PROFILE/");
            mCurrentPhotoPath = f.getAbsolutePath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        } catch (IOException e) {
            e.printStackTrace();
            // If the file cannot be created, the camera is not launched at all.
            return;
        }

        startActivityForResult(intent, Gdata.CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    /**
     * Shows the choices from R.array.image_type, where index 0 runs the camera flow and index 1
     * the gallery flow, each first checking its own permissions.
     */
    private void chooseImageType() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
            builder.setTitle("Choose from below").setItems(R.array.image_type, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    switch (which){
                        case 0:
                            // camera
                            int cameraPermissionCheck = ContextCompat.checkSelfPermission(UpdateThroughNotificationChildActivity.this,
                                    Manifest.permission.CAMERA);

                            if (cameraPermissionCheck == PackageManager.PERMISSION_GRANTED) {
                                captureImage();
                            } else {
                                requestPermission();
                            }
                            break;
                        case 1:
                            // gallery
                            int galleryPermissionCheck = ContextCompat.checkSelfPermission(UpdateThroughNotificationChildActivity.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

                            int galleryPermissionCheck1 = ContextCompat.checkSelfPermission(UpdateThroughNotificationChildActivity.this,
                                    Manifest.permission.READ_EXTERNAL_STORAGE);

                            // The gallery path proceeds only if both storage permissions are
                            // granted; otherwise it asks for them and waits for the permission
                            // callback.
                            if (galleryPermissionCheck == PackageManager.PERMISSION_GRANTED && galleryPermissionCheck1 == PackageManager.PERMISSION_GRANTED) {
                                pickFromGallery();
                            } else {
                                requestGalleryPermission();
                            }
                            break;
                    }
                }
            });
            builder.show();
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    private void requestGalleryPermission() {
        try {
            // The request is made only when no rationale is due; when one is, nothing is shown and
            // the tap has no effect.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)){
                // here we are requesting the camera and storage permissions
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_GALLERY);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void requestPermission() {
        try {
            // Asks for the same three permissions as requestGalleryPermission; only the request
            // code differs, so the callback knows which action to resume.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)){
                // here we are requesting the camera and storage permissions
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_CAMERA);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void pickFromGallery() {

        try {
            // ACTION_PICK on the external images collection returns the chosen image's content URI
            // in the result intent.
            Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(galleryIntent, Gdata.REQUEST_CODE_GALLERY);
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A camera result passes null so the preview decodes the file prepared in captureImage; a
        // gallery result passes the picked URI.
        if (requestCode == Gdata.CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // photo taken with the camera
                previewCapturedImage(null);
            }

        } else if (requestCode == Gdata.REQUEST_CODE_GALLERY) {
            // A cancelled gallery pick, with no data or with RESULT_CANCELED, leaves the current
            // photo unchanged.
            if (data != null)
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        try {
                            Uri selectedImage = data.getData();
                            previewCapturedImage(selectedImage);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        }
    }

    /**
     * Shows the chosen photo and records how it should be stored: null means the camera file at
     * mCurrentPhotoPath (type 1), and any URI means a gallery image whose string form becomes the
     * path (type 2).
     */
    public void previewCapturedImage(Uri mImageCaptureUri) {
        try {

            imgPreview.setVisibility(View.VISIBLE);
            if (mImageCaptureUri == null){
                BitmapFactory.Options options = new BitmapFactory.Options();
                imageType = 1;
                options.inSampleSize = 8;
                bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath,
                        options);
                imgPreview.setImageBitmap(bitmap);
                CameraImage ci = new CameraImage(this);
                // CameraImage receives the reduced 1/8 bitmap together with the original file
                // path.
                ci.onPhotoTaken(bitmap, mCurrentPhotoPath);
            } else {
                imageType = 2;
                fileUri = mImageCaptureUri;
                mCurrentPhotoPath = mImageCaptureUri.toString();
                // setImageURI decodes the image at full size on the UI thread, unlike the sampled
                // decode used for camera files.
                imgPreview.setImageURI(mImageCaptureUri);
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void saveFile(Uri sourceuri)
    {
        String sourceFilename= sourceuri.getPath();
        String destinationFilename = Environment.getExternalStorageDirectory().getPath()
                + File.separatorChar + "abc.mp3";

        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(sourceFilename));
            bos = new BufferedOutputStream(new FileOutputStream(destinationFilename, false));
            byte[] buf = new byte[1024];
            bis.read(buf);
            do {
                bos.write(buf);
            } while(bis.read(buf) != -1);
        }
        catch (IOException e) {}
        finally {
            try {
                if (bis != null) bis.close();
                if (bos != null) bos.close();
            }
            catch (IOException e) { }
        }
    }

    /**
     * Tags the screen view with analytics each time the activity comes to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Localytics.tagScreen("Add Child Screen");
    }

    // Routes the hardware back key to onBackPressed
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Build.VERSION.SDK is the API level as a string; requiring a repeat count of 0 means a
        // held back key triggers only once.
        if (Integer.parseInt(Build.VERSION.SDK) > 5
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onBackPressed() {

        // Every back press opens UpdatedMainActivity, reusing it if it is already on top, and
        // finishes this screen without saving the form.
        Intent setIntent = new Intent(this, UpdatedMainActivity.class);
        setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(setIntent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // The first result belongs to CAMERA, the first entry of the requested array, so
            // capture resumes once the camera is granted.
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    captureImage();

                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_GALLERY: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    pickFromGallery();

                }
                return;
            }
        }
    }
}
