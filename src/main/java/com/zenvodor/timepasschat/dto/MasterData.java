/*
 * Read side of a master-data entry: an Integer id and a display name.
 */
package com.zenvodor.timepasschat.dto;

public interface MasterData {

    Integer getId();

    String getName();

    String toString();

}
