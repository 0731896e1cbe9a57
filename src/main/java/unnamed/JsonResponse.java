/*
 * Mutable holder for a parsed JSON reply, held as an object or an array, with ready and cached
 * flags that start false and payloads that start null.
 */
package unnamed;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class JsonResponse {
	
	public boolean ready = false;
	public boolean cached = false;
	public JSONObject jsonObject = null;
	public JSONArray jsonArray = null;
	
	public boolean isReady(){
		return ready;
	}
	
	public void setCached(boolean cached) {
		this.cached = cached;
	}

	public JSONObject getJsonObject(){
		return jsonObject;
	}
	
	public void setJsonObject(JSONObject object){
		this.jsonObject=object;
	}
	
	
	public void setReady(boolean ready){
		this.ready=ready;
	}
	
}
