/*
 * Walks the Filmography screen. Categories, subcategories and a film show at once, switching tabs
 * changes the films listed, and leaving the screen must remove its category pages. The second test
 * calls the category and subcategory pager adapters directly, to check that each page is returned
 * by its position.
 */
package com.telriza.rakulpreetsingh;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;

import com.google.gson.Gson;
import com.telriza.rakulpreetsingh.adapters.PageTab;
import com.telriza.rakulpreetsingh.adapters.filmography.FilmsCategoryAdapter;
import com.telriza.rakulpreetsingh.adapters.filmography.FilmsSubcategoryAdapter;
import com.telriza.rakulpreetsingh.filmography.FilmsCategoryPageFragment;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class FilmographyTest extends AppTest {

    @Test
    public void showsCategoriesTheirSubcategoriesAndTheirFilms() {
        // Waiting for a film from the first tabs waits for the whole first load.
        tap("Filmography", "Paper Lanterns");
        assertTrue(texts().containsAll(Arrays.asList("Feature Films", "Web Series", "Guest Appearances",
                "Telugu", "Tamil", "Hindi", "2012", "Tara Veylan, Kiran Oduru")));

        // Each tap waits for a film of the newly chosen tab to show.
        tap("Tamil", "Salt Road");
        tap("Web Series", "Night Ferry");
        assertTrue(texts().containsAll(Arrays.asList("2023", "2024")));

        // the category pages live and end with the screen
        Host.back(activity);
        shows("Feedback");
        // No category page may stay in the activity's fragment manager after back.
        assertTrue(activity.getFragmentManager().getFragments().stream().noneMatch(f -> f instanceof FilmsCategoryPageFragment));
    }

    @Test
    public void aPageIsFoundByItsPositionWhateverOrderItIsMadeIn() {
        // Gson parses leniently, so the unquoted keys and single quotes are accepted.
        List<PageTab> tabs = Arrays.asList(new Gson().fromJson("[{name:'Feature Films'},{name:'Web Series'}]", PageTab[].class));

        FilmsCategoryAdapter categories = new FilmsCategoryAdapter(activity.getFragmentManager(), tabs);
        // Page 1 is made before page 0, so getCurrentFragment must find pages by position, not by
        // the order they were made in.
        Fragment page1 = categories.getItem(1);
        Fragment page0 = categories.getItem(0);
        assertSame(page0, categories.getCurrentFragment(0));
        assertSame(page1, categories.getCurrentFragment(1));

        // The subcategory adapter also takes the chosen category, here the first tab.
        FilmsSubcategoryAdapter subcategories = new FilmsSubcategoryAdapter(activity.getFragmentManager(), tabs, tabs.get(0));
        page1 = subcategories.getItem(1);
        page0 = subcategories.getItem(0);
        assertSame(page0, subcategories.getCurrentFragment(0));
        assertSame(page1, subcategories.getCurrentFragment(1));
    }
}
