/*
 * Bean for a service with its own id, name, price and description, plus a list of ServiceItem
 * entries.
 */
package com.dalvatix.lincom.domain;

import java.util.List;

/**
 * 医生的服务
 */
public class ServiceSupport {

    private int id;
    private String name;
    /**
     * This price is stored on its own and is not computed from the items' prices; items stays null
     * until setItems is called.
     */
    private double price;
    private String desc;
    private List<ServiceItem> items;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<ServiceItem> getItems() {
        return items;
    }

    public void setItems(List<ServiceItem> items) {
        this.items = items;
    }
}
