/*
 * Walks the browsing path with the catalog from catalog.tsv, from launcher categories to
 * subcategories to songs, checking the extras each tap passes on. It also covers the jump straight
 * to songs for a category without subcategories, the subcategory search, and the toast when a
 * category leads to no songs.
 */
package com.brarorex.musicapp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class BrowseTest extends AppTest {

    @Test
    public void launcherListsCategoriesAndOpensOne() throws Exception {
        CategoryActivity launcher = Robolectric.setupActivity(CategoryActivity.class);
        RecyclerView list = launcher.findViewById(R.id.recyclerview);
        Host.until(() -> list.getChildCount() == 3);
        assertEquals("Instrumental", text(list.getChildAt(1), R.id.txt_categoryname));

        list.getChildAt(1).findViewById(R.id.linear).performClick();
        Intent intent = started(launcher);
        assertEquals(SubCategoryActivity.class.getName(), intent.getComponent().getClassName());
        // Ids travel as strings in the extras: the second row's category id 2 arrives as "2".
        assertEquals("2", intent.getStringExtra("categoryid"));
    }

    @Test
    public void subcategoriesListedAndOpenTheirSongs() throws Exception {
        SubCategoryActivity screen = category(0);
        ListView list = rows(screen, 3);
        assertEquals("Evening Aarti", text(list.getChildAt(1), R.id.txt_categoryname));

        list.getChildAt(1).findViewById(R.id.linear).performClick();
        Intent intent = started(screen);
        assertEquals(SongsActivity.class.getName(), intent.getComponent().getClassName());
        // The extras carry the tapped row's own id and name plus the category id from the screen's
        // intent, here 4, "Evening Aarti" and 1.
        assertEquals("4", intent.getStringExtra("subcat_id"));
        assertEquals("1", intent.getStringExtra("categoryid"));
        assertEquals("Evening Aarti", intent.getStringExtra("subcatname"));
    }

    @Test
    public void categoryWithoutSubcategoriesOpensItsSongs() throws Exception {
        SubCategoryActivity screen = category(1);
        // With no subcategories the screen starts SongsActivity and finishes itself, so the wait
        // is on isFinishing rather than on rows.
        Host.until(screen::isFinishing);
        Intent intent = started(screen);
        assertEquals(SongsActivity.class.getName(), intent.getComponent().getClassName());
        // When the subcategory list is skipped, the screen passes subcat_id "0" together with the
        // category id it received.
        assertEquals("0", intent.getStringExtra("subcat_id"));
        assertEquals("2", intent.getStringExtra("categoryid"));
    }

    @Test
    public void searchSuggestsAndShowsThePickedSubcategory() throws Exception {
        SubCategoryActivity screen = category(0);
        ListView list = rows(screen, 3);
        AutoCompleteTextView box = screen.findViewById(R.id.searched);
        screen.findViewById(R.id.search).performClick();
        assertEquals(View.VISIBLE, box.getVisibility());
        // search_back hides the box again; the second tap on search reopens it for the pick.
        screen.findViewById(R.id.search_back).performClick();
        assertEquals(View.GONE, box.getVisibility());
        screen.findViewById(R.id.search).performClick();

        // The text is typed in upper case and the suggestion still matches, so suggestion matching
        // ignores case.
        assertEquals("Evening Aarti", pick(screen, "EVE"));
        // After the pick, the list shrinks from 3 rows to the picked row and the longer name that
        // includes it.
        Host.until(() -> list.getCount() == 2);
        assertEquals("Evening Aarti", text(list.getChildAt(0), R.id.txt_categoryname));
        assertEquals("Evening Aarti Live", text(list.getChildAt(1), R.id.txt_categoryname));
    }

    @Test
    public void songsListedUnderTheirSubcategoryOrToldThereAreNone() throws Exception {
        ListView list = rows(songs(0, 0), 3);
        assertEquals("Lotus Hymn", text(list.getChildAt(1), R.id.song));
        // Each song row also shows the name of its subcategory.
        assertEquals("Morning Bhajans", text(list.getChildAt(1), R.id.subcatname));

        // The third category has neither subcategories nor songs. It goes straight to
        // SongsActivity, which toasts instead of listing.
        SubCategoryActivity empty = category(2);
        Host.until(empty::isFinishing);
        open(started(empty));
        Host.until(() -> "There are no songs".equals(ShadowToast.getTextOfLatestToast()));
    }
}
