/*
 * Holds shared constants: an API method name, an API key value and the versioned API path prefix.
 */
package com.selmeno.wmsstore.Util;

public class Util {

    public static final String API_METHOD_USER_AUTH = "user_auth";

    public static final String STR_API_KEY = "YOUR_API_KEY";

    public static final String STR_API_LINK = "/api/v1/";
}
