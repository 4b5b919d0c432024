/*
 * Holds one month label and the deals listed under it.
 */
package com.dalvatix.lincom.domain;

import java.util.List;

/**
 * 按月分组的订单
 */
public class TDealMonth {

    private String month;
    /**
     * Deals that belong to month; may be null if never set.
     */
    private List<TDealDetail> deals;

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public List<TDealDetail> getDeals() {
        return deals;
    }

    public void setDeals(List<TDealDetail> deals) {
        this.deals = deals;
    }
}
