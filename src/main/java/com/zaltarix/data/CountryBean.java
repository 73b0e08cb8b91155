/*
 * Holds a country entry with a first letter, a rule string and a zone code, each read and written
 * through getters and setters.
 */
package com.zaltarix.data;

public class CountryBean {
    private String firstLeter;
    private String rule;
    private String zone;

    public String getFirstLeter() {
        return firstLeter;
    }

    public String getRule() {
        return rule;
    }

    public String getZone() {
        return zone;
    }

    public void setFirstLeter(String firstLeter) {
        this.firstLeter = firstLeter;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    @Override
    public String toString() {
        // Only rule and zone are printed; firstLeter is left out.
        return "Country = [rule = " + rule + "," + "zone = " + zone + "]";
    }

}
