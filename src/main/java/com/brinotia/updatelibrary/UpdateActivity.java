/*
 * Shows the title and message of a downloaded update passed in as the serialized "version" extra,
 * and on install hands its file to ApkHelper.installApk before closing. When the update is forced,
 * the cancel button is hidden and the back key is swallowed, leaving install as the only way out.
 */
package com.brinotia.updatelibrary;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class UpdateActivity extends AppCompatActivity {

    private VersionInfo version;
    private ImageView cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        version = (VersionInfo) getIntent().getSerializableExtra("version");
        final TextView title = findViewById(R.id.title);
        final TextView message = findViewById(R.id.message);
        title.setText(version.title);
        message.setText(version.message);

        cancelButton = findViewById(R.id.cancel);
        if (version.force) {
            cancelButton.setVisibility(View.GONE);
        }
    }

    public void cancel(View view) {
        finish();
        // Zero animation resources close the screen without a transition.
        overridePendingTransition(0, 0);
    }

    public void install(View view) {
        ApkHelper.installApk(this, version.file);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back for forced updates; every other key, and back when not
        // forced, gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && version.force) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
