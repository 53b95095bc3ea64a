/*
 * Plain holder for an ngdid string with a getter and setter.
 */
package com.brivovia.base.ngdid;

public class NGDIDRespData {

    private String ngdid;

    public String getNgdid() {
        return ngdid;
    }

    public void setNgdid(String ngdid) {
        this.ngdid = ngdid;
    }
}
