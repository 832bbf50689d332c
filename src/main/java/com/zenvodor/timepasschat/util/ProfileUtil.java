package com.zenvodor.timepasschat.util;

import com.zenvodor.timepasschat.dto.UserProfileDto;

public class ProfileUtil {

    /**
     * A null profile or name gives "". toUpperCase uses the default locale.
     */
    public static String getFullName(UserProfileDto userProfileDto) {
        String name = "";
        if (userProfileDto != null && userProfileDto.getName() != null) {
            name += userProfileDto.getName();
        }
        return name.toUpperCase();
    }
}
