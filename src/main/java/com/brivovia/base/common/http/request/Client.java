package com.brivovia.base.common.http.request;

/**
 * The client part of every request body: who sends it, from which device.
 */
public class Client {
    public String os;
    public String ver;
    public String imei;
    public String apiVer;
    public long appTime;
    public String brand;
    public String model;
}
