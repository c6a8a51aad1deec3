/*
 * Lets the user edit a piece of text and hand it back to the caller. onCreate sets up the ad
 * slots, views and toolbar, then preloads the "current_text" extra with the cursor at the end. The
 * done menu item rejects blank input with a toast and otherwise returns the text under
 * "edited_text" with result code 101. Back and the toolbar's home button leave without setting a
 * result here.
 */
package com.landerex.nameart.piclab.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.landerex.nameart.customAd.CustomBanner;
import com.yourname.pub.camera.R;

public class EditTextActivity extends AppCompatActivity {
    public Toolbar toolbar;
    public int result;
    public EditText editText;

    public final void bindViews() {
        toolbar = findViewById(R.id.tbEdtText);
        editText = findViewById(R.id.edtText);
    }

    /**
     * 101 is a custom result code rather than RESULT_OK, so the caller has to test for 101 to read
     * "edited_text".
     */
    public final void returnEditedText() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("edited_text", editText.getText().toString());
        setResult(101, resultIntent);
        finish();
    }

    /**
     * Placing the selection at the text length puts the cursor after the preloaded text, ready for
     * appending.
     */
    public final void setupEditText() {
        String currentText = getIntent().getStringExtra("current_text");
        editText.setText(currentText);
        editText.setSelection(editText.getText().length());
    }

    public final void setupBanners() {
        CustomBanner customTopBanner = findViewById(R.id.customTopBanner);
        customTopBanner.configure(this, "remote_edit_text_activity_banner_type",
                "remote_banner_id", "remote_native_id",
                "remote_fb_banner_id", "remote_fb_native_id");

        CustomBanner customBottomBanner = findViewById(R.id.customBottomBanner);
        customBottomBanner.configure(this, "remote_edit_text_activity_native_type",
                "remote_banner_id", "remote_native_id",
                "remote_fb_banner_id", "remote_fb_native_id");
    }

    public final void init() {
        setSupportActionBar(toolbar);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        result = 102;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_text);
        setupBanners();
        bindViews();
        init();
        setupEditText();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_text, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Home routes through onBackPressed so both ways out leave the same way.
                onBackPressed();
                break;

            case R.id.doneEditText:
                // trim makes text made only of spaces count as empty, so it is refused like an
                // empty field.
                if (editText.getText().toString().trim().isEmpty())
                    Toast.makeText(this, getResources().getString(R.string.please_enter_text), Toast.LENGTH_SHORT).show();
                else
                    returnEditedText();
                break;
        }
        return true;
    }

}
