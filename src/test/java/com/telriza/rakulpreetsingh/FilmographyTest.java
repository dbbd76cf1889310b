package com.telriza.rakulpreetsingh;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

public class FilmographyTest extends AppTest {

    @Test
    public void showsCategoriesTheirSubcategoriesAndTheirFilms() {
        tap("Filmography", "Paper Lanterns");
        assertTrue(texts().containsAll(Arrays.asList("Feature Films", "Web Series", "Guest Appearances",
                "Telugu", "Tamil", "Hindi", "2012", "Tara Veylan, Kiran Oduru")));

        tap("Tamil", "Salt Road");
        tap("Web Series", "Night Ferry");
        assertTrue(texts().containsAll(Arrays.asList("2023", "2024")));
    }
}
