/*
 * Gson target for a JSON object with a nested "config" object, whose integer "configVer" and
 * "updateTime" fields are exposed only through read-only getters.
 */
package com.renlaza.news.model.response;

import com.google.gson.annotations.SerializedName;

public class ConfigResponse
{
    @SerializedName("config")
    private Config config;

    public Config getConfig() { return config; }

    /**
     * Fields stay at their default of 0 if the JSON omits them, since they are ints.
     */
    public static class Config
    {
        @SerializedName("configVer")
        private int configVer;
        @SerializedName("updateTime")
        private int updateTime;

        public int getConfigVer()
        {
            return configVer;
        }

        public int getUpdateTime()
        {
            return updateTime;
        }
    }

}
