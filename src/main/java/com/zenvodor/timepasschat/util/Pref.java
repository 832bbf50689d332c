/*
 * Keeps a saved search filter and a cached copy of the user's profile in preferences through
 * PreferenceUtil's put, get, remove and contains. Each field lives under a prefix (SEARCH_ or
 * USER_) followed by a Profile constant. The save methods write through putOrRemove overloads,
 * which delete the key when a value is null, so the getters use contains to tell a cleared field
 * from a default. Id lists are stored as string sets and turned back into Integer lists without
 * their original order. getUserProfile returns null until saveUserProfile has set the cached flag.
 */
package com.zenvodor.timepasschat.util;

import android.content.Context;

import com.zenvodor.commons.pref.PreferenceUtil;
import com.zenvodor.timepasschat.dto.CityDto;
import com.zenvodor.timepasschat.dto.CountryDto;
import com.zenvodor.timepasschat.dto.MasterDataDto;
import com.zenvodor.timepasschat.dto.SearchDto;
import com.zenvodor.timepasschat.dto.StateDto;
import com.zenvodor.timepasschat.dto.UserProfileDto;
import com.zenvodor.timepasschat.enums.Profile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Pref extends PreferenceUtil {

    private static final String SEARCH = "SEARCH_";
    private static final String USER = "USER_";
    private static final String PARTNER = "PARTNER_";
    /**
     * Set only by saveUserProfile; getUserProfile reads the USER_ keys only once this flag is
     * true.
     */
    private static final String IS_PROFILE_CACHED = "isProfileCachedv610";


    /**
     * Names of plain preference keys; get(Context, Key) and its callers look these up by enum
     * name, so renaming a constant orphans its stored value.
     */
    public enum Key {
        ACCESS_TOKEN,
        LAST_UPDATE_CHECK,
        LAST_PROFILE_CHECK,
        IS_DEVICE_TOKEN_SENT_TO_SERVER,
        ACTIVE_CHAT_USER,
        LAST_LOGIN_USERNAME,
        LANG,
        CHAT_NOTIFICATION,
        PROPOSAL_NOTIFICATION,
        PROPOSAL_STATUS_NOTIFICATION,
        EMAIL_PROPOSAL_NEW,
        EMAIL_PROPOSAL_STATUS
    }


    /**
     * Every field either replaces or deletes its key, so a null field in the new search clears a
     * value saved earlier instead of leaving it behind.
     */
    public static void saveSearch(Context context, SearchDto searchDto) {
        saveSearchGender(context, searchDto);
        putOrRemove(context, SEARCH + Profile.AGE_FROM, searchDto.getAgeFrom());
        putOrRemove(context, SEARCH + Profile.AGE_TO, searchDto.getAgeTo());
        putOrRemove(context, SEARCH + Profile.COUNTRY, searchDto.getCountry());
        putOrRemove(context, SEARCH + Profile.STATE, searchDto.getState());
        putOrRemove(context, SEARCH + Profile.CITY, searchDto.getCity());
    }

    public static void saveUserProfile(Context context, UserProfileDto userProfileDto) {
        putOrRemove(context, USER + Profile.USER_PROFILE_ID, userProfileDto.getUserProfileId());
        putOrRemove(context, USER + Profile.EMAIL, userProfileDto.getUsername());
        putOrRemove(context, USER + Profile.FIRST_NAME, userProfileDto.getName());
        putOrRemove(context, USER + Profile.AGE, userProfileDto.getAge());
        putOrRemove(context, USER + Profile.CITY, userProfileDto.getCity());
        putOrRemove(context, USER + Profile.COUNTRY, userProfileDto.getCountry());
        putOrRemove(context, USER + Profile.STATE, userProfileDto.getState());
        // Written after the fields, marking that a profile is available to getUserProfile.
        put(context, IS_PROFILE_CACHED, true);
    }

    /**
     * Gender is stored by enum name and read back with valueOf, so reordering the enum is
     * harmless, but renaming a constant makes getSearch throw IllegalArgumentException.
     */
    public static void saveSearchGender(Context context, SearchDto searchDto) {
        if (searchDto.getGender() == null) {
            remove(context, SEARCH + Profile.GENDER);
        } else {
            put(context, SEARCH + Profile.GENDER, searchDto.getGender().name());
        }
    }

    public static SearchDto getSearch(Context context) {
        SearchDto searchDto = new SearchDto();
        if (contains(context, SEARCH + Profile.GENDER)) {
            String gender = get(context, SEARCH + Profile.GENDER, (String) null);
            if (gender != null) {
                searchDto.setGender(UserProfileDto.Gender.valueOf(gender));
            }
        }
        // Missing ages fall back to 18 and 100, so an empty store yields a filter spanning 18 to
        // 100.
        searchDto.setAgeFrom(get(context, SEARCH + Profile.AGE_FROM, 18));
        searchDto.setAgeTo(get(context, SEARCH + Profile.AGE_TO, 100));
        if (contains(context, SEARCH + Profile.COUNTRY)) {
            // Only set when the key exists, leaving the field untouched otherwise; the stored set
            // is a HashSet, so the list order can differ from the order that was saved.
            searchDto.setCountry(toIntegerList(get(context, SEARCH + Profile.COUNTRY, (Set<String>) null)));
        }
        if (contains(context, SEARCH + Profile.STATE)) {
            searchDto.setState(toIntegerList(get(context, SEARCH + Profile.STATE, (Set<String>) null)));
        }
        if (contains(context, SEARCH + Profile.CITY)) {
            searchDto.setCity(toIntegerList(get(context, SEARCH + Profile.CITY, (Set<String>) null)));
        }
        return searchDto;
    }

    /**
     * Builds a profile containing only the fields whose keys exist; city, country and state come
     * back as new DTOs carrying nothing but their id.
     */
    public static UserProfileDto getUserProfile(Context context) {
        UserProfileDto profileDto = null;
        if (get(context, IS_PROFILE_CACHED, false)) {
            profileDto = new UserProfileDto();
            if (contains(context, USER + Profile.USER_PROFILE_ID)) {
                // The default type must match what was stored, a long here, an int for age and the
                // place ids.
                profileDto.setUserProfileId(get(context, USER + Profile.USER_PROFILE_ID, 0L));
            }
            if (contains(context, USER + Profile.EMAIL)) {
                profileDto.setUsername(get(context, USER + Profile.EMAIL, ""));
            }
            if (contains(context, USER + Profile.FIRST_NAME)) {
                profileDto.setName(get(context, USER + Profile.FIRST_NAME, ""));
            }
            if (contains(context, USER + Profile.AGE)) {
                profileDto.setAge(get(context, USER + Profile.AGE, 0));
            }
            if (contains(context, USER + Profile.CITY)) {
                profileDto.setCity(new CityDto().withId(get(context, USER + Profile.CITY, 0)));
            }
            if (contains(context, USER + Profile.COUNTRY)) {
                profileDto.setCountry(new CountryDto().withId(get(context, USER + Profile.COUNTRY, 0)));
            }
            if (contains(context, USER + Profile.STATE)) {
                profileDto.setState(new StateDto().withId(get(context, USER + Profile.STATE, 0)));
            }
        }
        return profileDto;
    }


    /**
     * Keeps only the id, narrowed to int, which is why getUserProfile rebuilds these DTOs from the
     * id alone; a DTO without an id removes the key.
     */
    private static void putOrRemove(Context context, String key, MasterDataDto masterDataDto) {
        if (masterDataDto == null || masterDataDto.getId() == null) {
            remove(context, key);
        } else {
            put(context, key, masterDataDto.getId().intValue());
        }
    }

    /**
     * Stores the ordinal, so reordering the enum would change what a saved value means.
     */
    private static void putOrRemove(Context context, String key, Enum<?> value) {
        if (value == null) {
            remove(context, key);
        } else {
            put(context, key, value.ordinal());
        }
    }

    private static void putOrRemove(Context context, String key, String value) {
        if (value == null) {
            remove(context, key);
        } else {
            put(context, key, value);
        }
    }


    private static void putOrRemove(Context context, String key, Long value) {
        if (value == null) {
            remove(context, key);
        } else {
            put(context, key, value.longValue());
        }
    }

    private static void putOrRemove(Context context, String key, Integer value) {
        if (value == null) {
            remove(context, key);
        } else {
            put(context, key, value.intValue());
        }
    }

    /**
     * Duplicate ids collapse in the set: [3, 3, 5] is stored as {"3", "5"}.
     */
    private static void putOrRemove(Context context, String key, List<Integer> value) {
        if (value == null) {
            remove(context, key);
        } else {
            put(context, key, toStringSet(value));
        }
    }

    private static <T extends Enum<T>> void putOrRemoveEnum(Context context, String key, List<T> value) {
        if (value == null) {
            remove(context, key);
        } else {
            put(context, key, enumToStringSet(value));
        }
    }

    /**
     * A null list gives null rather than an empty set.
     */
    private static Set<String> toStringSet(List<Integer> value) {
        Set<String> set = value == null ? null : new HashSet<>();
        if (value != null) {
            for (Integer key : value) {
                set.add(key.toString());
            }
        }
        return set;
    }

    private static <T extends Enum<T>> Set<String> enumToStringSet(List<T> value) {
        Set<String> set = value == null ? null : new HashSet<>();
        if (value != null) {
            for (Enum<T> key : value) {
                set.add(key.ordinal() + "");
            }
        }
        return set;
    }


    /**
     * A null set gives null; an entry that is not a decimal integer makes Integer.valueOf throw
     * NumberFormatException.
     */
    private static List<Integer> toIntegerList(Set<String> value) {
        List<Integer> list = value == null ? null : new ArrayList<>();
        if (value != null) {
            for (String key : value) {
                list.add(Integer.valueOf(key));
            }
        }
        return list;
    }

    /**
     * Each entry is an ordinal used as an index into the enum constants, so "1" gives the second
     * constant; an index outside the constants throws ArrayIndexOutOfBoundsException.
     */
    private static <T extends Enum<T>> List<T> toEnumList(Set<String> value, Class<T> elementType) {
        List<T> list = value == null ? null : new ArrayList<>();
        if (value != null) {
            for (String key : value) {
                list.add(elementType.getEnumConstants()[Integer.parseInt(key)]);
            }
        }
        return list;
    }

    /**
     * Reads the string stored under the key's enum name, using the inherited two-argument get.
     */
    public static String get(Context context, Key key) {
        return get(context, key.name());
    }


}
