/*
 * Checks that the privacy screen's WebView loads pp.html from the app's assets and that the asset
 * exists and is not empty. The test runs without InventarioTeste, so no service or executor is set
 * up.
 */
package cgi.com.br.inventario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import cgi.com.br.inventario.Activities.Privacidade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class PrivacidadeTest {

    @Test
    public void mostraAPoliticaDosAssets() throws Exception {
        Privacidade privacidade = Robolectric.buildActivity(Privacidade.class).setup().get();

        WebView pagina = privacidade.findViewById(R.id.wv_content);
        assertEquals("file:///android_asset/pp.html", shadowOf(pagina).getLastLoadedUrl());
        try (InputStream pp = privacidade.getAssets().open("pp.html")) {
            // read() returns -1 for an empty file, so the check fails if pp.html has no bytes.
            assertTrue(pp.read() > 0);
        }
    }
}
