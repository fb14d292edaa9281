/*
 * Holds one member's profile as plain private fields with a getter and setter for each, with no
 * checks and no derived values. The class is Serializable but declares no serialVersionUID, so
 * Java computes one from the class's shape. Adding, removing or retyping a field therefore makes
 * users stored earlier unreadable, and SessionManagerPref.getUserDetail then returns a blank User.
 */
package com.cyronor.communityapp.model;

import java.io.Serializable;

/**
 * The logged-in member as LoginFragment reads it from login_api and PersonalInfoFragment edits it.
 * Session keeps it serialized in the preferences.
 */
public class User implements Serializable {
    /**
     * Numeric fields default to 0 until set, so a user that was never filled in reads as id 0,
     * with sect, state and district also 0.
     */
    private int id;
    private int sect;
    private int sub_sect;
    private int state;
    private int district;
    /**
     * String fields start as "", so getters return an empty string rather than null for anything
     * never set.
     */
    private String user_id = "";
    private String first_name = "";
    private String last_name = "";
    private String father_name = "";
    private String mother_name = "";
    /**
     * The date of birth is kept as text in whatever form the caller sets; nothing here parses or
     * checks it.
     */
    private String dob = "";
    private String address = "";
    private String city = "";
    private String house_type = "";
    /**
     * Kept as text, so leading zeros or a + prefix survive.
     */
    private String mobile = "";
    /**
     * aadhar holds the number as text, apart from the aadhar_card flag below; the class keeps no
     * link between the two.
     */
    private String aadhar = "";
    private String occupation = "";
    private String email = "";
    private String blood_grp = "";
    private String gender = "";
    private String police_station = "";
    private String marital_status = "";
    private String qualification = "";
    private String profile_img = "";
    /**
     * Document flags default to false, and their getters use the get prefix rather than is.
     */
    private boolean aadhar_card;
    private boolean passport;
    private boolean pan_card;
    private boolean voter_card;
    private boolean raashan_card;
    private boolean bank_account;
    private boolean caste_certificate;

    public int getId() {
        return id;
    }

    /**
     * Setters change only this object, so a session stored earlier keeps the old value until
     * setUserDetail is called again.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getSect() {
        return sect;
    }

    public void setSect(int sect) {
        this.sect = sect;
    }

    /**
     * sub_sect is an int like sect; the class does not check that it belongs to the sect set
     * beside it.
     */
    public int getSub_sect() {
        return sub_sect;
    }

    public void setSub_sect(int sub_sect) {
        this.sub_sect = sub_sect;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getDistrict() {
        return district;
    }

    public void setDistrict(int district) {
        this.district = district;
    }

    /**
     * user_id is a String kept apart from the numeric id, and nothing here relates the two.
     */
    public String getUser_id() {
        return user_id;
    }

    /**
     * Setters store the argument as given: passing null replaces the "" default, and the matching
     * getter then returns null.
     */
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getFather_name() {
        return father_name;
    }

    public void setFather_name(String father_name) {
        this.father_name = father_name;
    }

    public String getMother_name() {
        return mother_name;
    }

    public void setMother_name(String mother_name) {
        this.mother_name = mother_name;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getHouse_type() {
        return house_type;
    }

    public void setHouse_type(String house_type) {
        this.house_type = house_type;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAadhar() {
        return aadhar;
    }

    public void setAadhar(String aadhar) {
        this.aadhar = aadhar;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBlood_grp() {
        return blood_grp;
    }

    public void setBlood_grp(String blood_grp) {
        this.blood_grp = blood_grp;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPolice_station() {
        return police_station;
    }

    public void setPolice_station(String police_station) {
        this.police_station = police_station;
    }

    public String getMarital_status() {
        return marital_status;
    }

    public void setMarital_status(String marital_status) {
        this.marital_status = marital_status;
    }

    public String getQualification() {
        return qualification;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    public String getProfile_img() {
        return profile_img;
    }

    public void setProfile_img(String profile_img) {
        this.profile_img = profile_img;
    }

    public boolean getAadhar_card() {
        return aadhar_card;
    }

    /**
     * Flag setters take a primitive boolean, so unlike the String setters they can never store
     * null.
     */
    public void setAadhar_card(boolean aadhar_card) {
        this.aadhar_card = aadhar_card;
    }

    public boolean getPassport() {
        return passport;
    }

    public void setPassport(boolean passport) {
        this.passport = passport;
    }

    public boolean getPan_card() {
        return pan_card;
    }

    public void setPan_card(boolean pan_card) {
        this.pan_card = pan_card;
    }

    public boolean getVoter_card() {
        return voter_card;
    }

    public void setVoter_card(boolean voter_card) {
        this.voter_card = voter_card;
    }

    public boolean getRaashan_card() {
        return raashan_card;
    }

    public void setRaashan_card(boolean raashan_card) {
        this.raashan_card = raashan_card;
    }

    public boolean getBank_account() {
        return bank_account;
    }

    public void setBank_account(boolean bank_account) {
        this.bank_account = bank_account;
    }

    public boolean getCaste_certificate() {
        return caste_certificate;
    }

    public void setCaste_certificate(boolean caste_certificate) {
        this.caste_certificate = caste_certificate;
    }
}
