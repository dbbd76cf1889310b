/*
 * Exercises the Photos screen from the menu: its tabs, fetched once and then read back from a JSON
 * preference; the grid, which fetches its next page when scrolled to the end; an empty tab; album
 * and picture cells; and the cell adapter's rebinding. Tests wait on adapter counts rather than
 * fixed delays, and scrollUntil keeps scrolling while it polls so that each new page can be
 * requested.
 */
package com.telriza.rakulpreetsingh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.telriza.rakulpreetsingh.photos.DetailTabFragmentAdapter;

import com.telriza.rakulpreetsingh.photos.FullScreenImageViewerFragment;
import com.telriza.rakulpreetsingh.photos.GalleryList;
import com.telriza.rakulpreetsingh.photos.GalleryViewFragment;
import com.telriza.rakulpreetsingh.tools.MySharedPreferences;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class PhotosTest extends AppTest {

    @Test
    public void showsTheTabsAndKeepsThemForTheNextVisit() {
        tap("Photos", "Rare");
        assertTrue(texts().containsAll(Arrays.asList("Latest", "Albums", "Hot", "Rare")));
        // The tab list is cached as a JSON array under detail_tabs_v1, in the order the screen
        // shows it.
        assertEquals("[{\"name\":\"Latest\"},{\"name\":\"Albums\"},{\"name\":\"Hot\"},{\"name\":\"Rare\"}]",
                MySharedPreferences.getInstance(activity).getString("detail_tabs_v1"));

        // the next visit takes the tabs from the preference without asking the server
        Host.back(activity);
        // Overwriting the preference with a single tab shows where the next visit reads its tabs
        // from: only Hot may appear.
        MySharedPreferences.getInstance(activity).add("detail_tabs_v1", "[{\"name\":\"Hot\"}]", "string");
        tap("Photos", "Hot");
        assertTrue(!texts().contains("Latest"));
        // One tab request in total: the second visit did not ask the server.
        assertEquals(1, network.count("detail_photos_tabs"));
    }

    @Test
    public void loadsTheNextPageAtTheEndOfTheGridUntilTheLastPage() {
        tap("Photos", "Latest");
        RecyclerView grid = grid();
        // The first page holds 6 pictures; the next checks expect 12 and then 17, so the third
        // page brings only 5.
        assertTrue(host.until(() -> grid.getAdapter().getItemCount() == 6, 10000));
        assertTrue(scrollUntil(grid, 12));
        assertTrue(scrollUntil(grid, 17));
        // the server answered page 0 after the last page: no more requests
        scrollUntil(grid, 18);
        // 17 = 6 + 6 + 5; scrolling further must not have added a fourth page.
        assertEquals(17, grid.getAdapter().getItemCount());
    }

    @Test
    public void anEmptyTabShowsNoResult() {
        tap("Photos", "Rare");
        tap("Rare", "No result");
    }

    @Test
    public void aListCellOpensItsAlbumAndAPictureCellTheViewer() {
        tap("Photos", "Albums");
        Host.back(activity);
        tap("Photos", "Albums");
        tap("Albums", "Studio Session 2024");
        tap("Studio Session 2024", "Studio Session 2024");
        assertTrue(top() instanceof GalleryViewFragment);
        // the album's own pictures, paged the same way
        RecyclerView album = grid();
        assertTrue(host.until(() -> album.getAdapter().getItemCount() == 6, 10000));
        assertTrue(scrollUntil(album, 14));

        // the album's view made again (as on coming back from the back stack) shows its first page once
        Fragment gallery = top();
        // Detaching and attaching rebuilds the fragment's view while the fragment itself stays, so
        // the new grid must again hold exactly one page of 6.
        activity.getFragmentManager().beginTransaction().detach(gallery).commitNow();
        activity.getFragmentManager().beginTransaction().attach(gallery).commitNow();
        RecyclerView again = grid();
        assertTrue(host.until(() -> again.getAdapter().getItemCount() == 6, 10000));

        assertTrue(again.getChildAt(0).findViewById(R.id.image).performClick());
        host.settle(100);
        assertTrue(top() instanceof FullScreenImageViewerFragment);
    }

    @Test
    public void aRecycledCellShowsATitleOnlyForAnAlbum() {
        List<GalleryList> items = Arrays.asList(new Gson().fromJson(
                "[{type:'list',title:'Studio Session 2024',image:'http://celebapp.example/img.php?id=1'},"
                        + "{type:'photo',title:'Beach',image:'http://celebapp.example/img.php?id=2'}]", GalleryList[].class));
        DetailTabFragmentAdapter adapter = new DetailTabFragmentAdapter(activity, items);
        RecyclerView.ViewHolder cell = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        View title = cell.itemView.findViewById(R.id.name);
        // Binding one holder first to an album and then to a photo checks that every bind sets the
        // title's visibility, rather than leaving it from the previous item.
        adapter.onBindViewHolder(cell, 0);
        assertEquals(View.VISIBLE, title.getVisibility());
        adapter.onBindViewHolder(cell, 1);
        assertEquals(View.GONE, title.getVisibility());
    }

    /**
     * Each poll scrolls the grid 5000 pixels further down and succeeds once the adapter holds at
     * least the requested number of items; callers assert the result only where a page must
     * arrive.
     */
    private boolean scrollUntil(RecyclerView grid, int items) {
        return host.until(() -> {
            grid.scrollBy(0, 5000);
            return grid.getAdapter().getItemCount() >= items;
        }, 5000);
    }
}
