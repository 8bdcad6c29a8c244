/*
 * Pairs a type string and a data string with a free-form metadata JSON object, all set in the
 * constructor and replaceable later through setters. When serialized, Gson writes the metadata as
 * a nested JSON value under metadata, not as a quoted string.
 */
package syvania.beans;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class Posture {
   
	@SerializedName("type")
	private String type;
	
	@SerializedName("data")
    private String data;
	
	@SerializedName("metadata")
    private JsonObject metadata;
    
    public Posture(String type, String data, JsonObject metadata) {
        this.type = type;
        this.data = data;
        this.metadata = metadata;
    }
    
    public String getData() {
        return this.data;
    }
    
    public JsonObject getMetadata() {
        return this.metadata;
    }
    
    public String getType() {
        return this.type;
    }
    
    public void setData(String data) {
        this.data = data;
    }
    
    public void setMetadata(JsonObject metadata) {
        this.metadata = metadata;
    }
    
    public void setType(String type) {
        this.type = type;
    }
    
}
