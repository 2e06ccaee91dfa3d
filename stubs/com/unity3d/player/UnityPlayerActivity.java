package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's activity, which MainActivity extends: a plain Activity, since the
 * engine that it would host is not rebuilt here.
 */
public class UnityPlayerActivity extends Activity {
}
