package de.hr.appcommonslibrary.view;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import de.hr.appcommonslibrary.R;

/**
 * Base of the detail screens: the layout of the subclass, its toolbar as the action bar and an up
 * button that closes the screen.
 */
public abstract class BaseDetailActivity extends AppCompatActivity {

protected abstract Integer getLayoutRessourceId ();

@Override
protected void onCreate (Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(getLayoutRessourceId());

	Toolbar toolbar = findViewById(R.id.toolbar);
	if (toolbar != null) {
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
}

@Override
public boolean onOptionsItemSelected (MenuItem item) {
	if (item.getItemId() == android.R.id.home) {
		finish();
		return true;
	}
	return super.onOptionsItemSelected(item);
}

/**
 * Tells the user that the share dialog is on its way.
 */
protected void showShareProgress () {
	Toast.makeText(this, R.string.share_progress, Toast.LENGTH_SHORT).show();
}

}
