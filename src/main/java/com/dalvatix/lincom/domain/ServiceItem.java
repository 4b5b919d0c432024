/*
 * Bean for one item of a doctor's service, listed under ServiceSupport, with id, name, a double
 * price, a description and a selected flag.
 */
package com.dalvatix.lincom.domain;

/**
 * 服务项目
 */
public class ServiceItem {

    private int id;
    private String name;
    private double price;
    private String desc;
    /**
     * selected defaults to false and changes only through setSelected.
     */
    private boolean selected;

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

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
