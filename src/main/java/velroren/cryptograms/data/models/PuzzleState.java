/*
 * Realm-stored progress for one puzzle: id, volume, seconds and hints used, a fast-time flag and a
 * last-modified date. setFastTime derives the flag from the stored seconds and hints when it is
 * called, so those must be set first, and later changes leave it stale. Dates are copied on the
 * way in and out, so no caller holds the stored instance.
 */
package velroren.cryptograms.data.models;

import androidx.annotation.IntRange;

import io.realm.RealmObject;

import java.util.Date;

@SuppressWarnings("WeakerAccess")
public class PuzzleState extends RealmObject {

    private int puzzleId;
    private int volumeId;
    private int secondsTaken;
    private int hintsTaken;
    private boolean fastTime;
    private Date lastModified;

    public PuzzleState() {
    }

    public PuzzleState(int puzzleId) {
        setPuzzleId(puzzleId);
    }

    public PuzzleState(int puzzleId, int secondsTaken, int hintsTaken) {
        setPuzzleId(puzzleId);
        setSecondsTaken(secondsTaken);
        setHintCount(hintsTaken);
    }

    public boolean isFastTime() {
        return fastTime;
    }

    public void setFastTime(int fastTimeSeconds) {
        // Example: 40 seconds against a 45-second threshold with 0 hints gives true; 50 seconds,
        // or any hint taken, gives false.
        this.fastTime = getSecondsTaken() <= fastTimeSeconds && getHintsTaken() == 0;
    }

    public int getHintsTaken() {
        return hintsTaken;
    }

    public void setHintCount(int hintsTaken) {
        this.hintsTaken = hintsTaken;
    }


    public Date getLastModified() {
        // setLastModified must run first, because a null field makes getTime throw
        // NullPointerException.
        return new Date(lastModified.getTime());
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = new Date(lastModified.getTime());
    }


    public int getPuzzleId() {
        return puzzleId;
    }

    public void setPuzzleId(@IntRange(from = 1, to = 100000) int puzzleId) {
        this.puzzleId = puzzleId;
    }

    public int getSecondsTaken() {
        return secondsTaken;
    }

    public void setSecondsTaken(int secondsTaken) {
        this.secondsTaken = secondsTaken;
    }

    public int getVolumeId() {
        return volumeId;
    }

    public void setVolumeId(@IntRange(from = 0, to = 10) int volumeId) {
        this.volumeId = volumeId;
    }
}
