/*
 * Holds a comma-separated names string and a level string, both set by the constructor; the names
 * string is stored and returned as given, with no splitting here.
 */
package com.melrarix.concorderp.events.paymentrequisition;

public class ShowLevelNamesEvent {

    public String getSite_id() {
        return site_id;
    }

    public void setSite_id(String site_id) {
        this.site_id = site_id;
    }

    /**
     * Not set by the constructor, so it stays null until setSite_id is called.
     */
    String site_id;

    public void setLevel(String level) {
        this.level = level;
    }



    public ShowLevelNamesEvent(String commaSeperatedNames, String level) {

        this.commaSeperatedNames = commaSeperatedNames;
        this.level = level;
    }

    public String getCommaSeperatedNames() {
        return commaSeperatedNames;
    }

    public void setCommaSeperatedNames(String commaSeperatedNames) {
        this.commaSeperatedNames = commaSeperatedNames;
    }

    String commaSeperatedNames;

    String level;

    public String getLevel() {
        return level;
    }
}
