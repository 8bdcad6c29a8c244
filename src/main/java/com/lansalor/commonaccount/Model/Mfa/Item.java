package com.lansalor.commonaccount.Model.Mfa;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one 2-step verification factor. The lists of factor screens also hold section
 * headers: items made with the header constructor, whose title is the display name.
 */
public class Item {

    @SerializedName("factorId")
    @Expose
    private String factorId;
    /**
     * "SMS", "EMAIL" or "PUSH"
     */
    @SerializedName("factorType")
    @Expose
    private String factorType;
    /**
     * "PRIMARY" or "SECONDARY"
     */
    @SerializedName("factorRole")
    @Expose
    private String factorRole;
    @SerializedName("displayName")
    @Expose
    private String displayName;
    @SerializedName("factorNickname")
    @Expose
    private String factorNickName;
    @SerializedName("applicationId")
    @Expose
    private String applicationId;

    /**
     * Transient, so Gson neither reads nor writes it. Only the header constructor sets it, so a
     * parsed factor is never a header.
     */
    private transient boolean sectionHeader;

    /**
     * Used by Gson; sectionHeader stays false.
     */
    public Item() {
    }

    /**
     * A section header of a factor list, showing the given title.
     */
    public Item(String displayName, boolean sectionHeader) {
        // A header carries only its title. factorId, factorType and the other fields stay null, so
        // check isSectionHeader before reading them.
        this.displayName = displayName;
        this.sectionHeader = sectionHeader;
    }

    public boolean isSectionHeader() {
        return sectionHeader;
    }

    public String getFactorId() {
        return factorId;
    }

    public void setFactorId(String factorId) {
        this.factorId = factorId;
    }

    public String getFactorType() {
        return factorType;
    }

    public void setFactorType(String factorType) {
        this.factorType = factorType;
    }

    public String getFactorRole() {
        return factorRole;
    }

    public void setFactorRole(String factorRole) {
        this.factorRole = factorRole;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFactorNickName() {
        return factorNickName;
    }

    public void setFactorNickName(String factorNickName) {
        this.factorNickName = factorNickName;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

}
