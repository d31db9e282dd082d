/*
 * Launcher that starts SpecialIssueActivity with magazine id 20873 and then finishes itself, so it
 * is not left on the back stack.
 */
package com.evrorex.businessworldgobaldergisi;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

// The launcher: opens this app's magazine's special issues.
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, SpecialIssueActivity.class);
        intent.putExtra("magazineId", "20873");
        startActivity(intent);
        finish();
    }
}
