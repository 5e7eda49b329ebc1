/*
 * These tests open the count screen from Principal's add button, type a code, search, wait for the
 * background request and save against the local inventory service. One test goes all the way to a
 * stored row that the list shows. The other checks that saving is refused both when the search
 * found no goods and when the quantity is blank.
 */
package cgi.com.br.inventario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import cgi.com.br.inventario.Activities.Contagem;
import cgi.com.br.inventario.Activities.Principal;
import cgi.com.br.inventario.DataBase.TableContagem;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class ContagemTest extends InventarioTeste {

    private Contagem abrirContagem(Principal principal) {
        principal.findViewById(R.id.btnAdicionar).performClick();
        // Builds Contagem from the Intent Principal actually started, so the test fails if the add
        // button stops opening this screen.
        return Robolectric.buildActivity(Contagem.class, shadowOf(principal).getNextStartedActivity()).setup().get();
    }

    private void buscar(Contagem contagem, String codigo) throws Exception {
        ((EditText) contagem.findViewById(R.id.edtCodigo)).setText(codigo);
        contagem.findViewById(R.id.btnBuscar).performClick();
        // The search runs as an AsyncTask on the test executor. Waiting for it and idling the main
        // looper lets onAfterExecute fill the description before the next assertion.
        aguardarTarefas();
    }

    private void salvar(Contagem contagem, String qtde) {
        ((EditText) contagem.findViewById(R.id.edtQtde)).setText(qtde);
        contagem.findViewById(R.id.btnSalvar).performClick();
        idle();
    }

    @Test
    public void buscaNoServicoESalvaUmaContagemQueAListaMostra() throws Exception {
        configurarServico();
        Principal principal = abrirPrincipal();
        Contagem contagem = abrirContagem(principal);

        // The service's reply for this code carries cod_mer 102, which the stored row is checked
        // for below.
        buscar(contagem, "7891000200204");
        assertEquals("Feijão carioca 1 kg", ((TextView) contagem.findViewById(R.id.txtDescricao)).getText().toString());
        salvar(contagem, "3.5");
        assertTrue(contagem.isFinishing());

        List<TableContagem> linhas = new TableContagem().getList();
        assertEquals(1, linhas.size());
        assertEquals(102, (int) linhas.get(0).getCodMer());
        assertEquals("7891000200204", linhas.get(0).getCodMercadoria());
        assertEquals(3.5, linhas.get(0).getQtde(), 0);

        // Principal is paused and resumed before its list is read, so the new row must appear once
        // the screen returns to the foreground.
        controller.pause().resume();
        idle();
        assertEquals("Feijão carioca 1 kg", campo(linha(principal, 0), R.id.txtDescricao));
    }

    @Test
    public void salvarSemMercadoriaOuSemQuantidadeNaoGrava() throws Exception {
        configurarServico();
        Contagem contagem = abrirContagem(abrirPrincipal());

        // An unknown code leaves mCodMer at -1, so the later save with a valid quantity still
        // stops at e_007.
        buscar(contagem, "999");
        assertEquals("Mercadoria 999 não cadastrada.", ultimaMensagem());
        salvar(contagem, "2");
        assertEquals(texto(R.string.e_007), ultimaMensagem());

        buscar(contagem, "7891000100103");
        // After a successful search, the blank quantity is the only reason left to refuse the
        // save, which gives e_008 and keeps the screen open.
        salvar(contagem, "");
        assertEquals(texto(R.string.e_008), ultimaMensagem());
        assertFalse(contagem.isFinishing());
        assertTrue(new TableContagem().getList().isEmpty());
    }
}
