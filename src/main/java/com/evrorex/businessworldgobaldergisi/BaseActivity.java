/*
 * An empty Activity subclass that adds nothing to the platform Activity.
 */
package com.evrorex.businessworldgobaldergisi;

import android.app.Activity;

public class BaseActivity extends Activity {
}
