/*
 * Holds a parsed films reply: the outer object's result points to a nested instance of the same
 * type, whose films list is read.
 */
package com.telriza.rakulpreetsingh.filmography;

import java.util.List;

public class FilmsListResponse {

    private FilmsListResponse result;

    private List<FilmoGraphyFilms> films;


    public FilmsListResponse getResult() {
        return result;
    }

    public void setResult(FilmsListResponse result) {
        this.result = result;
    }

    public List<FilmoGraphyFilms> getFilms() {
        return films;
    }
}
