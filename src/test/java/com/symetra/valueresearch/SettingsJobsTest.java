/*
 * Robolectric tests of SettingsActivity and of how MainActivity reacts on return. The spinners and
 * switch must show the saved preferences, Save must write them and finish, Back must leave them
 * unchanged, and the Favorites button must switch the list to starred articles. comeBack simulates
 * returning by pausing and resuming MainActivity. When a reload is expected, it then waits until
 * the list's adapter differs from the one captured before the resume.
 */
package com.symetra.valueresearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.symetra.valueresearch.util.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private TestFeed feed;
    private SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        feed = new TestFeed();
        feed.serve(TestFeed.item("Stock of the week", "Stocks", 1, "a"),
                TestFeed.item("Fund pick", "Funds", 2, "b"),
                TestFeed.item("A manager speaks", "Interviews", 3, "c"));
        preferences = AppPreferences.getSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        feed.stop();
    }

    /** Comes back to MainActivity after settings, and waits for a reload if one starts. */
    private static RecyclerView comeBack(ActivityController<MainActivity> main, boolean reloads)
            throws InterruptedException {
        // Captured so that awaitLoad can tell when the loader has swapped in a new adapter.
        RecyclerView.Adapter<?> before = TestFeed.list(main.get()).getAdapter();
        main.pause().resume();
        // Without a reload the adapter never changes, and waiting would just run out its
        // five-second limit.
        if (reloads) {
            TestFeed.awaitLoad(main.get(), before);
        }
        return TestFeed.list(main.get());
    }

    @Test
    public void settingsShowTheSavedValuesAndSaveFiltersTheList() throws Exception {
        // Written before launch, so the settings screen opens with these values.
        preferences.edit().putString(AppPreferences._Label_TimeToKeepNewsFeeds, "1 week")
                .putBoolean(AppPreferences._Label_IsShowNotifications, false).commit();
        ActivityController<MainActivity> main = TestFeed.launch();
        SettingsActivity settings = TestFeed.openSettings(main.get());

        Spinner category = settings.findViewById(R.id.spinnerCategory);
        // ALL plus the three served categories gives 4 entries.
        assertEquals(4, category.getCount());
        assertEquals("ALL", category.getSelectedItem());
        assertEquals("Interviews", category.getItemAtPosition(3));
        assertEquals("1 week", ((Spinner) settings.findViewById(R.id.spinnerNewsKeepTime)).getSelectedItem());
        assertFalse(((Switch) settings.findViewById(R.id.switchNotifications)).isChecked());
        // With notifications saved as off, both interval views start hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.labelFeedInterval).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.spinnerFeedInterval).getVisibility());

        // Position 1 is "Stocks", as the saved preference below confirms.
        category.setSelection(1);
        ((Switch) settings.findViewById(R.id.switchNotifications)).setChecked(true);
        settings.findViewById(R.id.btSave).performClick();
        assertTrue(settings.isFinishing());
        assertEquals("Stocks", preferences.getString(AppPreferences._Label_SelectedCategory, null));
        assertEquals("1 week", preferences.getString(AppPreferences._Label_TimeToKeepNewsFeeds, null));
        assertTrue(preferences.getBoolean(AppPreferences._Label_IsShowNotifications, false));

        // After Save, returning reloads the list, which keeps only the Stocks item.
        RecyclerView list = comeBack(main, true);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Stock of the week", TestFeed.cardText(list, 0, R.id.textTitle));
    }

    @Test
    public void aSavedCategoryOutOfSortOrderStaysSelectedOnBack() throws Exception {
        // A saved category that is not at position 1 must still be found and selected.
        preferences.edit().putString(AppPreferences._Label_SelectedCategory, "Funds").commit();
        ActivityController<MainActivity> main = TestFeed.launch();
        assertEquals("Fund pick", TestFeed.cardText(TestFeed.list(main.get()), 0, R.id.textTitle));
        SettingsActivity settings = TestFeed.openSettings(main.get());

        assertEquals("Funds", ((Spinner) settings.findViewById(R.id.spinnerCategory)).getSelectedItem());
        // Back writes nothing: the preference stays "Funds" and IsCategoryChanged stays false, so
        // returning does not reload.
        settings.onBackPressed();
        assertEquals("Funds", preferences.getString(AppPreferences._Label_SelectedCategory, null));
        assertFalse(AppPreferences.IsCategoryChanged);
        assertEquals(1, comeBack(main, false).getAdapter().getItemCount());
    }

    @Test
    public void favoritesListsOnlyStarredArticlesAndAnEmptyOneFetchesNothing() throws Exception {
        ActivityController<MainActivity> main = TestFeed.launch();

        // No article is starred yet, so the list comes back empty. The request count stays 1, the
        // fetch at launch, so showing favourites makes no request.
        TestFeed.openSettings(main.get()).findViewById(R.id.btFavorites).performClick();
        assertEquals(0, comeBack(main, true).getAdapter().getItemCount());
        assertEquals(1, feed.requests);
        // The Favorites button does not write the selected-category preference.
        assertNull(preferences.getString(AppPreferences._Label_SelectedCategory, null));

        // Back in settings the spinner shows Favorites and Save keeps it; ALL lists everything.
        SettingsActivity settings = TestFeed.openSettings(main.get());
        assertEquals("Favorites", ((Spinner) settings.findViewById(R.id.spinnerCategory)).getSelectedItem());
        settings.findViewById(R.id.btSave).performClick();
        // Saving while Favorites is selected triggers no reload, and the list stays empty.
        assertEquals(0, comeBack(main, false).getAdapter().getItemCount());
        settings = TestFeed.openSettings(main.get());
        ((Spinner) settings.findViewById(R.id.spinnerCategory)).setSelection(0);
        // Position 0 is ALL, and saving it reloads all three items.
        settings.findViewById(R.id.btSave).performClick();
        RecyclerView list = comeBack(main, true);
        assertEquals(3, list.getAdapter().getItemCount());
        // Stars card 1, "Fund pick" (two hours old), between the one- and three-hour items.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fab).performClick();

        TestFeed.openSettings(main.get()).findViewById(R.id.btFavorites).performClick();
        list = comeBack(main, true);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Fund pick", TestFeed.cardText(list, 0, R.id.textTitle));
        // The earlier Save of position 0 stored "ALL", and the Favorites button leaves it
        // unchanged.
        assertEquals("ALL", preferences.getString(AppPreferences._Label_SelectedCategory, null));
    }
}
