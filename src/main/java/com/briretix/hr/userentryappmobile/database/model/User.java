/*
 * Maps one row of the user table, holding the column-name constants, the CREATE_TABLE statement
 * and one public, mutable field per column, which UserCRUD fills and reads. The active flag is a
 * boxed Boolean, so it can be null. Jackson deserializes it through NumericBooleanDeserializer
 * instead of its default Boolean handling.
 */
package com.briretix.hr.userentryappmobile.database.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.briretix.hr.userentryappmobile.utils.jackson.NumericBooleanDeserializer;

public class User {

    public static final String TABLE_NAME = "user";

    public static final String COLUMN_RB = "rb";
    public static final String COLUMN_USER_ID = "Userid";
    public static final String COLUMN_COMPANY_ID = "companyId";
    public static final String COLUMN_CARD_NUM = "Cardnum";
    public static final String COLUMN_ACTIVE = "active";
    public static final String COLUMN_UPDATE_TIME = "updateTime";

    /**
     * rb is the auto-incrementing key, while Userid and Cardnum carry no UNIQUE constraint, so
     * several rows may share either. The BIT type gets NUMERIC affinity in SQLite.
     */
    public static final String CREATE_TABLE = "CREATE TABLE "
            + TABLE_NAME + "("
            + COLUMN_RB + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_USER_ID + " INTEGER,"
            + COLUMN_COMPANY_ID + " INTEGER,"
            + COLUMN_CARD_NUM + " TEXT,"
            + COLUMN_ACTIVE + " BIT,"
            + COLUMN_UPDATE_TIME + " BIGINT)";

    public int rb;
    public int Userid;
    public int companyId;
    public String Cardnum;
    @JsonDeserialize(using = NumericBooleanDeserializer.class)
    public Boolean active;
    /**
     * UserCRUD.addUser sets this from System.currentTimeMillis(), so rows added there hold epoch
     * milliseconds.
     */
    public long updateTime;

    public void setActive(Boolean active) {
        this.active = active;
    }

    public void setCardnum(String cardnum) {
        Cardnum = cardnum;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setRb(int rb) {
        this.rb = rb;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserid(int userid) {
        Userid = userid;
    }

    public User() {

    }

    public User(int rb, int userid, int companyId, String cardnum, Boolean active, long updateTime) {
        this.rb = rb;
        Userid = userid;
        this.companyId = companyId;
        Cardnum = cardnum;
        this.active = active;
        this.updateTime = updateTime;
    }

    public int getRb() {
        return rb;
    }

    public int getUserid() {
        return Userid;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getCardnum() {
        return Cardnum;
    }

    /**
     * Returns null when active was never set, because the field is a boxed Boolean rather than a
     * primitive.
     */
    public Boolean getActive() {
        return active;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
