/*
 * Pairs an app name with an integer start count in a SugarRecord subclass, filled either by the
 * two-field constructor or by setters.
 */
package com.belvitec.innotechgamesdk.model;

import com.belvitec.innotechgamesdk.orm.SugarRecord;

public class AppStartModel extends SugarRecord {
    String appName;
    int startCount;

    /**
     * Leaves appName null and startCount 0.
     */
    public AppStartModel(){}
    public AppStartModel(String appName,int startCount){
        this.appName=appName;
        this.startCount=startCount;
    }

    public String getAppName() {
        return appName;
    }

    public int getStartCount() {
        return startCount;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setStartCount(int startCount) {
        this.startCount = startCount;
    }
}
