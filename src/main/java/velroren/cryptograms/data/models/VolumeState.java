package velroren.cryptograms.data.models;

import io.realm.RealmObject;

/**
 * Contains volumes purchased, one entry for each one,
 * identified by ID.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class VolumeState extends RealmObject {

    // Name string kept equal to the field id below.
    public static final String ID = "id";
    private int id;

    public VolumeState() {
    }

    public void purchase(int id) {
        this.id = id;
    }

}
