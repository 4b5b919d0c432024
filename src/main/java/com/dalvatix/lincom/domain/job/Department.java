/*
 * A department with its name and its list of Detail sub-departments.
 */
package com.dalvatix.lincom.domain.job;

import java.util.ArrayList;

/**
 * 科室
 */
public class Department {

    private String name;
    /**
     * Sub-departments under this department; null until setDetails is called.
     */
    private ArrayList<Detail> details;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Detail> getDetails() {
        return details;
    }

    public void setDetails(ArrayList<Detail> details) {
        this.details = details;
    }
}
