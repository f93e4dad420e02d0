/*
 * ActiveAndroid model for "summarized": one row holds the totals of distance, calories, time and
 * speeds for a given uid, type and date, plus an isupLoad flag. find and update address rows by
 * those same three keys, so a caller can look a row up and, if it exists, update it in place from
 * a SummarizedEntity. Rows can also be built from that entity.
 */
package com.rallerel.marathon.controller.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.rallerel.marathon.entity.SummarizedEntity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@Table(name = "summarized")
public class SummarizedVO extends Model implements Serializable {

    @Column(name = "type")
    public String type;

    /**
     * find and update compare this column with a Long written directly into the SQL, so a row
     * matches only when its stored value equals that number exactly.
     */
    @Column(name = "date")
    public Date date;

    @Column(name = "distance")
    public float distance;

    @Column(name = "calories")
    public float calories;

    @Column(name = "timeUsed")
    public Long timeUsed;

    @Column(name = "avgSpeed")
    public String avgSpeed;

    @Column(name = "maxSpeed")
    public String maxSpeed;

    @Column(name = "isupLoad")
    public int isupLoad;

    @Column(name = "uid")
    public String uid;

    public SummarizedVO() {
        super();
    }

    public SummarizedVO(String type, Date date, float distance, float calories, long timeUsed,
                        String avgSpeed, String maxSpeed, int isupLoad, String uid) {
        super();
        this.type = type;
        this.date = date;
        this.distance = distance;
        this.calories = calories;
        this.timeUsed = timeUsed;
        this.avgSpeed = avgSpeed;
        this.maxSpeed = maxSpeed;
        this.isupLoad = isupLoad;
        this.uid = uid;
    }

    public SummarizedVO(SummarizedEntity summarizedEntity) {
        this(summarizedEntity.type, summarizedEntity.date, summarizedEntity.distance,
                summarizedEntity.calories, summarizedEntity.timeUsed, summarizedEntity.avgSpeed,
                summarizedEntity.maxSpeed, summarizedEntity.isupLoad, summarizedEntity.uid);
    }

    public static List<SummarizedVO> findAll() {
        return new Select().from(SummarizedVO.class).execute();
    }

    /**
     * type and uid are bound parameters, while date is written into the SQL text. A null date
     * becomes "date=null", which matches no row, so the method returns null. When several rows
     * match, executeSingle returns the first.
     */
    public static SummarizedVO find(String type, Long date, String uid) {
        return new Select().from(SummarizedVO.class)
                .where("type=? and date=" + date + " and uid=?", type, uid).executeSingle();
    }

    /**
     * Changes only the measured columns and keeps type, date and uid as the keys. Every row
     * matching those keys is updated; when none match, nothing is updated and nothing is inserted.
     */
    public static void update(SummarizedEntity summarizedEntity, String type, Long date, String uid) {
        new Update(SummarizedVO.class).set("distance=?,calories=?,timeUsed=?,avgSpeed=?,maxSpeed=?,isupLoad=?",
                summarizedEntity.distance, summarizedEntity.calories, summarizedEntity.timeUsed,
                summarizedEntity.avgSpeed, summarizedEntity.maxSpeed, summarizedEntity.isupLoad)
                .where("type=? and date=" + date + " and uid=?", type, uid).execute();
    }
}
