/*
 * Holds an income's deals grouped into TDealMonth entries, one per month.
 */
package com.dalvatix.lincom.domain;

import java.util.List;

public class TMyIncome {

    private List<TDealMonth> deals;

    public List<TDealMonth> getDeals() {
        return deals;
    }

    public void setDeals(List<TDealMonth> deals) {
        this.deals = deals;
    }
}
