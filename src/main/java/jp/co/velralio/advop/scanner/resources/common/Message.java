/*
 * Holds one message ID together with a map from info IDs to lists of values. It is built either
 * from a single ID and value or from the ID and value list of each InfoData entry in a job status
 * AdditionalInfo. putAdditionalInfo can add entries later, and the request code stays 0 until
 * setReqCode is called.
 */
package jp.co.velralio.advop.scanner.resources.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobStatusResponseBody;

/**
 * エラーメッセージ情報
 *
 */
public class Message {
	private HashMap<String,List<String>> mInfoMap = new HashMap<String, List<String>>();
	private int mReqCode = 0;
	private String mMessageId;

	public Message(String msgId, String id, String value) {
		this.mMessageId = msgId;
		List<String> list = new ArrayList<String>();
		list.add(value);
		this.mInfoMap.put(id,list);
	}

	/**
	 * A null additionalInfo leaves the map empty. When two entries share an ID, the later one
	 * replaces the earlier, because HashMap.put overwrites.
	 */
	public Message(String msgId, GetJobStatusResponseBody.AdditionalInfo additionalInfo) {
		this.mMessageId = msgId;
		if (additionalInfo != null) {
			for (GetJobStatusResponseBody.InfoData data : additionalInfo) {
				this.mInfoMap.put(data.getId(), data.getValue());
			}			
		}
	}

	public String getMessageId() {
		return mMessageId;
	}

	public HashMap<String,List<String>> getAdditionalInfo() {
		return mInfoMap;
	}

	public void putAdditionalInfo(String key, List<String> value) {
		this.mInfoMap.put(key, value);
	}

	public void setReqCode(int reqCode) {
		this.mReqCode =reqCode;
	}

	public int getReqCode() {
		return mReqCode;
	}
}
