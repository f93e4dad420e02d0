/*
 * ActiveAndroid model for the "competition" table, which holds one row for each cmpid. Because
 * cmpid is unique with REPLACE on conflict, saving a competition whose cmpid already exists
 * replaces the stored row instead of failing. Rows can be built from an EventEntity, and the
 * static finders return either every row or the single row with a given cmpid.
 */
package com.rallerel.marathon.controller.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.rallerel.marathon.entity.EventEntity;

import java.io.Serializable;
import java.util.List;

@Table(name = "competition")
public class Competition extends Model implements Serializable {

    /**
     * Under SQLite REPLACE, saving a Competition with cmpid 7 while a row with 7 exists deletes
     * the old row and inserts the new one. The index serves find.
     */
    @Column(name = "cmpid", unique = true, onUniqueConflict =
            Column.ConflictAction.REPLACE, index = true, length = 200)
    public int cmpid;

    @Column(name = "cmpname", length = 200)
    public String cmpname;

    @Column(name = "area", length = 200)
    public String area;

    @Column(name = "location", length = 200)
    public String location;

    @Column(name = "supportor", length = 200)
    public String supportor;

    @Column(name = "applystart")
    public String applystart;

    @Column(name = "applyend")
    public String applyend;

    @Column(name = "logosrc")
    public String logosrc;

    @Column(name = "cmpstart", length = 200)
    public String cmpstart;

    @Column(name = "cmppath")
    public String cmppath;

    @Column(name = "cmpmessage")
    public String cmpmessage;

    @Column(name = "cmpnotic")
    public String cmpnotic;

    @Column(name = "cmpdeclare")
    public String cmpdeclare;

    @Column(name = "cmpend")
    public String cmpend;

    @Column(name = "real_sign")
    public String real_sign;

    @Column(name = "homepage")
    public String homepage;

    @Column(name = "goodsstart")
    public String goodsstart;

    @Column(name = "goodsend")
    public String goodsend;

    public Competition() {
        super();
    }

    /**
     * Sets only the listing fields; the message, path, date and homepage fields stay null until
     * they are assigned.
     */
    public Competition(int cmpid, String cmpname, String area,
                       String location, String supportor, String applystart,
                       String applyend, String logosrc) {
        super();
        this.cmpid = cmpid;
        this.cmpname = cmpname;
        this.area = area;
        this.location = location;
        this.supportor = supportor;
        this.applystart = applystart;
        this.applyend = applyend;
        this.logosrc = logosrc;
    }

    /**
     * competition_id is parsed with Integer.parseInt, so a null or non-numeric id throws
     * NumberFormatException before any field is set.
     */
    public Competition(EventEntity eventEntity) {
        this(Integer.parseInt(eventEntity.competition_id), eventEntity.name, eventEntity.location,
                eventEntity.location, eventEntity.location, eventEntity.sSignTime, eventEntity.eSignTime, eventEntity.logosrc);
    }

    public static List<Competition> findAll() {
        return new Select().from(Competition.class).execute();
    }

    /**
     * Returns null when no row matches; since cmpid is unique, at most one row can match.
     */
    public static Competition find(String cmpid) {
        return new Select().from(Competition.class).where("cmpid = ?", cmpid).executeSingle();
    }
}
