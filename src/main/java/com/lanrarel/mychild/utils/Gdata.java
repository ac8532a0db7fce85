package com.lanrarel.mychild.utils;

public class Gdata {


    /**
     * This starts empty and must be assigned before any request, since every path is appended to
     * it.
     */
    public static String BASE_URL = "";
    public static final String BABY_ANALYSIS = "/analysis";
    /** Child resource path*/
    public static final String GET_CHILD = "/v1/child";
    /** The response from parent*/
    public static final String ANSWER = "v1/answer";
    /** Add user to the server*/
    public static final String ADD_USER = "v1/user/";
    /** Add child to the server*/
    public static final String ADD_CHILD = "v1/child";
    /** user login => on the basis of email and password*/
    public static final String EMAIL_LOGIN = "v1/user/login/";
    /** Blog resource path*/
    public static final String BLOG = "v1/blog";
    /** Question resource path*/
    public static final String QUESTION = "v1/question";
    /** Basic Authentication User name*/
    public static final String BASIC_AUTH_UNAME = "YOUR_BASIC_AUTH_USERNAME";
    /** Basic Authentication Password*/
    public static final String BASIC_AUTH_PASSWORD = "YOUR_BASIC_AUTH_PASSWORD";
    /** Intent Filter Action Registered*/
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    /** Key for the token sent state*/
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    /** Image Directory name */
    public static final String IMAGE_DIRECTORY_NAME = "MyChild";
    /** Camera image capture request code */
    public static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    /** Camera video capture request code */
    public static final int CAMERA_CAPTURE_VIDEO_REQUEST_CODE = 200;
    /** Media type image */
    public static final int MEDIA_TYPE_IMAGE = 1;
    /** Media type video */
    public static final int MEDIA_TYPE_VIDEO = 2;
    /** Request code for selecting an image from the gallery */
    public static final int REQUEST_CODE_GALLERY = 3;




}
