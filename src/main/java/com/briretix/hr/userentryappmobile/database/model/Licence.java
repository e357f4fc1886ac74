/*
 * Holds a licence record: a row number, a company id, a mobile identifier, an activated flag and
 * an activation time. Unlike the table models, it defines no table name or CREATE_TABLE and keeps
 * its fields private, so all access goes through its getters and setters.
 */
package com.briretix.hr.userentryappmobile.database.model;

public class Licence {

    private int rb;
    private int companyId;
    private String mobileUID;
    private boolean activated;
    private long activation_time;

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public void setActivation_time(long activation_time) {
        this.activation_time = activation_time;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setMobileUID(String mobileUID) {
        this.mobileUID = mobileUID;
    }

    public void setRb(int rb) {
        this.rb = rb;
    }

    public Licence() {

    }

    public Licence(int rb, int companyId, String mobileUID, boolean activated, long activation_time) {
        this.rb = rb;
        this.companyId = companyId;
        this.mobileUID = mobileUID;
        this.activated = activated;
        this.activation_time = activation_time;
    }

    public int getRb() {
        return rb;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getMobileUID() {
        return mobileUID;
    }

    public boolean isActivated() {
        return activated;
    }

    public long getActivation_time() {
        return activation_time;
    }

    /**
     * Leaves activated false and activation_time 0, the Java defaults, for a licence built without
     * activation data.
     */
    public Licence(int rb, int companyId, String mobileUID) {
        this.rb = rb;
        this.companyId = companyId;
        this.mobileUID = mobileUID;
    }
}
