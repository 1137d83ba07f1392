/*
 * Lets the user choose the category, feed loading interval, feed keeping time and notifications,
 * with each control preset from AppPreferences. Leaving by Back or by the settings, save or
 * favorites button saves the choices through savePreferences. It also sets
 * AppPreferences.IsCategoryChanged when the category differs, and MainActivity reads that flag on
 * resume to reload its list.
 */
package com.symetra.valueresearch;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.symetra.valueresearch.util.AppPreferences;
import com.symetra.valueresearch.util.SQLHelper;
import com.symetra.valueresearch.util.Sources;
import com.symetra.valueresearch.util.Util;

import java.util.Arrays;

public class SettingsActivity extends AppCompatActivity {

    private Spinner spinnerFeedInterval, spinnerNewsKeepingTime, spinnerCategory;
    private Switch switchNotifications, switchNightMode;
    private String selectedCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        selectedCategory = AppPreferences.SelectedCategory;

        spinnerFeedInterval = findViewById(R.id.spinnerFeedInterval);
        spinnerNewsKeepingTime = findViewById(R.id.spinnerNewsKeepTime);
        spinnerCategory = findViewById(R.id.spinnerCategory);

        switchNotifications = findViewById(R.id.switchNotifications);
        switchNotifications.setChecked(AppPreferences.IsShowNotifications);

        settingCategory();
        settingFeedInterval();
        settingNewsKeepingTime();
        // Cleared so that savePreferences takes the spinner's choice, unless the favorites button
        // sets a category first.
        selectedCategory = null;
    }

    private void settingCategory() {

        SQLHelper sqlHelper = new SQLHelper(this);
        String categories[] = sqlHelper.getCategoryList();
        // A current category that the store does not list, such as Favorites, is added last so
        // that the spinner shows it and Back keeps it unless the user picks another.
        if (selectedCategory != null && !Arrays.asList(categories).contains(selectedCategory)) {
            // Example: a store list of two names with Favorites current grows to three, with
            // Favorites at index 2, which is then selected.
            categories = Arrays.copyOf(categories, categories.length + 1);
            categories[categories.length - 1] = selectedCategory;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, categories);
        spinnerCategory.setAdapter(adapter);
        if (selectedCategory == null) {
            // With no stored category, Sources._ALL is the one selected.
            selectedCategory = Sources._ALL;
        }
        // getCategoryList keeps the store's order, so the name is looked up as in the other
        // spinners.
        int index = Arrays.asList(categories).indexOf(selectedCategory);
        spinnerCategory.setSelection(index);
    }

    private void settingFeedInterval() {
        String intervals[] = AppPreferences.getFeedLoadingIntervals();

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, intervals);
        spinnerFeedInterval.setAdapter(adapter);
        int intIndex = Arrays.asList(intervals).indexOf(AppPreferences.FeedLoadingInterval);
        spinnerFeedInterval.setSelection(intIndex);
        // On Android 8.0 (API 26) and above the interval label and spinner are hidden, but the
        // spinner keeps its adapter and selection, so savePreferences still has an item to read
        // and writes back the stored interval.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TextView tvFeedInterval = findViewById(R.id.labelFeedInterval);
            tvFeedInterval.setVisibility(View.GONE);
            spinnerFeedInterval.setVisibility(View.GONE);
        }
    }

    private void settingNewsKeepingTime() {
        String times[] = AppPreferences.getTimersToKeepNewsFeeds();

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, times);
        spinnerNewsKeepingTime.setAdapter(adapter);
        // As with the interval, the stored value is matched by its text in the list that
        // AppPreferences supplies.
        int intIndex = Arrays.asList(times).indexOf(AppPreferences.TimeToKeepNewsFeeds);
        spinnerNewsKeepingTime.setSelection(intIndex);
    }

    private void savePreferences() {
        System.out.println("AppPreferences.SelectedCategory: " + AppPreferences.SelectedCategory);
        System.out.println("selectedCategory: " + selectedCategory);
        if (selectedCategory == null) {
            selectedCategory = spinnerCategory.getSelectedItem().toString();
        }
        // The flag is only set here, never cleared; MainActivity clears it after reloading. A
        // spinner choice that differs from the stored category sets it, while picking the same
        // category leaves it as it was.
        if (selectedCategory != null && !selectedCategory.equals(AppPreferences.SelectedCategory)) {
            AppPreferences.IsCategoryChanged = true;
        }
        AppPreferences.saveSettings(selectedCategory, spinnerFeedInterval.getSelectedItem().toString(),
                spinnerNewsKeepingTime.getSelectedItem().toString(), switchNotifications.isChecked());
    }

    @Override
    public void onBackPressed() {
        // Saved before super finishes the activity, so MainActivity sees the new settings and flag
        // when it resumes.
        savePreferences();
        super.onBackPressed();
    }

    public void doAction(View v) {

        // The settings and save buttons both save and leave through onBackPressed; the favorites
        // button first forces the Favorites category.
        switch (v.getId()) {
            case R.id.btSettings:
                onBackPressed();
                break;
            case R.id.btFavorites:
                selectedCategory = Sources.Label_Favorites;
                onBackPressed();
                break;
            case R.id.btSave:
                onBackPressed();
                break;
            case R.id.btShare:
                Util.shareThisApp(this);
                break;
        }
    }
}
