/*
 * Gson request body that sends a batch of statistics events under the JSON key "list".
 */
package com.renlaza.news.model.statistic;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StatisticRequest
{
    @SerializedName("list")
    private List<StatisticItem> list;

    public StatisticRequest(List<StatisticItem> list)
    {
        this.list = list;
    }
}
