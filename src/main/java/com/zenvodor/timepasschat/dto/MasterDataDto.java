/*
 * Base for master-data entries, each an Integer id and a display name, with equality and hashing
 * by id alone. getEmpty builds a placeholder entry of a subclass with id 0 and the shared
 * emptyName label.
 */
package com.zenvodor.timepasschat.dto;

import android.util.Log;

import com.zenvodor.commons.util.Const;

public class MasterDataDto implements MasterData {

    public static final int EMPTY_ID = 0;

    public static final String PLEASE_SELECT = "Please select...";

    public static final String NO_PREFERENCE = "No Preference";

    /**
     * Static, so one label serves every subclass; setEmptyName, for example to NO_PREFERENCE,
     * changes what every later getEmpty call gets.
     */
    private static String emptyName = PLEASE_SELECT;

    private Integer id;

    private String name;

    public static <T extends MasterData> T getEmpty(final Class<T> clazz) {
        T dto = null;
        try {
            // Needs an accessible no-argument constructor; if instantiation fails null comes back,
            // and if the class is not a MasterDataDto the cast fails after creation and the bare
            // instance is returned without id or name.
            dto = clazz.newInstance();
            ((MasterDataDto) dto).setId(EMPTY_ID);
            ((MasterDataDto) dto).setName(emptyName);
        } catch (final Exception e) {
            // Ignore
        }
        return dto;
    }

    public static String getEmptyName() {
        return emptyName;
    }

    public static void setEmptyName(String emptyName) {
        MasterDataDto.emptyName = emptyName;
    }

    public <T extends MasterDataDto> T withId(final Integer id) {
        setId(id);
        // Unchecked cast: the caller's target type decides T, and a mismatch surfaces as
        // ClassCastException where the result is assigned.
        return (T) this;
    }

    public Integer getId() {
        return this.id;
    }

    public MasterDataDto setId(final Integer id) {
        this.id = id;
        return this;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public int hashCode() {
        Log.v(Const.TAG, "hashCode");
        final int prime = 31;
        int result = 1;
        result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        final boolean isEqual;

        if (this == obj) {
            isEqual = true;
        } else if (obj == null) {
            isEqual = false;
        } else if (obj instanceof Integer || obj instanceof Long) {
            // A way to equate master data (id == obj)
            isEqual = obj.equals(getId());
        } else if (getClass() != obj.getClass()) {
            // Entries of different subclasses never match even with the same id, e.g. a CityDto
            // and a CountryDto both with id 3.
            isEqual = false;
        } else {
            final MasterDataDto other = (MasterDataDto) obj;
            if (getId() == null) {
                isEqual = other.getId() == null;
            } else {
                isEqual = getId().equals(other.getId());
            }
        }

        return isEqual;
    }

}
