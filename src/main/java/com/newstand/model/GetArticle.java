/*
 * An article's title, text and image, exposed read-only; being Serializable, it also carries its
 * id, which has no getter.
 */
package com.newstand.model;

import java.io.Serializable;

public class GetArticle implements Serializable {
    private String articleId;
    private String title;
    private String text;
    private String image;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }
}
