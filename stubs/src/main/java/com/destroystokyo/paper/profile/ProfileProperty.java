// Stand-in of the game server's API: one signed or unsigned property of a PlayerProfile.
package com.destroystokyo.paper.profile;

public class ProfileProperty {

    private final String name;
    private final String value;
    private final String signature;

    public ProfileProperty(String name, String value, String signature) {
        this.name = name;
        this.value = value;
        this.signature = signature;
    }

    public String getName() {
        return name;
    }
}
