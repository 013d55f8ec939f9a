// Stand-in for afinal's net.tsz.afinal.http.AjaxParams: the form fields of a FinalHttp post.
package net.tsz.afinal.http;

import org.xutils.http.RequestParams;

import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {
    private final Map<String, String> params = new LinkedHashMap<>();

    /** A null key or value is ignored; a key put again keeps its last value. */
    public void put(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    /** Adds these fields to the form that FinalHttp sends. */
    public void addTo(RequestParams form) {
        for (Map.Entry<String, String> e : params.entrySet()) {
            form.addBodyParameter(e.getKey(), e.getValue());
        }
    }
}
