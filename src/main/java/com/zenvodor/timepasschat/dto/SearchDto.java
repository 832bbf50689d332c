/*
 * Holds the criteria of one profile search: gender, an age range, lists of location ids, the
 * search mode, the searcher's id and the id of a profile asked for directly. Every field is a
 * boxed value, an enum or a list, so criteria that are never set stay null rather than reading as
 * 0 or false.
 */
package com.zenvodor.timepasschat.dto;

import java.io.Serializable;
import java.util.List;

/**
 * Profile search criteria sent to the server. country, state and city hold ids. Serializable so
 * it can be passed in fragment arguments.
 */
public class SearchDto implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum SearchType {
        BY_COUNTRY, BY_STATE, BY_CITY, BY_ONLINE, CUSTOM, BY_ID
    }

    private UserProfileDto.Gender gender;

    /**
     * Boxed, so a missing bound stays null. ageFrom and ageTo are not checked against each other
     * here, so a range such as 40 to 20 is kept as given.
     */
    private Integer ageFrom;

    private Integer ageTo;

    /**
     * The setters store the caller's list itself and do not copy it, so later changes to that list
     * show up here. The list must also be serializable, as ArrayList is, or serializing this
     * object fails.
     */
    private List<Integer> country;

    private List<Integer> state;

    private List<Integer> city;

    private SearchType searchType;

    private Long signInUserProfileId;

    private Boolean isOnlineUsersOnly;

    private Long searchProfileId;

    public UserProfileDto.Gender getGender() {
        return gender;
    }

    public void setGender(UserProfileDto.Gender gender) {
        this.gender = gender;
    }

    public Integer getAgeFrom() {
        return ageFrom;
    }

    public void setAgeFrom(Integer ageFrom) {
        this.ageFrom = ageFrom;
    }

    public Integer getAgeTo() {
        return ageTo;
    }

    public void setAgeTo(Integer ageTo) {
        this.ageTo = ageTo;
    }

    public List<Integer> getCountry() {
        return country;
    }

    public void setCountry(List<Integer> country) {
        this.country = country;
    }

    public List<Integer> getState() {
        return state;
    }

    public void setState(List<Integer> state) {
        this.state = state;
    }

    public List<Integer> getCity() {
        return city;
    }

    public void setCity(List<Integer> city) {
        this.city = city;
    }

    public SearchType getSearchType() {
        return searchType;
    }

    public void setSearchType(SearchType searchType) {
        this.searchType = searchType;
    }

    /**
     * signInUserProfileId, isOnlineUsersOnly and searchProfileId have setters but no getters in
     * this class.
     */
    public void setSignInUserProfileId(Long signInUserProfileId) {
        this.signInUserProfileId = signInUserProfileId;
    }

    public void setIsOnlineUsersOnly(Boolean isOnlineUsersOnly) {
        this.isOnlineUsersOnly = isOnlineUsersOnly;
    }

    public void setSearchProfileId(Long searchProfileId) {
        this.searchProfileId = searchProfileId;
    }
}
