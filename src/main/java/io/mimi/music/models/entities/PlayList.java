/*
 * Holds a play list's songs plus a current song and a current position, each set on its own, so
 * nothing here keeps the position matching the song. setSongs stores the given list itself, so
 * later changes to that list show through getSongs.
 */
package io.mimi.music.models.entities;

import java.util.ArrayList;
import java.util.List;

public class PlayList {
    private List<Song> mSongs = new ArrayList<>();
    private Song mCurrentSong;
    private int mCurrentPosition;

    public List<Song> getSongs() {
        return mSongs;
    }

    public void setSongs(List<Song> mSongs) {
        this.mSongs = mSongs;
    }

    public void setCurrentSong(Song song) {
        this.mCurrentSong = song;
    }

    public Song getCurrentSong() {
        return mCurrentSong;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void setCurrentPosition(int position) {
        this.mCurrentPosition = position;
    }
}
