/*
 * Holds the parent's account data, login kind and app token together with the children and
 * received notifications, as plain fields with getters and setters; only getChildCount computes
 * anything. Everything reachable from the non-transient fields, each Child and Notification with
 * their own lists, is serialized along with the user, so the whole family is saved or lost as one
 * cache entry. Several fields have a setter but no getter here; they are still written and read
 * back through serialization.
 */
package com.lanrarel.mychild.model;

import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.Profile;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The signed-in parent, cached under "user" with its children and notifications. Strings start as
 * "" and lists empty. The Facebook profile, token and picture Uri are not Serializable, so they are
 * transient and come back null after a cache read.
 */
public class User implements Serializable {

    /**
     * Changing this id makes previously cached users unreadable.
     */
    static final long serialVersionUID = 1002L;
    private String id = "";
    private String name = "";
    private String email = "";
    /**
     * Unlike the transient accessToken below, this String survives a cache read.
     */
    private String myChildAccessToken = "";
    /**
     * 1 = Facebook, 2 = email.
     */
    private int typeOfUser = 0;
    private String fbId = "";
    /**
     * A String form of the Facebook token; not transient, so it is still present after a cache
     * read while accessToken comes back null.
     */
    private String fbAccessToken = "";
    private String gender = "";
    private String mobile = "";
    private String city = "";
    private String deviceId = "";
    private String address = "";
    private String age = "";
    private String country = "";
    private String dob = "";
    private String firstName = "";
    private String lastName = "";
    private String status = "";
    /**
     * Stored on its own, not derived from children; getChildCount counts the list instead, so
     * after children change the two may differ.
     */
    private int numberOfChildren = 0;
    private transient Uri imageUrl;
    private transient Profile profile;
    private transient AccessToken accessToken;
    /**
     * Set separately from children; nothing here keeps the ids and the Child objects matching.
     */
    private ArrayList<String> childIds = new ArrayList<>();
    private ArrayList<Child> children = new ArrayList<>();
    private ArrayList<Notification> notifications = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMyChildAccessToken() {
        return myChildAccessToken;
    }

    public void setMyChildAccessToken(String myChildAccessToken) {
        this.myChildAccessToken = myChildAccessToken;
    }

    public int getTypeOfUser() {
        return typeOfUser;
    }

    /**
     * Nothing checks the value; the default 0 is neither login kind until a sign-in sets one.
     */
    public void setTypeOfUser(int typeOfUser) {
        this.typeOfUser = typeOfUser;
    }

    public String getFbId() {
        return fbId;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public void setFbAccessToken(String fbAccessToken) {
        this.fbAccessToken = fbAccessToken;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setNumberOfChildren(int numberOfChildren) {
        this.numberOfChildren = numberOfChildren;
    }

    /**
     * The field is transient, so a value set here lasts only in memory and is null again once this
     * user is read back from the cache.
     */
    public void setImageUrl(Uri imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public void setChildIds(ArrayList<String> childIds) {
        this.childIds = childIds;
    }

    /**
     * The list itself, so callers add to and remove from it in place.
     */
    public ArrayList<Child> getChildren() {
        return children;
    }

    /**
     * Null is accepted: getChildren then returns null, while getChildCount reports 0.
     */
    public void setChildren(ArrayList<Child> children) {
        this.children = children;
    }

    /**
     * The children held in this object, as the home screen counts them.
     */
    public int getChildCount() {
        // The null check covers setChildren(null), giving 0 instead of a NullPointerException;
        // with two children in the list the result is 2.
        return children == null ? 0 : children.size();
    }

    public ArrayList<Notification> getNotifications() {
        return notifications;
    }

    /**
     * Each entry is serialized with the user, so the size of this list adds to every write of the
     * "user" cache entry.
     */
    public void setNotifications(ArrayList<Notification> notifications) {
        this.notifications = notifications;
    }
}
