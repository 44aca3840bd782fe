/*
 * Room entity with bean accessors for each column. The duration is a number, but the size is kept
 * as text, unlike the MB double used for recording rows.
 */
package com.example.recorder.bean;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A downloaded track stored in the LocalAudio table; duration in ms.
 */
@Entity
public class LocalAudio {

    /**
     * With autoGenerate, an id left at 0 on insert lets Room assign the next row id.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String name;
    public long duration;
    public String size;
    public String type;
    public String path;
    /**
     * Raw bytes stored as a blob column; iniData turns a null value into an empty array.
     */
    public byte[] data;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Called after the other setters: data is the one field left unset, so it starts empty.
     */
    public void iniData() {
        // An array that is already set is kept as it is; only null is replaced.
        if (data == null) {
            data = new byte[0];
        }
    }
}
