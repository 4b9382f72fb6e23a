/*
 * Holds one entry of casting history (media kind, file path, id, display name, artist and creation
 * time) and turns it into a cast object for the DLNA layer. createICast asks CastManager for the
 * local server address and builds a URL under a per-type segment. Equality and hashing use only
 * realPath, so two records for the same file compare equal whatever their time or name.
 */
package com.dalreno.castscreen.datemodel;

import android.text.TextUtils;

import androidx.core.util.Pair;

import app.cast.screen.CastManager;
import app.cast.screen.common.AudioCast;
import app.cast.screen.common.CommonUtils;
import app.cast.screen.common.ImageCast;
import app.cast.screen.common.VideoCast;

import com.android.cast.dlna.core.ICast;

import java.io.Serializable;
import java.util.Objects;

public class CastRecord implements Serializable {

    /**
     * Media kind code as read by createICast and getIconRes: 1 image, 2 video, 3 audio; any other
     * value yields no cast object and the fallback icon.
     */
    private int mediaType;
    public String realPath;
    public String id;
    public String name;
    public String artist;
    public long time;

    public CastRecord(
            int mediaType,
            String realPath,
            String id,
            String name, String artist) {
        this.mediaType = mediaType;
        this.realPath = realPath;
        this.id = id;
        this.name = name;
        this.artist = artist;
        // Stamped in epoch milliseconds from the wall clock at construction; setTime can overwrite
        // it later.
        this.time = System.currentTimeMillis();
    }

    // Returns null while the local media server has no address yet.
    public ICast createICast() {
        String url = CastManager.getInstance().getServerAddress();
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // resolveMediaPath yields the path to append and a size string; the local realPath shadows
        // the field, so the stored path itself is left unchanged.
        Pair<String, String> pair = CommonUtils.resolveMediaPath(realPath, id);
        String realPath = pair.first;
        String size = pair.second;

        ICast cast = null;
        if (mediaType == 1) {
            // The URL is the server address, then a type segment, then the resolved path, joined
            // with no separator added between segment and path.
            cast = ImageCast.create(url + "/image"
                    + realPath, id, size);
        } else if (mediaType == 2) {
            cast = VideoCast.create(url + "/video"
                    + realPath, id, size);
        } else if (mediaType == 3) {
            AudioCast audioCast =
                    AudioCast.create(url + "/audio"
                            + realPath, id, size);
            // Only audio casts carry the artist, which is passed on even when it is null.
            audioCast.setArtist(artist);
            cast = audioCast;
        }
        // Stays null for any mediaType other than 1, 2 or 3.
        return cast;
    }

    public int getIconRes() {
        // Any type other than 1 or 2, including 3 and unknown codes, falls through to the last
        // drawable id.
        if (mediaType == 1) {
            return 2131165286;
        } else if (mediaType == 2) {
            return 2131165289;
        } else {
            return 2131165284;
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getArtist() {
        return artist;
    }

    public long getTime() {
        return time;
    }

    public String getRealPath() {
        return realPath;
    }

    public int getMediaType() {
        return mediaType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CastRecord record = (CastRecord) o;
        // Identity is the file path alone: mediaType, id, name, artist and time are ignored, so
        // the same file added twice matches one entry in hash-based collections.
        return Objects.equals(realPath, record.realPath);
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals; a null path hashes to 0 and equals only another record
        // whose path is null.
        return realPath != null ? realPath.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "CastRecord{" +
                "mediaType=" + mediaType +
                ", realPath='" + realPath + '\'' +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", artist='" + artist + '\'' +
                ", time=" + time +
                '}';
    }
}
