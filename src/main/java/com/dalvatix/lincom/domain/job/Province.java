/*
 * A province with its name and its cities, each of which carries its own hospitals.
 */
package com.dalvatix.lincom.domain.job;

import java.util.ArrayList;

/**
 * 省份
 */
public class Province {

    private String name;
    /**
     * Cities in this province; null until setCities is called.
     */
    private ArrayList<City> cities;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<City> getCities() {
        return cities;
    }

    public void setCities(ArrayList<City> cities) {
        this.cities = cities;
    }
}
