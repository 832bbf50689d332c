/*
 * Reads the support email from the customerSupportEmailId manifest meta-data entry, falling back
 * to the constant in Const when that entry is missing or unreadable.
 */
package com.zenvodor.commons.util;

import android.content.Context;

public class Config {

    public static String getCustomerSupportEmail(Context context) {
        String customerSupportEmailId = AppUtil.getMetaData(context, Const.META_DATA.customerSupportEmailId.name());
        if (customerSupportEmailId == null) {
            customerSupportEmailId = Const.CUSTOMER_SUPPORT_EMAIL_ID;
        }
        return customerSupportEmailId;
    }
}
