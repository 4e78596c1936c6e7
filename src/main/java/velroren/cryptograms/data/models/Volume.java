/*
 * Realm-stored volume with an id, title, in-app purchase key and its list of quote categories.
 */
package velroren.cryptograms.data.models;

import io.realm.RealmList;
import io.realm.RealmObject;

public class Volume extends RealmObject {

  private int volumeId;
  private String iapKey;
  private String title;

  private RealmList<QCategory> categories;

  public Volume() {
  }

  public Volume(int volumeId, String title, String iapKey, RealmList<QCategory> categories) {
    this.volumeId = volumeId;
    this.title = title;
    this.iapKey = iapKey;
    this.categories = categories;
  }

  public RealmList<QCategory> getCategories() {
    return categories;
  }

  public String getIapKey() {
    // A non-empty key gets the "crypto" prefix, so "vol2" becomes "cryptovol2"; an empty key is
    // returned unchanged, and a null key throws NullPointerException.
    if (!iapKey.isEmpty()) return "crypto" + iapKey;
    else return iapKey;
  }

  @SuppressWarnings("unused")
  public int getId() {
    return volumeId;
  }

  public String getTitle() {
    return title;
  }

}
