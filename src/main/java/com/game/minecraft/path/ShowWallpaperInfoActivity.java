/*
 * Activity that only shows the main_activity layout.
 */
package com.game.minecraft.path;

import android.app.Activity;
import android.os.Bundle;

public class ShowWallpaperInfoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
    }
}
