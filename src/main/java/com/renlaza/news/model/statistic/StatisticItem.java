/*
 * Holds one statistics event: the event's time, code, device uid, format version and a flat data
 * string, all serialized by Gson under their short JSON names. The varargs constructor builds a
 * new event from the current clock and device id. The five-argument constructor rebuilds an event
 * from stored column values.
 */
package com.renlaza.news.model.statistic;

import com.google.gson.annotations.SerializedName;
import com.renlaza.news.engine.DeviceIds;

public class StatisticItem
{
    @SerializedName("time")
    private long time;
    @SerializedName("code")
    private String code;
    @SerializedName("uid")
    private String uid;
    @SerializedName("version")
    private int version;
    @SerializedName("data")
    protected String data = "";


    public StatisticItem(long time, String code, String uid, int version, String data)
    {
        this.time = time;
        this.code = code;
        this.uid = uid;
        this.version = version;
        this.data = data;
    }

    public StatisticItem()
    {
    }

    /**
     * Stamps the event with the current time and device id and sets version 1. It then joins every
     * content value with a trailing "||". For example, ("open", 7, "x") gives data "7||x||", and
     * no content leaves data as "".
     */
    public StatisticItem(String code, Object... content)
    {
        this.code = code;
        this.time = System.currentTimeMillis();
        this.uid = DeviceIds.getDeviceId();
        this.version = 1;
        for (Object s : content)
        {
            // String concatenation turns a null element into the text "null".
            data += (s + "||");
        }
    }

    public String getCode()
    {
        return code;
    }

    public void setCode(String code) { this.code = code; }

    public long getTime()
    {
        return time;
    }

    public void setTime(long time) { this.time = time; }

    public String getUid()
    {
        return uid;
    }

    public void setUid(String uid) { this.uid = uid; }

    public String getData()
    {
        return data;
    }

    public void setData(String data) { this.data = data; }

    public int getVersion()
    {
        return version;
    }

    public void setVersion(int version) { this.version = version; }
}
