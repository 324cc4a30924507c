// Stand-in for the Cocos engine's activity (the game's host, not rebuilt here): a plain Activity.
package com.cocos.lib;

import android.app.Activity;

/**
 * Empty, unlike Cocos: no engine runs.
 */
public class CocosActivity extends Activity {
}
