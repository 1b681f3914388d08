/*
 * Fetches the clipboard history from the list endpoint, sending no request parameters. Each JSON
 * entry becomes a ClipBoard holding its content, type and timestamps.
 */
package com.telvatix.common.http.task;

import android.content.Context;

import com.telvatix.common.http.Task;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncClipboardList extends AbstractTask implements Task {
	private List<ClipBoard> textList = new ArrayList<ClipBoard>();
	
	public SyncClipboardList(Context context) {
		super(context,RequestUrl.clipboardList);
	}

	@Override
	public Object convertJson(JSONObject responseContent) throws JSONException {
		// The value is ignored; this line only makes a reply without an integer retCode fail with
		// JSONException.
		responseContent.getInt("retCode");
		JSONArray jsonArray = responseContent.getJSONArray("wordpads");
		if(jsonArray!=null){
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObj=(JSONObject) jsonArray.get(i);
				int type=jsonObj.getInt("type");
				String text;
				// Type 0 (text) reads "text". Any other type, such as 1 for pictures, reads
				// "photoUrl" instead.
				if(type == 0){
					text=jsonObj.getString("text");
				}else{
					text=jsonObj.getString("photoUrl");
				}
				long createtime=jsonObj.getLong("createTime");
				long updatetime=jsonObj.getLong("updateTime");
				ClipBoard cb=new ClipBoard();
				cb.setText(text);
				cb.setType(type);
				cb.setCreatetime(createtime);
				cb.setUpdatetime(updatetime);
				textList.add(cb);
			}
		}
		// textList is a field, so calling convertJson twice on one instance returns the entries of
		// both replies in one list.
		return textList;
	}
	
	@Override
	public void addRequestParams() {
	}

}
