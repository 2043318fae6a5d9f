/*
 * Shows the details of the MangaEntity passed in the "intent_manga" extra. onCreate runs initViews
 * before setValues, because setValues writes to the fields that initViews looks up. If the extra
 * is missing, the views keep their layout defaults.
 */
package com.garvarex.saul.mundomanga3.mangaactivity.detailsmangaactivity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.garvarex.saul.mundomanga3.R;
import com.garvarex.saul.mundomanga3.lib.entities.MangaEntity;

public class DetailsMangaActivity extends AppCompatActivity {
    private TextView tvTitle, tvOtherNamesVal, tvAutorVal, tvStatusVal, tvYearVal, tvSinopsisVal;
    private ChipGroup chipGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_manga);
        initViews();
        setValues();
    }

    private void setValues() {
        MangaEntity manga = (MangaEntity) getIntent().getSerializableExtra("intent_manga");
        if(manga != null){
            tvTitle.setText(manga.getTitle());
            tvOtherNamesVal.setText(manga.getOtherNames());

            // Only the first author is shown. A null or empty author list falls back to the
            // value_na string.
            if(manga.getAuthorsList() != null && manga.getAuthorsList().size() != 0){
                tvAutorVal.setText(manga.getAuthorsList().get(0));
            }else {
                tvAutorVal.setText(R.string.value_na);
            }

            tvStatusVal.setText(manga.getStatus());
            tvYearVal.setText(manga.getReleaseDate());
            tvSinopsisVal.setText(manga.getSinopsis());

            // One new Chip is added to chipGroup for each genre. Unlike the author list, the genre
            // list is not null-checked, so it must be present.
            for(int i=0; i<manga.getGenresList().size(); i++){
                Chip chip = new Chip(this);
                chip.setText(manga.getGenresList().get(i));
                chipGroup.addView(chip);
            }
        }
    }

    private void initViews(){
        tvTitle = findViewById(R.id.tvTitle);
        tvOtherNamesVal = findViewById(R.id.tvOtherNamesVal);
        tvAutorVal = findViewById(R.id.tvAutorVal);
        tvStatusVal = findViewById(R.id.tvStatusVal);
        tvYearVal = findViewById(R.id.tvYearVal);
        tvSinopsisVal = findViewById(R.id.tvSinopsisVal);
        chipGroup = findViewById(R.id.chipGroup);
    }
}
