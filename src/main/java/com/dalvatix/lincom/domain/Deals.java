/*
 * Pairs a month label with its list of Deal records; the list stays null until setDeals is called.
 */
package com.dalvatix.lincom.domain;

import java.util.List;

/**
 * 按月分组的收入
 */
public class Deals {

    private String month;
    private List<Deal> deals;

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public List<Deal> getDeals() {
        return deals;
    }

    public void setDeals(List<Deal> deals) {
        this.deals = deals;
    }
}
