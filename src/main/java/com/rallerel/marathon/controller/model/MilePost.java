/*
 * ActiveAndroid model for "milepost". Each row is one split of a training, holding its name,
 * elapsed time, distance, pace figures, speed and position. find returns all splits that share a
 * training name.
 */
package com.rallerel.marathon.controller.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.List;

@Table(name = "milepost")
public class MilePost extends Model implements Serializable {

    @Column(name = "trainName")
    public String trainName;

    @Column(name = "usedtime")
    public Long usedtime;

    @Column(name = "mileName")
    public String mileName;

    @Column(name = "distance")
    public float distance;

    @Column(name = "pace")
    public float pace;

    @Column(name = "speed")
    public float speed;

    @Column(name = "maxPace")
    public float maxPace;

    @Column(name = "minPace")
    public float minPace;

    @Column(name = "latitude")
    public double latitude;

    @Column(name = "longitude")
    public double longitude;

    public MilePost() {
        super();
    }

    /**
     * Speed comes before pace in the parameters, unlike the field order. Latitude and longitude
     * arrive as float and are widened to the double columns, so they carry only float precision.
     */
    public MilePost(String trainname, Long usedtime, String mileName,
                    float distance, float speed, float pace, float maxPace,
                    float minPace, float latitude, float longitude) {
        super();
        this.trainName = trainname;
        this.usedtime = usedtime;
        this.mileName = mileName;
        this.distance = distance;
        this.speed = speed;
        this.maxPace = maxPace;
        this.minPace = minPace;
        this.pace = pace;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * The column is named trainName; SQLite matches column names without regard to case, so
     * "trainname" resolves to it.
     */
    public static List<MilePost> find(String trainname) {
        return new Select().from(MilePost.class).where("trainname=?", trainname).execute();
    }
}
