package com.lansalor.commonaccount.Model.OneCloud;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.lansalor.commonaccount.Model.Mfa.AccessToken;

/**
 * Gson model of the data block of the login, token and profile answers: the account and its
 * token and MFA state. It is also what PreferenceManager stores as the user info.
 */
public class Data {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("token")
    @Expose
    private String token;
    /**
     * true when 2-step verification is on for the account
     */
    @SerializedName("mfa")
    @Expose
    private Boolean mfa;
    /**
     * false while the token is only "half baked", i.e. waits for the second factor
     */
    @SerializedName("authCompleted")
    @Expose
    private Boolean authCompleted;
    /**
     * "DISABLED", "ENABLED" or "LIMITED"
     */
    @SerializedName("mfaState")
    @Expose
    private String mfaState;
    /**
     * "PENDING", "NOT_REQUIRED" or "COMPLETED"
     */
    @SerializedName("mfaSetup")
    @Expose
    private String mfaSetup;
    @SerializedName("emailConfirmed")
    @Expose
    private Boolean emailConfirmed;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("firstName")
    @Expose
    private String firstName;
    @SerializedName("lastName")
    @Expose
    private String lastName;
    @SerializedName("country")
    @Expose
    private String country;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("address2")
    @Expose
    private String address2;
    @SerializedName("zipcode")
    @Expose
    private String zipcode;
    @SerializedName("language")
    @Expose
    private String language;
    @SerializedName("phone")
    @Expose
    private String phone;
    /**
     * 1 when the user takes the marketing mails, 0 when not
     */
    @SerializedName("mailProgram")
    @Expose
    private Integer mailProgram;
    @SerializedName("allowPhoneAndAddress")
    @Expose
    private Boolean allowPhoneAndAddress;
    /**
     * Null when the answer has no accessToken block.
     */
    @SerializedName("accessToken")
    @Expose
    private AccessToken accessToken;
    @SerializedName("interactions")
    @Expose
    private Interactions interactions;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Boxed, so null when the answer has no mfa field. Unboxing it into a boolean would then
     * throw; compare with Boolean.TRUE instead.
     */
    public Boolean getMfa() {
        return mfa;
    }

    public void setMfa(Boolean mfa) {
        this.mfa = mfa;
    }

    /**
     * Null when the field is absent, like mfa. Only Boolean.TRUE should be taken as a finished
     * login.
     */
    public Boolean getAuthCompleted() {
        return authCompleted;
    }

    public void setAuthCompleted(Boolean authCompleted) {
        this.authCompleted = authCompleted;
    }

    public String getMfaState() {
        return mfaState;
    }

    public void setMfaState(String mfaState) {
        this.mfaState = mfaState;
    }

    public String getMfaSetup() {
        return mfaSetup;
    }

    public void setMfaSetup(String mfaSetup) {
        this.mfaSetup = mfaSetup;
    }

    public Boolean getEmailConfirmed() {
        return emailConfirmed;
    }

    public void setEmailConfirmed(Boolean emailConfirmed) {
        this.emailConfirmed = emailConfirmed;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Integer getMailProgram() {
        return mailProgram;
    }

    public void setMailProgram(Integer mailProgram) {
        this.mailProgram = mailProgram;
    }

    /**
     * The mail program as a flag: true when mailProgram is 1.
     */
    public Boolean getMailProgramEnabled() {
        // Null or any value other than 1 counts as off: mailProgram 0, 2 or absent all give false.
        // The == unboxes to an int, so Integer identity does not matter.
        return mailProgram != null && mailProgram == 1;
    }

    public boolean isMailProgramEnabled() {
        // Unboxing cannot throw here, because getMailProgramEnabled never returns null.
        return getMailProgramEnabled();
    }

    public void setMailProgramEnabled(Boolean mailProgramEnabled) {
        // Writes back in the 1/0 form that getMailProgramEnabled reads. The flag must not be null,
        // because the ternary unboxes it.
        this.mailProgram = mailProgramEnabled ? 1 : 0;
    }

    public Boolean getAllowPhoneAndAddress() {
        return allowPhoneAndAddress;
    }

    public void setAllowPhoneAndAddress(Boolean allowPhoneAndAddress) {
        this.allowPhoneAndAddress = allowPhoneAndAddress;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public Interactions getInteractions() {
        return interactions;
    }

    public void setInteractions(Interactions interactions) {
        this.interactions = interactions;
    }

}
