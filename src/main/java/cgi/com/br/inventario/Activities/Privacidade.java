/*
 * Displays the pp.html page bundled in the app's assets inside the layout's WebView, loaded once
 * when the activity is created.
 */
package cgi.com.br.inventario.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import cgi.com.br.inventario.R;

public class Privacidade extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacidade);

        WebView wv_content = findViewById(R.id.wv_content);
        wv_content.loadUrl("file:///android_asset/pp.html");
    }
}
