/*
 * Rows inserted before the screen opens are listed with their fields, and a message shows only on
 * a row that has one. A row is deleted only after it is selected and the dialog is confirmed. The
 * add button opens the count screen only once a service is set. Settings saved on the Config
 * screen are read back through TableConfig.
 */
package cgi.com.br.inventario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cgi.com.br.inventario.Activities.Config;
import cgi.com.br.inventario.Activities.Contagem;
import cgi.com.br.inventario.Activities.Principal;
import cgi.com.br.inventario.DataBase.TableConfig;
import cgi.com.br.inventario.DataBase.TableContagem;
import cgi.com.br.inventario.Diversos.Funcoes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PrincipalTest extends InventarioTeste {

    @Test
    public void listaAsContagensDaTabela() {
        // The quantity 1234.5 is compared with Funcoes.decimalFormat's own output, so the check
        // holds whatever grouping or decimal mark that format uses.
        inserir(101, "7891000100103", "Arroz tipo 1 5 kg", 1234.5, "");
        inserir(102, "7891000200204", "Feijão carioca 1 kg", 2, "Mercadoria bloqueada");
        Principal principal = abrirPrincipal();

        assertEquals(2, ((RecyclerView) principal.findViewById(R.id.rvContagem)).getAdapter().getItemCount());
        View primeira = linha(principal, 0);
        // The first row inserted in the test is expected to show id 1.
        assertEquals("1", campo(primeira, R.id.txtID));
        assertEquals("7891000100103", campo(primeira, R.id.txtCodigo));
        assertEquals("Arroz tipo 1 5 kg", campo(primeira, R.id.txtDescricao));
        assertEquals(Funcoes.decimalFormat.format(1234.5), campo(primeira, R.id.txtQtde));
        // A blank message hides txtMensagem. The second row's non-blank one shows it in the accent
        // colour.
        assertEquals(View.GONE, primeira.findViewById(R.id.txtMensagem).getVisibility());

        TextView mensagem = linha(principal, 1).findViewById(R.id.txtMensagem);
        assertEquals(View.VISIBLE, mensagem.getVisibility());
        assertEquals("Mercadoria bloqueada", mensagem.getText().toString());
        assertEquals(principal.getResources().getColor(R.color.accent), mensagem.getCurrentTextColor());
    }

    @Test
    public void apagaAContagemSelecionadaDepoisDeConfirmar() {
        inserir(101, "7891000100103", "Arroz tipo 1 5 kg", 3, "");
        inserir(102, "7891000200204", "Feijão carioca 1 kg", 2, "");
        Principal principal = abrirPrincipal();

        // With no row selected, delete only shows e_001.
        principal.findViewById(R.id.btnApagar).performClick();
        idle();
        assertEquals(texto(R.string.e_001), ultimaMensagem());

        // Selecting the second row (cod_mer 102) makes delete ask with d_002. Confirming removes
        // the row and shows toast c_006.
        linha(principal, 1).performClick();
        idle();
        principal.findViewById(R.id.btnApagar).performClick();
        idle();
        assertEquals(texto(R.string.d_002), ultimaMensagem());
        confirmar();

        // Only cod_mer 101 remains, so the selected row was deleted, not the first one.
        assertEquals(1, new TableContagem().getList().size());
        assertEquals(101, (int) new TableContagem().getList().get(0).getCodMer());
        assertEquals(1, ((RecyclerView) principal.findViewById(R.id.rvContagem)).getAdapter().getItemCount());
        assertEquals(texto(R.string.c_006), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adicionarPedeOServicoEAbreAContagem() {
        Principal principal = abrirPrincipal();

        // With no service stored, add shows i_011 and starts nothing.
        principal.findViewById(R.id.btnAdicionar).performClick();
        idle();
        assertEquals(texto(R.string.i_011), ultimaMensagem());

        configurarServico();
        principal.findViewById(R.id.btnAdicionar).performClick();
        // Once a service is set, add starts Contagem directly, with the extra Operacao set to "I".
        Intent aberta = shadowOf(principal).getNextStartedActivity();
        assertEquals(Contagem.class.getName(), aberta.getComponent().getClassName());
        assertEquals("I", aberta.getStringExtra("Operacao"));
    }

    @Test
    public void configuracoesSalvasSaoLidasDeVolta() {
        Principal principal = abrirPrincipal();
        // Stored after Principal is open but before Config is built, so Config must read it in
        // onCreate.
        configurar("edtEmpresa", "7");

        Toolbar barra = principal.findViewById(R.id.tblPrincipal);
        barra.getMenu().performIdentifierAction(R.id.mnu_config, 0);
        Intent aberta = shadowOf(principal).getNextStartedActivity();
        assertEquals(Config.class.getName(), aberta.getComponent().getClassName());

        ActivityController<Config> tela = Robolectric.buildActivity(Config.class, aberta).setup();
        Config config = tela.get();
        assertEquals("7", ((EditText) config.findViewById(R.id.edtEmpresa)).getText().toString());
        ((EditText) config.findViewById(R.id.edtServico)).setText("http://127.0.0.1:8080/");
        ((EditText) config.findViewById(R.id.edtCodigoAcesso)).setText("ABC123");
        // Save writes all nine fields. edtUsuario was never set and its field stayed blank, so it
        // reads back as an empty value.
        config.findViewById(R.id.btnSalvar).performClick();

        assertTrue(config.isFinishing());
        TableConfig tableConfig = new TableConfig();
        assertEquals("http://127.0.0.1:8080/", tableConfig.getValor("edtServico"));
        assertEquals("ABC123", tableConfig.getValor("CodigoAcesso"));
        assertEquals("7", tableConfig.getValor("edtEmpresa"));
        assertEquals("", tableConfig.getValor("edtUsuario"));
    }
}
