/*
 * ActiveAndroid model for "tagType": each row pairs a tag, given by tid and tagName, with its
 * category, given by tagTypeId and tagTypeName. The finders return all tags, the tags of one
 * category name, or a single tag looked up by name or by id. Rows can be built from a TagEntity.
 */
package com.rallerel.marathon.controller.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.rallerel.marathon.entity.TagEntity;

import java.io.Serializable;
import java.util.List;

@Table(name = "tagType")
public class TagType extends Model implements Serializable {

    @Column(name = "tid")
    public String tid;

    @Column(name = "tagName")
    public String tagName;

    @Column(name = "tagTypeId")
    public String tagTypeId;

    @Column(name = "tagTypeName")
    public String tagTypeName;

    public TagType() {
        super();
    }

    public TagType(String tid, String tagName, String tagTypeId, String tagTypeName) {
        super();
        this.tid = tid;
        this.tagName = tagName;
        this.tagTypeId = tagTypeId;
        this.tagTypeName = tagTypeName;
    }

    public TagType(TagEntity tagEntity) {
        this(tagEntity.tid, tagEntity.tagName, tagEntity.tagTypeId, tagEntity.tagTypeName);
    }

    public static List<TagType> findAll() {
        return new Select().from(TagType.class).execute();
    }

    /**
     * Returns an empty list when no tag has that category name.
     */
    public static List<TagType> findByTagType(String tagTypeName) {
        return new Select().from(TagType.class)
                .where("tagTypeName=?", tagTypeName).execute();
    }

    /**
     * No unique constraint is declared on tagName or tid, so when duplicates exist these single
     * lookups return the first match; they return null when nothing matches.
     */
    public static TagType findByTag(String tagName) {
        return new Select().from(TagType.class)
                .where("tagName=?", tagName).executeSingle();
    }

    public static TagType findByTagId(String tid) {
        return new Select().from(TagType.class).where("tid=?", tid).executeSingle();
    }
}
