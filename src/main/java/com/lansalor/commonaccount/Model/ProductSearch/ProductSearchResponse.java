package com.lansalor.commonaccount.Model.ProductSearch;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Response model whose meta field uses the OneCloud type; its data field is the ProductSearch Data
 * class of this package, which holds the SupportEntitlements.
 */
public class ProductSearchResponse{

	@SerializedName("meta")
	@Expose
	private com.lansalor.commonaccount.Model.OneCloud.Meta meta;
	@SerializedName("data")
	@Expose
	private Data data;

	public com.lansalor.commonaccount.Model.OneCloud.Meta getMeta() {
		return meta;
	}

	public void setMeta(com.lansalor.commonaccount.Model.OneCloud.Meta meta) {
		this.meta = meta;
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}



}
