/*
 * ActiveAndroid model for "trainInfo", one row per training session named by trainname. Each row
 * holds start and end times, run time, distance, speed, energy, pace, speed extremes and
 * trainDate. The static helpers find a session by name, list sessions by date range, delete rows
 * or set isdel. update only flags a row through isdel, while delete removes it, and none of the
 * finders filter on isdel.
 */
package com.rallerel.marathon.controller.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.rallerel.marathon.entity.RecordEntity;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@Table(name = "trainInfo")
public class TrainInfo extends Model implements Serializable {

    @Column(name = "trainname")
    public String trainname;

    @Column(name = "starttime")
    public Long starttime;

    @Column(name = "endtime")
    public Long endtime;

    @Column(name = "runtime")
    public String runtime;

    @Column(name = "distance")
    public float distance;

    @Column(name = "speed")
    public float speed;

    @Column(name = "energy")
    public float energy;

    @Column(name = "pace")
    public float pace;

    @Column(name = "isdel")
    public int isdel = 0;  //1->已删除，0->未删除

    @Column(name = "trainDate")
    public Date trainDate;

    @Column(name = "maxSpeed")
    public float maxSpeed;

    @Column(name = "minSpeed")
    public float minSpeed;

    public TrainInfo() {
        super();
    }

    public TrainInfo(String trainname, Long starttime, Long endtime,
                     String runtime, float distance, float speed, float energy, float pace, int isdel, Date date, float maxspeed, float minspeed) {
        super();
        this.trainname = trainname;
        this.starttime = starttime;
        this.endtime = endtime;
        this.runtime = runtime;
        this.distance = distance;
        this.speed = speed;
        this.energy = energy;
        this.pace = pace;
        this.isdel = isdel;
        this.trainDate = date;
        this.maxSpeed = maxspeed;
        this.minSpeed = minspeed;
    }

    /**
     * A row built from a RecordEntity takes recordname as its trainname and always starts with
     * isdel 0.
     */
    public TrainInfo(RecordEntity recordEntity) {
        this(recordEntity.recordname, recordEntity.starttime, recordEntity.endtime, recordEntity.runtime,
                recordEntity.distance, recordEntity.speed, recordEntity.energy, recordEntity.pace,
                0, recordEntity.date, recordEntity.maxSpeed, recordEntity.minSpeed);
    }

    public static List<TrainInfo> findAll() {
        return new Select().from(TrainInfo.class).orderBy("trainname DESC").execute();
    }

    public static TrainInfo find(String trainname) {
        return new Select().from(TrainInfo.class).where("trainname=?", trainname).executeSingle();
    }

    /**
     * BETWEEN includes both ends. For one day, pass local midnight as from and midnight plus
     * 86,399,999 ms as to.
     */
    public static List<TrainInfo> findByDay(long from, long to) {
        return new Select().from(TrainInfo.class).where("trainDate between " + from + " and " + to).execute();
    }

    /**
     * Like findByDay these compare epoch milliseconds with the stored trainDate: from local midnight
     * on the Monday of the current Monday-first week, or on the 1st of the month, up to now.
     */
    public static List<TrainInfo> findByWeek() {
        Calendar ca = Calendar.getInstance();
        ca.set(Calendar.HOUR_OF_DAY, 0);
        ca.set(Calendar.MINUTE, 0);
        ca.set(Calendar.SECOND, 0);
        ca.set(Calendar.MILLISECOND, 0);
        // In a Monday-first week a Sunday belongs to the week that began six days earlier; in a
        // Sunday-first locale the Monday chosen would be the next day.
        ca.setFirstDayOfWeek(Calendar.MONDAY);
        ca.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return new Select().from(TrainInfo.class).where("trainDate between ? and ?", ca.getTimeInMillis(), System.currentTimeMillis()).execute();
    }

    public static List<TrainInfo> findByMonth() {
        Calendar ca = Calendar.getInstance();
        // On the 15th at 14:30 this gives the 1st at 00:00:00.000 of the same month.
        ca.set(Calendar.DAY_OF_MONTH, 1);
        ca.set(Calendar.HOUR_OF_DAY, 0);
        ca.set(Calendar.MINUTE, 0);
        ca.set(Calendar.SECOND, 0);
        ca.set(Calendar.MILLISECOND, 0);
        return new Select().from(TrainInfo.class).where("trainDate between ? and ?", ca.getTimeInMillis(), System.currentTimeMillis()).execute();
    }

    /**
     * Removes every row with that name; nothing happens when none match.
     */
    public static void delete(String trainname) {
        new Delete().from(TrainInfo.class).where("trainname=?", trainname).execute();
    }

    public static void update(String trainname, int isdel) {
        // isdel is written into the SQL text; the flag is set on every row with that trainname,
        // and the rows stay in the table.
        new Update(TrainInfo.class).set("isdel= " + isdel).where("trainname=?", trainname).execute();
    }
}
