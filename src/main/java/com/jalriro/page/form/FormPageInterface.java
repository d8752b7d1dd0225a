/*
 * Operations a form page exposes; serialize and getFieldValue return results through a Thunk.
 */
package com.jalriro.page.form;

import com.jalriro.en8.Thunk;

import org.json.JSONArray;
import org.json.JSONObject;

public interface FormPageInterface {
    public static final String LABEL_POSITIVE = "positive";
    public static final String LABEL_NEGATIVE = "negative";
    /**
     * Same string as LABEL_NEGATIVE, so the label name and the event name can't be told apart by
     * value.
     */
    public static final String EVENT_NEGATIVE = "negative";

    public void serialize(Thunk thunk);
    public void getFieldValue(String key, Thunk thunk);
    public void setFields(JSONArray fields);
    public void configureField(String key, JSONObject config);
    public void setLabels(JSONObject labels);
    public void setError(String key, String message);
    public void setAnchor(String anchor);
}
