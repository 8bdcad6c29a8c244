/*
 * Holds a SupportEntitlements JSON object as Gson maps it, with one String field per key and plain
 * getters and setters. Keys mix PascalCase and underscores, and Gson matches them exactly and
 * case-sensitively through @SerializedName, so renaming a Java field or getter leaves the mapping
 * unchanged while editing a key string breaks it. Every value is kept as text, and any key the
 * JSON omits leaves its field null.
 */
package com.lansalor.commonaccount.Model.ProductSearch;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SupportEntitlements{

	/**
	 * Each SW channel has Expiry, Lifetime and Text fields stored as separate strings; this class
	 * does not relate them, so checking whether an expiry has passed means parsing that string in
	 * the caller.
	 */
	@SerializedName("SWChatExpiry")
	@Expose
	private String sWChatExpiry;
	@SerializedName("Product_Category")
	@Expose
	private String productCategory;
	/**
	 * Declared as String, so if the server sends a JSON boolean or number here, Gson's String
	 * adapter turns it into text: true arrives as "true" and 5 as "5", and callers must compare
	 * against those strings.
	 */
	@SerializedName("PowershiftCustomer")
	@Expose
	private String powershiftCustomer;
	@SerializedName("Product")
	@Expose
	private String product;
	@SerializedName("DataRecovery")
	@Expose
	private String dataRecovery;
	@SerializedName("PurchaseCriteria")
	@Expose
	private String purchaseCriteria;
	@SerializedName("SWPhoneExpiry")
	@Expose
	private String sWPhoneExpiry;
	@SerializedName("SWChatLifetime")
	@Expose
	private String sWChatLifetime;
	@SerializedName("SWOTSLifetime")
	@Expose
	private String sWOTSLifetime;
	@SerializedName("SWChatText")
	@Expose
	private String sWChatText;
	@SerializedName("SWPhoneLifetime")
	@Expose
	private String sWPhoneLifetime;
	@SerializedName("Phone_Support")
	@Expose
	private String phoneSupport;
	@SerializedName("Contract")
	@Expose
	private String contract;
	@SerializedName("Product_HomeBusiness")
	@Expose
	private String productHomeBusiness;
	@SerializedName("SWPhoneText")
	@Expose
	private String sWPhoneText;
	@SerializedName("PPIText")
	@Expose
	private String pPIText;
	/**
	 * Kept as an opaque string; nothing here checks its format or length.
	 */
	@SerializedName("SalesForceID")
	@Expose
	private String salesForceID;
	@SerializedName("SWOTSExpiry")
	@Expose
	private String sWOTSExpiry;
	@SerializedName("Email_Support")
	@Expose
	private String emailSupport;
	@SerializedName("SWOTSText")
	@Expose
	private String sWOTSText;
	@SerializedName("Product_BU")
	@Expose
	private String productBU;
	@SerializedName("Product_Description")
	@Expose
	private String productDescription;
	@SerializedName("Product_Family")
	@Expose
	private String productFamily;
	@SerializedName("Community_Support")
	@Expose
	private String communitySupport;
	@SerializedName("Chat_Support")
	@Expose
	private String chatSupport;

	/**
	 * Getter names capitalize the leading s, as in getSWChatExpiry for field sWChatExpiry, so bean
	 * tools that derive property names from getters see SWChatExpiry, while Gson, which reads
	 * fields, is unaffected.
	 */
	public String getSWChatExpiry() {
		return sWChatExpiry;
	}

	public void setSWChatExpiry(String sWChatExpiry) {
		this.sWChatExpiry = sWChatExpiry;
	}

	public String getProductCategory() {
		return productCategory;
	}

	public void setProductCategory(String productCategory) {
		this.productCategory = productCategory;
	}

	public String getPowershiftCustomer() {
		return powershiftCustomer;
	}

	public void setPowershiftCustomer(String powershiftCustomer) {
		this.powershiftCustomer = powershiftCustomer;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getDataRecovery() {
		return dataRecovery;
	}

	public void setDataRecovery(String dataRecovery) {
		this.dataRecovery = dataRecovery;
	}

	public String getPurchaseCriteria() {
		return purchaseCriteria;
	}

	public void setPurchaseCriteria(String purchaseCriteria) {
		this.purchaseCriteria = purchaseCriteria;
	}

	public String getSWPhoneExpiry() {
		return sWPhoneExpiry;
	}

	public void setSWPhoneExpiry(String sWPhoneExpiry) {
		this.sWPhoneExpiry = sWPhoneExpiry;
	}

	public String getSWChatLifetime() {
		return sWChatLifetime;
	}

	public void setSWChatLifetime(String sWChatLifetime) {
		this.sWChatLifetime = sWChatLifetime;
	}

	public String getSWOTSLifetime() {
		return sWOTSLifetime;
	}

	public void setSWOTSLifetime(String sWOTSLifetime) {
		this.sWOTSLifetime = sWOTSLifetime;
	}

	public String getSWChatText() {
		return sWChatText;
	}

	public void setSWChatText(String sWChatText) {
		this.sWChatText = sWChatText;
	}

	public String getSWPhoneLifetime() {
		return sWPhoneLifetime;
	}

	public void setSWPhoneLifetime(String sWPhoneLifetime) {
		this.sWPhoneLifetime = sWPhoneLifetime;
	}

	public String getPhoneSupport() {
		return phoneSupport;
	}

	public void setPhoneSupport(String phoneSupport) {
		this.phoneSupport = phoneSupport;
	}

	public String getContract() {
		return contract;
	}

	public void setContract(String contract) {
		this.contract = contract;
	}

	public String getProductHomeBusiness() {
		return productHomeBusiness;
	}

	public void setProductHomeBusiness(String productHomeBusiness) {
		this.productHomeBusiness = productHomeBusiness;
	}

	public String getSWPhoneText() {
		return sWPhoneText;
	}

	public void setSWPhoneText(String sWPhoneText) {
		this.sWPhoneText = sWPhoneText;
	}

	/**
	 * Field pPIText is exposed as getPPIText and setPPIText, and Gson still fills it from the
	 * "PPIText" key.
	 */
	public String getPPIText() {
		return pPIText;
	}

	public void setPPIText(String pPIText) {
		this.pPIText = pPIText;
	}

	public String getSalesForceID() {
		return salesForceID;
	}

	public void setSalesForceID(String salesForceID) {
		this.salesForceID = salesForceID;
	}

	public String getSWOTSExpiry() {
		return sWOTSExpiry;
	}

	public void setSWOTSExpiry(String sWOTSExpiry) {
		this.sWOTSExpiry = sWOTSExpiry;
	}

	public String getEmailSupport() {
		return emailSupport;
	}

	public void setEmailSupport(String emailSupport) {
		this.emailSupport = emailSupport;
	}

	public String getSWOTSText() {
		return sWOTSText;
	}

	public void setSWOTSText(String sWOTSText) {
		this.sWOTSText = sWOTSText;
	}

	public String getProductBU() {
		return productBU;
	}

	public void setProductBU(String productBU) {
		this.productBU = productBU;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public String getProductFamily() {
		return productFamily;
	}

	public void setProductFamily(String productFamily) {
		this.productFamily = productFamily;
	}

	public String getCommunitySupport() {
		return communitySupport;
	}

	public void setCommunitySupport(String communitySupport) {
		this.communitySupport = communitySupport;
	}

	/**
	 * Like every getter here, this returns null when the key was absent, so a string check is best
	 * written as "value".equals(getChatSupport()) or guarded first.
	 */
	public String getChatSupport() {
		return chatSupport;
	}

	public void setChatSupport(String chatSupport) {
		this.chatSupport = chatSupport;
	}



}
