/*
 * Plain holder for a company id and two long time values, filled either through the three-argument
 * constructor or through the setters and read back through the getters. No value is checked or
 * derived here.
 */
package com.briretix.hr.userentryappmobile.dtos;

public class GetUserDTO {

    private int companyId;
    private long lastUpdateTime;
    private long currentTime;

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * The no-argument constructor leaves the id and both times at zero until the setters run.
     */
    public GetUserDTO() {
    }

    public GetUserDTO(int companyId, long lastUpdateTime, long currentTime) {
        this.companyId = companyId;
        this.lastUpdateTime = lastUpdateTime;
        this.currentTime = currentTime;
    }

    public int getCompanyId() {
        return companyId;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public long getCurrentTime() {
        return currentTime;
    }
}
