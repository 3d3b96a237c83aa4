package com.syrevel.valroto.models;

import com.syrevel.valroto.network.Role;

/**
 * The signed-in user, parsed with Gson from users/me and stored the same way by LoginCache.
 * userId is the login name.
 */
public class UserModel
{
    private String userId;
    private String firstName;
    private String lastName;
    private String emailAddress;
    private int roleId;
    private SupervisorModel supervisor;

    public String getUserId()
    {
        return userId;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public String getEmailAddress()
    {
        return emailAddress;
    }

    /**
     * An unknown role id gives Role.NONE.
     */
    public Role getRole()
    {
        return Role.getRoleById(roleId);
    }

    public boolean isAdmin()
    {
        return getRole() == Role.ADMIN;
    }

    public boolean isSupervisor()
    {
        return getRole() == Role.SUPERVISOR_1 || getRole() == Role.SUPERVISOR_2;
    }

    /**
     * Null when the user has no supervisor.
     */
    public SupervisorModel getSupervisor()
    {
        return supervisor;
    }
}
