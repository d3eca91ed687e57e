/*
 * Pairs one content pack with an integer category id and an integer id, using plain getters and
 * setters that apply no checks or defaults, so both numbers start at zero.
 */
package uk.co.jalraren.msdb.domain.shopping;

import uk.co.jalraren.msdb.domain.contentpack.ContentPack;

public class categorySearch {
    private ContentPack contentPack;

    private int categoryID;
    private int id;
    public int getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    public ContentPack getContentPack() {
        return contentPack;
    }

    public void setContentPack(ContentPack contentPack) {
        this.contentPack = contentPack;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
