/*
 * Pairs an id with a company id and defines no table constants; it is built empty and filled by
 * setters, or given both values at once.
 */
package com.briretix.hr.userentryappmobile.database.model;

public class QRCode {

    private int id;
    private int companyId;

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public QRCode() {

    }

    public QRCode(int id, int companyId){
        this.id = id;
        this.companyId = companyId;
    }

    public int getId() {
        return id;
    }

    public int getCompanyId() {
        return companyId;
    }
}
