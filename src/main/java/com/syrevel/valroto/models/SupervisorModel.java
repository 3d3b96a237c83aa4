package com.syrevel.valroto.models;

/**
 * The "supervisor" object of users/me, filled by Gson as part of UserModel.
 */
public class SupervisorModel
{
    private String fullName;
    private String emailAddress;
    private String phoneNumber;

    public String getFullName()
    {
        return fullName;
    }

    public String getEmailAddress()
    {
        return emailAddress;
    }

    public String getPhoneNumber()
    {
        return phoneNumber;
    }
}
