package com.transsion.tudc.core.request.data.response;

/**
 * The account's profile, in the keys TUDCUserProfiles.parseFromJson and LoginProfile read.
 */
public class ProfileResponse extends BaseResponse {
    public String nickname;
    public String sex;
    public String avatar;
    public String birthdate;
    public String country;
    public String state;
    public String city;
    public String phone;
    public String cc;
    public String email;
}
