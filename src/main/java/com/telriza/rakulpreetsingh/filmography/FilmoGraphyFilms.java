/*
 * Read-only film record of name, cast, year and image, all kept as strings; nothing in this class
 * assigns them.
 */
package com.telriza.rakulpreetsingh.filmography;

public class FilmoGraphyFilms {
    private String name;
    private String cast;
    private String year;
    private String image;

    public String getName() {
        return name;
    }

    public String getCast() {
        return cast;
    }

    public String getYear() {
        return year;
    }

    public String getImage() {
        return image;
    }
}
