/*
 * ActiveAndroid model for "gpslocation": each row is one track point with position, speed, course
 * and timestamp. Points from the same training share a trainname, which groups them for listing,
 * lookup and deletion. Rows can be built from a LocationEntity.
 */
package com.rallerel.marathon.controller.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.rallerel.marathon.entity.LocationEntity;

import java.io.Serializable;
import java.util.List;

@Table(name = "gpslocation")
public class GPSLocation extends Model implements Serializable {
    @Column(name = "latitude")
    public double latitude;

    @Column(name = "longitude")
    public double longitude;

    @Column(name = "speed")
    public float speed;

    @Column(name = "trainname")
    public String trainname;

    @Column(name = "course")
    public float course;

    @Column(name = "timestamp")
    public String timestamp;

    /**
     * Boxed Float, so it is null after the no-argument constructor; the full constructor autoboxes
     * its float argument.
     */
    @Column(name = "trainInfo")
    public Float trainInfo;

    @Column(name = "raduis")
    public float raduis;

    @Column(name = "locationType")
    public String locationType;

    public GPSLocation() {
        super();
    }

    public GPSLocation(double latitude, double longitude, float speed,
                       String trainname, float course, String timestamp,
                       float trainInfo, float raduis, String locationType) {
        super();
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
        this.trainname = trainname;
        this.course = course;
        this.timestamp = timestamp;
        this.trainInfo = trainInfo;
        this.raduis = raduis;
        this.locationType = locationType;
    }

    /**
     * The entity gives only position, speed, course, timestamp and trainname, so trainInfo and
     * raduis are set to 0 and locationType to an empty string.
     */
    public GPSLocation(LocationEntity locationEntity) {
        this(locationEntity.latitude, locationEntity.longitude, locationEntity.speed,
                locationEntity.trainname, locationEntity.course, locationEntity.timestamp, 0f, 0f, "");
    }

    /**
     * Sorting by trainname descending keeps each training's points together; the order within one
     * training is left to the database.
     */
    public static List<GPSLocation> findAll() {
        return new Select().from(GPSLocation.class)
                .orderBy("trainname DESC").execute();
    }

    /**
     * Returns every point of one training, or an empty list when there are none.
     */
    public static List<GPSLocation> find(String trainname) {
        return new Select().from(GPSLocation.class)
                .where("trainname=?", trainname).execute();
    }

    /**
     * Removes every point of one training in a single statement; nothing happens when none match.
     */
    public static void delete(String trainname) {
        new Delete().from(GPSLocation.class)
                .where("trainname=?", trainname).execute();
    }
}
