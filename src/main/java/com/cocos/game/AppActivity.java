package com.cocos.game;

import android.os.Bundle;

import com.cocos.lib.CocosActivity;

/** The game's activity: the engine runs the script, and Ad starts the ad layer. */
public class AppActivity extends CocosActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This comes after super.onCreate, so the content view exists when the banner is added.
        new Ad(this);
    }
}
