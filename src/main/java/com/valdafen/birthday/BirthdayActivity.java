/*
 * Lists the category names from the categorias string-array resource, one per row, and when a row
 * is tapped it starts FraseActivity with the tapped row's index as an int extra.
 */
package com.valdafen.birthday;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class BirthdayActivity extends ListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		setListAdapter(ArrayAdapter.createFromResource(this, R.array.categorias, android.R.layout.simple_list_item_1));
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		Intent intent = new Intent(this, FraseActivity.class);
		// The tests use this same literal key, both to read the extra here and to start
		// FraseActivity directly, so the key must stay identical in all of those places.
		intent.putExtra("com.valdafen.birthday.POSITION", position);
		startActivity(intent);
	}

}
