/*
 * Builds request parameters: it copies the logged-in user's fields into a string map, and it turns
 * an object map into a UTF-8, URL-encoded form body.
 */
package com.belvitec.innotechgamesdk.util;

import com.belvitec.innotechgamesdk.constants.ConstantsValues;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class ParamsUtils {
    /**
     * Adds uid, token and username of the logged-in user, if any.
     */
    public static void setUserParams(Map<String, String> params) {
        // With no logged-in user the map is left unchanged, so callers get no uid, token or
        // username keys.
        if (ConstantsValues.userModel != null) {
            params.put("uid", ConstantsValues.userModel.getUid() + "");
            params.put("token", ConstantsValues.userModel.getToken());
            params.put("username", ConstantsValues.userModel.getUsername());
        }
    }

    /**
     * The URL-encoded form body for WebView.postUrl.
     */
    public static byte[] buildPostUrlParam(Map<String, Object> params) {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // Keys and values are form-encoded, so {a: "x y", b: 1} becomes a=x+y&b=1; a null
                // value becomes the text null, and pairs follow the map's iteration order.
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this only wraps the checked exception.
            throw new IllegalStateException(e);
        }
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }
}
