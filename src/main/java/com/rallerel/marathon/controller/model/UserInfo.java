/*
 * Maps a user's profile, last-training figures and follow counts to the ActiveAndroid table
 * "userInfo", one row per saved object through the Model base class. Objects are built from a
 * UserInfoEntity or field by field, while the static helpers run Select and Update queries against
 * the table. Queries and updates name columns by their @Column names, not by the Java field names,
 * so the two must be kept in step.
 */
package com.rallerel.marathon.controller.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.baidu.mapapi.model.LatLng;
import com.rallerel.marathon.entity.UserInfoEntity;

import java.io.Serializable;
import java.util.List;

@Table(name="userInfo")
public class UserInfo extends Model implements Serializable {
    /**
     * Holds the user id; findPerson and every static update pick rows by this "userid" column.
     */
    @Column(name = "userid")
	public String uid;
    @Column(name = "headsrc")
	public String headsrc;
    @Column(name = "sex")
	public String sex;
    @Column(name = "uname")
	public String uname;
    @Column(name = "intro")
	public String intro;
    @Column(name = "mobile")
	public String mobile;
    @Column(name = "longitude")
	public float longitude;
    @Column(name = "latitude")
	public float latitude ;
    @Column(name = "reg_time")
	public String reg_time;
    @Column(name = "last_login")
	public String last_login;
    @Column(name = "rongyun_token")
	public String rongyun_token;

    @Column(name = "lastdis")
	public float lastdis;
    @Column(name = "lastenergy")
	public String lastenergy;
    @Column(name = "lastpace")
	public String lastpace;
    @Column(name = "lastspeed")
	public String lastspeed;
    @Column(name = "lasttime")
	public String lasttime;
	//users update
    @Column(name = "follow")
	public int follower;
    @Column(name = "following")
	public int following;

    @Column(name = "distance")
	public float distance;
    @Column(name = "myPdTag")
	public String myPdTag;
    @Column(name = "tenKmTag")
	public String tenKmTag;
    @Column(name = "fiveKmTag")
	public String fiveKmTag;
    @Column(name = "halfMarathonTag")
	public String halfMarathonTag;
    @Column(name = "fullMarathonTag")
	public String fullMarathonTag;
    @Column(name = "location")
	public String location;
    /**
     * The UserInfoEntity constructor always sets this to false, and no method in this class sets
     * it to true.
     */
    @Column(name = "isupload")
	public Boolean isUpload;
	public UserInfo(){
		super();
	}

	/**
	 * Copies each argument into its field; follower, following and location are not parameters and
	 * keep their defaults (0, 0 and null) until set some other way, such as UpdataFollow.
	 */
	public UserInfo(String uid, String headsrc, String sex, String uname,
			String intro, String mobile, float longitude, float latitude, float lastdis,
			String lastenergy, String lastpace, String lastspeed,
			String lasttime, String reg_time, String last_login, String rongyun_token, float distance,String myPdTag,String fiveKmTag,String tenKmTag,String halfMarathonTag,String fullMarathonTag,Boolean isUpload) {
		super();
		this.uid = uid;
		this.headsrc = headsrc;
		this.sex = sex;
		this.uname = uname;
		this.intro = intro;
		this.mobile = mobile;
		this.longitude = longitude;
		this.latitude = latitude;
		this.reg_time = reg_time;
		this.last_login = last_login;
		this.rongyun_token = rongyun_token;
		this.lastdis = lastdis;
		this.lastenergy = lastenergy;
		this.lastpace = lastpace;
		this.lastspeed = lastspeed;
		this.lasttime = lasttime;
		this.distance = distance;
		this.myPdTag = myPdTag;
		this.tenKmTag = tenKmTag;
		this.fiveKmTag = fiveKmTag;
		this.halfMarathonTag = halfMarathonTag;
		this.fullMarathonTag = fullMarathonTag;
		this.isUpload = isUpload;
	}

	public UserInfo(UserInfoEntity userInfoEntity){
		// Argument order must match the full constructor, where fiveKmTag comes before tenKmTag;
		// the last argument marks the record as not uploaded.
		this(
		userInfoEntity.uid,
		userInfoEntity.headsrc,
		userInfoEntity.sex,
		userInfoEntity.uname,
		userInfoEntity.intro,
		userInfoEntity.mobile,
		userInfoEntity.longitude,
		userInfoEntity.latitude,
		userInfoEntity.lastdis,
		userInfoEntity.lastenergy,
		userInfoEntity.lastpace,
		userInfoEntity.lastspeed,
		userInfoEntity.lasttime,
		userInfoEntity.reg_time,
		userInfoEntity.last_login,
		userInfoEntity.rongyun_token,
		userInfoEntity.distance,
		userInfoEntity.myPdTag,
		userInfoEntity.fiveKmTag,
		userInfoEntity.tenKmTag,
		userInfoEntity.halfMarathonTag,
		userInfoEntity.fullMarathonTag,
		false
		);
	}
	public static List<UserInfo> findAll(){
		return new Select().from(UserInfo.class).execute();
	};
	
	public static List<UserInfo> find(String myPdTag){
		return new Select().from(UserInfo.class).where("myPdTag =?", myPdTag).execute();
	}
	

	public static UserInfo findPerson(String uid){
		// Picks the row by the "userid" column; executeSingle yields one row even if several share
		// the id.
		return new Select().from(UserInfo.class).where("userid =?",uid).executeSingle();
	}
	

	public static UserInfo findByLatLng (LatLng loc){
		// The coordinates are written into the WHERE text, so a LatLng of (31.2, 121.5) gives
		// "latitude =31.2 and longitude=121.5".
		return new Select().from(UserInfo.class).where("latitude =" + loc.latitude + " and longitude=" +loc.longitude ).executeSingle();
	}

	
	public static void Updata(String uid,String imagePath){
		new Update(UserInfo.class).set("headsrc=?", imagePath).where("userid =?",uid).execute();
	}
	
	public static void UpdataFollow(int following,int follower,String uid){
		// The counts are written into the SQL text by column name, so the follower value goes to
		// the "follow" column behind the follower field.
		new Update(UserInfo.class).set("following=" + following + ", follow=" + follower).where("userid =?",uid).execute();
	}

	public static void UpdateLastTrain(float last_dis,String last_time,String last_pace,String last_speed,String last_energy,String uid){
		// Values are bound in placeholder order, so last_dis goes to lastdis and last_energy to
		// lastenergy even though the method's argument order differs from the SET order.
		new Update(UserInfo.class).set("lastdis=?, lasttime=?, lastpace=?, lastspeed=?, lastenergy=?", last_dis, last_time, last_pace, last_speed, last_energy).where("userid =?",uid).execute();
	}
	
}
