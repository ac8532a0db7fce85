/*
 * Routes log messages by a numeric type to Android's Log. Only GCM, BLOG_NOTIFICATION, EDIT_CHILD
 * and UPDATE_CHILD produce output. Every other listed type hits an empty case, and unknown types
 * go to log(String), whose body is empty. Long messages for the last three types are split so each
 * logged piece is at most 4000 characters.
 */
package com.lanrarel.mychild.model;

import android.util.Log;

public class Logger {
    /**
     * Type codes are not contiguous, and each value must stay distinct because they are used as
     * switch case labels.
     */
    public static final int MAIN_ACTIVITY = 0;
    public static final int BLOGS = 1;
    public static final int QUESTION = 2;
    public static final int NOTE = 3;
    public static final int LOGIN=6;
    public static final int CHILD_DETAILS=13;
    public static final int ADD_CHILD=14;
    public static final int QUESTION_COMPLETE_LIST = 15;
    public static final int ANALYSIS = 16;
    public static final int RESULTS = 17;
    public static final int BLOG_NOTIFICATION=18;
    public static final int EDIT_CHILD=19;
    public static final int UPDATE_CHILD=20;
    public static final int GCM=5;
    /**
     * Global switch: when false, log(int, String) returns without writing anything for any type.
     */
    static boolean showlog = true;
    static String TAG = "stylBusiness";

    /**
     * Empty body, so calls here, including the default branch below, write nothing.
     */
    public static void log(String msg) {
    }

    public static void log(int type, String msg){
        try {
            if (showlog){
                switch (type) {
                    case MAIN_ACTIVITY:
                        break;
                    case BLOGS:
                        break;
                    case QUESTION:
                        break;
                    case NOTE:
                        break;
                    case LOGIN:
                        break;
                    case CHILD_DETAILS:
                        break;
                    case ADD_CHILD:
                        break;
                    case QUESTION_COMPLETE_LIST:
                        break;
                    case ANALYSIS:
                        break;
                    case RESULTS:
                        break;
                    case GCM:
                        Log.d("GCM", msg);
                        break;
                    case BLOG_NOTIFICATION:
                        // Splits into 4000-character pieces. For example, 9000 characters gives
                        // chunkCount 2, logging 0–4000 and 4000–8000, and then the rest from 8000,
                        // because max 12000 passes the end.
                        if(msg.length()>4000){
                            Log.v("BLOG NOTIFICATION", "length = "+msg.length());
                            int chunkCount = msg.length() / 4000;     // integer division
                            for (int i = 0; i <= chunkCount; i++) {
                                int max = 4000 * (i + 1);
                                if (max >= msg.length()) {
                                    Log.v("BLOG NOTIFICATION", msg.substring(4000 * i));
                                } else {
                                    Log.v("BLOG NOTIFICATION", msg.substring(4000 * i, max));
                                }
                            }
                        }else {
                            Log.v("BLOG NOTIFICATION", msg);
                        }
                        break;
                    case EDIT_CHILD:
                        // Same 4000-character splitting as the blog notification case, under the
                        // "EDIT CHILD" tag.
                        if(msg.length()>4000){
                            Log.v("EDIT CHILD", "length = "+msg.length());
                            int chunkCount = msg.length() / 4000;     // integer division
                            for (int i = 0; i <= chunkCount; i++) {
                                int max = 4000 * (i + 1);
                                if (max >= msg.length()) {
                                    Log.v("EDIT CHILD", msg.substring(4000 * i));
                                } else {
                                    Log.v("EDIT CHILD", msg.substring(4000 * i, max));
                                }
                            }
                        }else {
                            Log.v("EDIT CHILD", msg);
                        }
                        break;
                    case UPDATE_CHILD:
                        // Same 4000-character splitting under the "UPDATE CHILD" tag.
                        if(msg.length()>4000){
                            Log.v("UPDATE CHILD", "length = "+msg.length());
                            int chunkCount = msg.length() / 4000;     // integer division
                            for (int i = 0; i <= chunkCount; i++) {
                                int max = 4000 * (i + 1);
                                if (max >= msg.length()) {
                                    Log.v("UPDATE CHILD", msg.substring(4000 * i));
                                } else {
                                    Log.v("UPDATE CHILD", msg.substring(4000 * i, max));
                                }
                            }
                        }else {
                            Log.v("UPDATE CHILD", msg);
                        }
                        break;
                    default:
                        log(msg);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
