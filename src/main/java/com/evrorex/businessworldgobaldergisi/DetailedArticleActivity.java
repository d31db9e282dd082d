/*
 * Shows the GetArticle passed as the serializable "article" extra. The title is plain text, the
 * body is parsed from HTML, and the image is loaded by Glide.
 */
package com.evrorex.businessworldgobaldergisi;

import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.newstand.model.GetArticle;

// Shows one article: its title, image and text.
public class DetailedArticleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed_article);
        GetArticle article = (GetArticle) getIntent().getSerializableExtra("article");
        ((TextView) findViewById(R.id.article_title)).setText(article.getTitle());
        ((TextView) findViewById(R.id.article_text)).setText(Html.fromHtml(article.getText()));
        // Glide ties the load to this activity's lifecycle and shows thumb_image until the image
        // arrives.
        Glide.with(this).load(article.getImage()).placeholder(R.drawable.thumb_image).into((ImageView) findViewById(R.id.article_image));
    }
}
