/*
 * Realm-stored author record with an id, name, description and two URLs; only the name can be set
 * from code, and the description getter changes what is stored.
 */
package velroren.cryptograms.data.models;

import io.realm.RealmObject;

public class Author extends RealmObject {

    private int authorId;
    private String name;
    private String desc;
    private String wikiUrl;
    private String imageUrl;

    public Author() {
    }

    public int getAuthorId() {
        return authorId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        // Appends a horizontal ellipsis to the stored text, so every returned description ends
        // with one; a null desc gives "null…".
        return desc + "\u2026";
    }

    public String getName() {
        return name;
    }

    public String getWikiUrl() {
        return wikiUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
