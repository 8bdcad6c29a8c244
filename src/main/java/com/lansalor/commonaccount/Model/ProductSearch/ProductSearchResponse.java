package com.lansalor.commonaccount.Model.ProductSearch;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Response model whose meta and data fields use the OneCloud types, not the ProductSearch Data
 * class in this package.
 */
public class ProductSearchResponse{

	@SerializedName("meta")
	@Expose
	private com.lansalor.commonaccount.Model.OneCloud.Meta meta;
	/**
	 * The fully qualified name selects OneCloud.Data, so the SupportEntitlements model is not
	 * reached through this field.
	 */
	@SerializedName("data")
	@Expose
	private com.lansalor.commonaccount.Model.OneCloud.Data data;

	public com.lansalor.commonaccount.Model.OneCloud.Meta getMeta() {
		return meta;
	}

	public void setMeta(com.lansalor.commonaccount.Model.OneCloud.Meta meta) {
		this.meta = meta;
	}

	public com.lansalor.commonaccount.Model.OneCloud.Data getData() {
		return data;
	}

	public void setData(com.lansalor.commonaccount.Model.OneCloud.Data data) {
		this.data = data;
	}



}
