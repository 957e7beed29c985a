/*
 * Builds the JSON request body for posting a display on/off flag with an optional job id. Both
 * values are stored as strings in the inherited map. The boolean setter writes one of two fixed
 * strings, and the getter maps them back. The map is encoded with JsonUtils only when
 * toEntityString is called.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service;

import java.util.HashMap;

import jp.co.velralio.ssdk.sample.wrapper.common.RequestBody;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

public class PostDispInfoRequestBody extends WritableElement implements RequestBody {
    private static final String KEY_DISP_INFO = "dispInfo";
    private static final String KEY_JOBID = "jobId";

    private static final String VALUE_DISP_ON = "disp_on";
    private static final String VALUE_DISP_OFF = "disp_off";

    private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";

    public PostDispInfoRequestBody(){
        super(new HashMap<String,Object>());
    }

    public String getContentType(){
        return CONTENT_TYPE_JSON;
    }

    @Override
    public String toEntityString(){
        String result;
        try {
            // If encoding fails, the stack trace is printed and an empty JSON object is returned
            // instead of passing the exception to the caller.
            result = JsonUtils.getEncoder().encode(values);
        } catch (EncodedException e) {
            e.printStackTrace();
            result = "{}";
        }
        return result;
    }

    public boolean getDispInfo(){
        String temp = getStringValue(KEY_DISP_INFO);
        // A missing key, or any value other than the "on" string (including the "off" string),
        // reads as false.
        return (temp!=null && temp.equals(VALUE_DISP_ON));
    }

    public void setDispInfo(boolean b){
        if(b){
            setStringValue(KEY_DISP_INFO,VALUE_DISP_ON);
        }else{
            setStringValue(KEY_DISP_INFO,VALUE_DISP_OFF);
        }
    }

    public String getJobId(){
        return getStringValue(KEY_JOBID);
    }

    public void setJobId(String jobId){
        // A null job id removes the key, so jobId is left out of the JSON rather than written as
        // null.
        if(jobId!=null){
            setStringValue(KEY_JOBID, jobId);
        }else{
            removeStringValue(KEY_JOBID);
        }
    }
}
