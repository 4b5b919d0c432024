/*
 * Bean for one picture entry: an image address, a page address and a title. Field and accessor
 * names keep their underscores, as in pic_url and getPic_url.
 */
package com.dalvatix.lincom.domain;

/**
 * 首页广告图
 */
public class CustomPicture {

    private String pic_url;
    private String web_url;
    private String information;   // 标题

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getWeb_url() {
        return web_url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    public String getInformation() {
        return information;
    }

    public void setInformation(String information) {
        this.information = information;
    }
}
