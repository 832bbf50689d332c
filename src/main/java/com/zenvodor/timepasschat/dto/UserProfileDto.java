/*
 * Models one user profile: identity and credentials, name, age and gender, location as nested
 * country, state and city objects, photos, and server-side counters and flags. createDate, the two
 * picture urls, the counts and the two flags have getters but no setters. They can only be filled
 * when the object is built from outside data, not through this class.
 */
package com.zenvodor.timepasschat.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A user's profile as the server sends and receives it. Serializable so it can be passed in
 * fragment arguments. Boxed fields stay null when the server leaves them out.
 */
public class UserProfileDto implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum Gender {
        F, M, T
    }

    /**
     * Account status, also returned on login through AuthorizationDto.
     */
    public enum Status {
        ACTIVE, DELETED
    }

    private Long userProfileId;

    private String username;

    private String password;

    private String name;

    private Integer age;

    private Gender gender;

    /**
     * CountryDto, StateDto and CityDto must be Serializable too. Otherwise, serializing a profile
     * with any of them set throws NotSerializableException.
     */
    private CountryDto country;

    private StateDto state;

    private CityDto city;

    private Date createDate;

    /**
     * The list is stored by reference, not copied. Its elements serialize with the profile, which
     * works because UserPhotoDto is Serializable.
     */
    private List<UserPhotoDto> userPhotos;

    private String profilePictureUrl;

    private String thumbnailUrl;

    /**
     * Code that unboxes likeCount or spamCount into a long has to check for null first. A count
     * the server left out would throw NullPointerException.
     */
    private Long likeCount;

    private Long spamCount;

    /**
     * getIsChatEnabled and getIsProfileComplete return Boolean. Using them directly in a condition
     * throws NullPointerException when the value is null.
     */
    private Boolean isChatEnabled;

    private Boolean isProfileComplete;

    public Long getUserProfileId() {
        return userProfileId;
    }

    public void setUserProfileId(Long userProfileId) {
        this.userProfileId = userProfileId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public CountryDto getCountry() {
        return country;
    }

    public void setCountry(CountryDto country) {
        this.country = country;
    }

    public StateDto getState() {
        return state;
    }

    public void setState(StateDto state) {
        this.state = state;
    }

    public CityDto getCity() {
        return city;
    }

    public void setCity(CityDto city) {
        this.city = city;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public List<UserPhotoDto> getUserPhotos() {
        return userPhotos;
    }

    public void setUserPhotos(List<UserPhotoDto> userPhotos) {
        this.userPhotos = userPhotos;
    }

    public String getProfilePictureUrl() {
        return profilePictureUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public Long getLikeCount() {
        return likeCount;
    }

    public Long getSpamCount() {
        return spamCount;
    }

    public Boolean getIsChatEnabled() {
        return isChatEnabled;
    }

    public Boolean getIsProfileComplete() {
        return isProfileComplete;
    }
}
