/*
 * Backs a screen where the user writes a note with a title, a description and an optional image.
 * The note is then added to or replaced in the current child's saved notes, and the whole user is
 * written back to the cache. onCreateView binds the fields and reads the cached user, and
 * onViewStateRestored fills the form from NoteFragment's note when one is set. The image is either
 * a camera capture decoded into a bitmap (type 1) or a gallery uri (type 2), recorded by
 * previewCapturedImage; addNote and updateNote copy that state into the note and then reset it to
 * type 0.
 */
package com.lanrarel.mychild.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanrarel.mychild.MainActivity;
import com.lanrarel.mychild.R;
import com.lanrarel.mychild.camera.CameraImage;
import com.lanrarel.mychild.camera.CreatingFile;
import com.lanrarel.mychild.model.CachingObj;
import com.lanrarel.mychild.model.Child;
import com.lanrarel.mychild.model.Logger;
import com.lanrarel.mychild.model.Note;
import com.lanrarel.mychild.model.User;
import com.lanrarel.mychild.utils.Gdata;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AddNoteFragment extends Fragment {

    private String TAG = "ADD NOTE FRAGMENT";


    private CachingObj cachingObj;
    private User user;

    private ContextThemeWrapper themedContext;

    private RecyclerView noteListContainer;

    private EditText title,desc;

    private ImageView imgPreview;

    private View view;

    /**
     * Holds the camera file's absolute path for type 1 or the gallery uri string for type 2, and
     * is copied into the note's image url on save.
     */
    String mCurrentPhotoPath = "";
    /**
     * 0 means no image, 1 a camera bitmap stored in the note as bytes, 2 a gallery uri stored only
     * as its string.
     */
    private int imageType = 0;
    private Uri fileUri = null;
    /**
     * The decoded camera image, or the bytes decoded back when editing a type 1 note; compressed
     * to PNG bytes when a type 1 note is saved.
     */
    private Bitmap bitmap = null;

    public static AddNoteFragment newInstance() {

        AddNoteFragment fragment = new AddNoteFragment();

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_add_note, container, false);

        title = (EditText)view.findViewById(R.id.title);
        desc = (EditText)view.findViewById(R.id.desc);


        title.setTypeface(MainActivity.fonts.aveirRegular());
        desc.setTypeface(MainActivity.fonts.aveirRegular());


        imgPreview = (ImageView)view.findViewById(R.id.imagePreview);

        // themedContext is used for the image choice dialog: a Holo dialog theme on API 11 and up,
        // a plain light theme below.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            themedContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        else
            themedContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar);



        cachingObj = new CachingObj();
        // The user is read once here, and addNote and updateNote change and write back this same
        // instance.
        user = (User)cachingObj.readObject(getActivity(), "user");

        return  view;
    }
    /**
     * Prefills the form from NoteFragment's static note when editing, and clears both fields when
     * there is none. For type 1 the stored bytes are decoded back into bitmap, so saving again
     * without a new image keeps the same bytes. For type 2 Picasso reloads the uri. A decode
     * failure is printed and leaves the preview unset.
     */
    private void setValues(){

        if(NoteFragment.getNote() != null){
            Note note = NoteFragment.getNote();

            title.setText(note.getHeading());
            desc.setText(note.getDesc());
            mCurrentPhotoPath = note.getImgUrl();
            imageType = note.getImageType();
            if(!note.getImgUrl().equals("")){
                if(note.getImageType() == 1){
                    try{
                        imgPreview.setVisibility(View.VISIBLE);
                        Bitmap b = BitmapFactory.decodeByteArray(note.getBytes(), 0, note.getBytes().length);
                        imgPreview.setImageBitmap(b);
                        bitmap = b;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else if(note.getImageType() == 2){
                    Uri uri = Uri.parse(note.getImgUrl());
                    imgPreview.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(uri).into(imgPreview);
                }
            }
        }else{
            title.setText("");
            desc.setText("");

        }

    }
    /**
     * Builds a new note from the form and replaces the note at position in the current child's
     * list. Both title and description must be nonblank after trimming; otherwise a toast is shown
     * and false is returned. Returns true only on success. Any exception, such as a position
     * outside the list, is printed and yields false.
     */
    public boolean updateNote(int position){

        try{
            String titleS,descS ;
            titleS = title.getText().toString().trim();
            descS = desc.getText().toString().trim();

            if(titleS.length()>0 && descS.length()>0 ){
                Note note = new Note();
                note.setDesc(descS);
                note.setHeading(titleS);
                note.setImgUrl(mCurrentPhotoPath);
                switch(imageType) {
                    case 0:
                        note.setImageType(0);
                        break;
                    case 1:
                        note.setImageType(1);
                        // Type 1 keeps the image inside the note as PNG bytes; type 2 keeps only
                        // the uri string in the image url.
                        note.setBytes(getByteArray(bitmap));

                        break;
                    case 2:
                        note.setImageType(2);

                        break;
                }
                // HomeFragment's static child supplies the list being edited. Because only the
                // user object is written to the cache, the list is also set on the user's child
                // with the same id.
                ArrayList<Note> noteList = HomeFragment.getChild().getSavedNoteLIst();
                noteList.set(position,note);
                HomeFragment.getChild().setSavedNoteLIst(noteList);
                ArrayList<Child> children = user.getChildren();
                for(int i = 0;i<children.size();i++){
                    if( HomeFragment.getChild().getId().equals(children.get(i).getId())){
                        children.get(i).setSavedNoteLIst(noteList);
                        user.setChildren(children);
                        // The cache is written only when a matching child is found; with none, the
                        // note still lands in HomeFragment's child in memory and true is still
                        // returned.
                        cachingObj.writeObject(getActivity(), "user", user);
                        break;
                    }
                }


                // Image state is reset so the next note starts with no image.
                imageType = 0;
                bitmap = null;
                fileUri = null;
                mCurrentPhotoPath = "";


                return true;
            }else {
                Toast.makeText(getActivity(), "Please add required fields",Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Same rules as updateNote, except the new note is appended to the end of the child's list
     * instead of replacing one.
     */
    public boolean addNote(){

        try{
            String titleS,descS ;
            titleS = title.getText().toString().trim();
            descS = desc.getText().toString().trim();

            if(titleS.length()>0 && descS.length()>0 ){
                Note note = new Note();
                note.setDesc(descS);
                note.setHeading(titleS);
                Logger.log(Logger.MAIN_ACTIVITY,"mCurrentPhotoPath :"+mCurrentPhotoPath);
                note.setImgUrl(mCurrentPhotoPath);

                switch(imageType) {
                    case 0:
                        note.setImageType(0);
                        break;
                    case 1:
                        note.setImageType(1);
                        note.setBytes(getByteArray(bitmap));

                        break;
                    case 2:
                        note.setImageType(2);

                        break;
                }

                ArrayList<Note> noteList = HomeFragment.getChild().getSavedNoteLIst();
                noteList.add(note);
                HomeFragment.getChild().setSavedNoteLIst(noteList);
                ArrayList<Child> children = user.getChildren();
                for(int i = 0;i<children.size();i++){
                    if( HomeFragment.getChild().getId().equals(children.get(i).getId())){
                        children.get(i).setSavedNoteLIst(noteList);
                        user.setChildren(children);
                        cachingObj.writeObject(getActivity(), "user", user);
                        break;
                    }
                }

                imageType = 0;
                bitmap = null;
                fileUri = null;
                mCurrentPhotoPath = "";

                return true;
            }else {
                Toast.makeText(getActivity(), "Please add required fields",Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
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

        // Called after super so the note's values replace whatever text the EditTexts restored on
        // their own.
        setValues();
    }

    /*
    * Capturing Camera Image will lauch camera app requrest image capture
    */
    private void captureImage() {
        // The target file is created under a NOTE folder before launching, and its path goes into
        // mCurrentPhotoPath, so previewCapturedImage can decode it from that path when called with
        // a null uri. If creating the file fails, the camera is not launched. The result goes to
        // the activity, not this fragment, under Gdata.CAMERA_CAPTURE_IMAGE_REQUEST_CODE.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try{

            File f = null;
                CreatingFile creatingFile = new CreatingFile();
                f = creatingFile.setUpPhotoFile("/NOTE/");

                mCurrentPhotoPath = f.getAbsolutePath();


            Uri uri = Uri.fromFile(f);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }catch (IOException e){
            e.printStackTrace();
            return;
        }

        // start the image capture Intent
        getActivity().startActivityForResult(intent, Gdata.CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    /*
   * Display image from a path to ImageView
   */
    public void previewCapturedImage(final Uri uri) {
        try {

            imgPreview.setVisibility(View.VISIBLE);
            // A null uri means the camera wrote to mCurrentPhotoPath. That file is decoded at one
            // eighth of each side (inSampleSize 8 turns 4000x3000 into 500x375) and handed to
            // CameraImage. A non-null uri is a gallery pick and is kept only as its string.
            if(uri == null){
                // bitmap factory
                BitmapFactory.Options options = new BitmapFactory.Options();
                imageType = 1;
                // downsizing image as it throws OutOfMemory Exception for larger
                // images
                options.inSampleSize = 8;

                bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, options);

                imgPreview.setImageBitmap(bitmap);
                CameraImage ci = new CameraImage(getActivity());
                ci.onPhotoTaken(bitmap, mCurrentPhotoPath);

            }else{
                imageType = 2;
                fileUri = uri;
                mCurrentPhotoPath = uri.toString();

                imgPreview.setImageURI(uri);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
    public Uri getOutputMediaFileUri(int type){
        // A null from getOutputMediaFile reaches Uri.fromFile, which rejects null with a
        // NullPointerException.
        return Uri.fromFile(getOutputMediaFile(type));
    }


    /**
     * Builds a timestamped name in a MyChild folder under the public Pictures directory, creating
     * the folder if needed; the file itself is not created. Names have one-second resolution.
     * Returns null if the folder can't be made or the type is neither image nor video.
     */
    private static File getOutputMediaFile(int type){
        File file = null;
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "MyChild");

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());

        if(type == Gdata.MEDIA_TYPE_IMAGE){
            file = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_"+ timeStamp + ".jpg");
        } else if(type == Gdata.MEDIA_TYPE_VIDEO) {
            file = new File(mediaStorageDir.getPath() + File.separator +
                    "VID_"+ timeStamp + ".mp4");
        }


        return file;
    }

    /**
     * Lets the user choose between capturing an image with the camera and picking one from the gallery.
     */
    private void chooseImageType(){
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
            builder.setTitle("Choose from below")
                    .setItems(R.array.image_type, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Item index 0 of R.array.image_type starts the camera and index 1 the
                            // gallery, so that array's order must match these cases.
                            switch (which){
                                case 0:
                                    captureImage();
                                    break;
                                case 1:
                                    pickFromGallery();
                                    break;

                            }
                        }
                    });
            builder.show();
        }catch (Exception e){
            e.printStackTrace();
        }



    }

    /**
     * Will pick image from gallery.
     */
    private void pickFromGallery(){
        try{
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // The chosen image comes back to the activity, not this fragment, under
            // Gdata.REQUEST_CODE_GALLERY.
            getActivity().startActivityForResult(galleryIntent, Gdata.REQUEST_CODE_GALLERY);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Will return the byte array of  given bitmap.
     * @param bmp  The bitmap.
     * @return     byte array which is converted from bitmap.
     */
    private byte[] getByteArray(Bitmap bmp){
        // PNG is lossless, so the quality value of 100 is ignored. A null bitmap or a failed
        // compression is printed and null is returned.
        byte[] byteArray = null;
        try{
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byteArray = stream.toByteArray();

        }catch (Exception e){
            e.printStackTrace();
        }
        return byteArray;

    }



}
