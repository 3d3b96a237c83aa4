/*
 * Maps numeric role ids to roles and each role to a short JSON key; an id that matches no constant
 * falls back to NONE, which has no key.
 */
package com.syrevel.valroto.network;

public enum Role {
    NONE(-1),
    ADMIN(19),
    SUPERVISOR_1(20),
    SUPERVISOR_2(95),
    TECHNICIAN(21);

    private static final String KEY_ADMIN = "admin";
    private static final String KEY_SUP1 = "sup1";
    private static final String KEY_SUP2 = "sup2";
    private static final String KEY_TECH = "tech";

    public final int id;

    private Role(int id) {
        this.id = id;
    }

    /**
     * Scans every constant in turn; for example, id 95 gives SUPERVISOR_2, while id 7 matches
     * nothing and returns NONE.
     */
    public static Role getRoleById(int id) {
        for(Role role : values()) {
            if (role.id == id) return role;
        }
        return NONE;
    }

    /**
     * NONE has no case here, so it returns null.
     */
    public static String getJsonKeyForRole(Role role) {
        String key = null;
        switch (role) {
            case ADMIN:
                key = KEY_ADMIN;
                break;
            case SUPERVISOR_1:
                key = KEY_SUP1;
                break;
            case SUPERVISOR_2:
                key = KEY_SUP2;
                break;
            case TECHNICIAN:
                key = KEY_TECH;
                break;
        }
        return key;
    }
}
