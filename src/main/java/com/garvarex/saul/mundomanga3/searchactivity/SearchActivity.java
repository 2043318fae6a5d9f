/*
 * Collects search criteria and, when the action-bar search item is tapped, starts ResultsActivity
 * with them packed into a serializable request. The criteria are a title, one status from a radio
 * group, an order chip, and up to ten checked genre chips. A tip dialog is shown on the first
 * launch only, remembered through a stored preference flag.
 */
package com.garvarex.saul.mundomanga3.searchactivity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.garvarex.saul.mundomanga3.R;
import com.garvarex.saul.mundomanga3.lib.MyAlertDialog;
import com.garvarex.saul.mundomanga3.lib.entities.SearchMangaRequestEntity;
import com.garvarex.saul.mundomanga3.lib.utils.GeneralUtils;
import com.garvarex.saul.mundomanga3.lib.utils.PreferenceUtils;
import com.garvarex.saul.mundomanga3.resultsActivity.ui.ResultsActivity;

import java.util.ArrayList;

public class SearchActivity extends AppCompatActivity {

	private EditText edtTitle;
	private RadioGroup radioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		initViews();
		showSearchDialog();
	}

	private void showSearchDialog() {
		PreferenceUtils preferenceUtils = new PreferenceUtils(this);
		// The flag defaults to true and is written as false right after the dialog is first shown,
		// so the tip appears once.
		Boolean showDlg = preferenceUtils.getBoolean("show_search_tip_dlg", true);
		if (showDlg) {
			MyAlertDialog alertDialog = new MyAlertDialog(this, R.string.search_tip_dlg_title, R.string.search_tip_dlg_msg);
			alertDialog.setPosBtn(R.string.dlg_positive_text_ok, null);
			alertDialog.show();
			preferenceUtils.setBoolean("show_search_tip_dlg", false);
		}
	}

	private void initViews() {
		edtTitle = findViewById(R.id.edtTitle);
		radioGroup = findViewById(R.id.radio);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_search) {
			search();
		}

		return super.onOptionsItemSelected(item);
	}

	private void search() {
		int selectedId = radioGroup.getCheckedRadioButtonId();
		RadioButton radioButton = findViewById(selectedId);
		// The status sent is the visible label of the checked radio button.
		String status = radioButton.getText().toString();

		ChipGroup chipGroup = findViewById(R.id.chipOrder);
		// This is the checked chip's view id, not its text; ChipGroup returns View.NO_ID (-1) when
		// no chip is checked.
		int orderById = chipGroup.getCheckedChipId();


		String title = edtTitle.getText().toString();

		ArrayList<String> genres = getSelectedGenres();

		// Exactly ten genres are still accepted. An eleventh checked genre blocks the search and
		// shows a toast.
		if (genres.size() > 10) {
			GeneralUtils.showToast(this, R.string.search_genres_list_size_exceeded_error);
			return;
		}

		SearchMangaRequestEntity searchMangaRequestEntity = new SearchMangaRequestEntity(title, status, orderById, genres);

		Intent intent = new Intent(SearchActivity.this, ResultsActivity.class);
		intent.putExtra(ResultsActivity.INTENT_COMES_FROM_SEARCH_ACTIVITY, searchMangaRequestEntity);
		startActivity(intent);

	}

	/**
	 * Returns the labels of the checked chips in on-screen child order, which means every child of
	 * the group must be a Chip for the cast to work.
	 */
	private ArrayList<String> getSelectedGenres() {
		ArrayList<String> genres = new ArrayList<>();

		ChipGroup chipGroup = findViewById(R.id.chipGenres);

		for (int i = 0; i < chipGroup.getChildCount(); i++) {
			Chip chip = (Chip) chipGroup.getChildAt(i);
			if (chip.isChecked()) {
				genres.add(chip.getText().toString());
				Log.d("SearchActivity", "genre: " + chip.getText().toString());
			}
		}

		return genres;
	}

}
