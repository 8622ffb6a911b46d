package io.mimi.music.models.entities;

import java.io.Serializable;

/**
 * A song of the device's library or of the user's Spotify library. Its fields are also the stored
 * playlist's JSON (Gson), so they stay primitives and Strings. The path is the file's path, or the
 * track URI of a Spotify song.
 */
public class Song implements Serializable {
    private int id;
    private String path;
    private String title;
    private String artist;
    private String artistKey;
    private String album;
    private long albumId;
    private long duration;
    private String genre;
    private String artWorkUri;

    public Song(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getArtistKey() {
        return artistKey;
    }

    public void setArtistKey(String artistKey) {
        this.artistKey = artistKey;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getArtWorkUri() {
        return artWorkUri;
    }

    public void setArtWorkUri(String artWorkUri) {
        this.artWorkUri = artWorkUri;
    }
}
