/*
 * Shared constants; the META_DATA enum names double as manifest meta-data keys, looked up through
 * name() as Config does.
 */
package com.zenvodor.commons.util;

public abstract class Const {

    public static final String TAG = "ExtremeEnjoy";
    public static final String GENERAL_PREF = "GENERAL";
    public static final String CUSTOMER_SUPPORT_EMAIL_ID = "support@app.example";

    public static final int NONE = -9999999;

    public enum META_DATA {
        myAdUnitId,
        adAppId,
        customerSupportEmailId,
    }
}
