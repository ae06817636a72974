package com.pritelix.metrokievfree.model;

/**
 * Holds up to four names with no JSON mapping. Each name stays null until its setter is called.
 */
public class StationNames {
    private String firstName;
    private String secondName;
    private String thirdName;
    private String fourthName;

    public String getSecondName() {
        return secondName;
    }

    public String getFourthName() {
        return fourthName;
    }

    public String getThirdName() {
        return thirdName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setSecondName(String secondName) {
        this.secondName = secondName;
    }

    public void setFourthName(String fourthName) {
        this.fourthName = fourthName;
    }

    public void setThirdName(String thirdName) {
        this.thirdName = thirdName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }
}
