package com.dci.evrorex.pdf;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

// The reader that the special-issues screen hands on to; its PDF engine is not part of this code.
public class PDFActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String page = getIntent().getStringExtra("page");
        TextView textView = new TextView(this);
        textView.setText(getIntent().getStringExtra("magazineName") + "\nEdition " + getIntent().getStringExtra("editionId")
                + "\nPage " + (page == null ? "1" : page));
        setContentView(textView);
    }
}
