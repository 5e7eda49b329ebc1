/*
 * Tests the upload of stored counts. The first test checks that the access-code step, reached from
 * the menu, stops before anything reaches the service. The other two start the upload through
 * onFinishSeguranca, as the app does after that step passes. Rows the service accepts leave the
 * table. Each other row stays, with the reply's text as its message, and the list shows that
 * message.
 */
package cgi.com.br.inventario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import cgi.com.br.inventario.Activities.Principal;
import cgi.com.br.inventario.DataBase.TableContagem;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

public class EnvioTest extends InventarioTeste {

    private void enviarPeloMenu(Principal principal) {
        ((Toolbar) principal.findViewById(R.id.tblPrincipal)).getMenu().performIdentifierAction(R.id.mnu_enviar, 0);
        idle();
    }

    /** The upload as the app starts it once the access-code check has passed. */
    private void enviarAposVerificacao(Principal principal) throws Exception {
        // Called directly to reach the confirmation dialog (e_005). confirmar accepts it, and
        // aguardarTarefas waits for the requests it starts.
        principal.onFinishSeguranca("");
        assertEquals(texto(R.string.e_005), ultimaMensagem());
        confirmar();
        aguardarTarefas();
    }

    @Test
    public void oCodigoDeAcessoERecusadoENadaEEnviado() {
        configurarServico();
        inserir(101, "7891000100103", "Arroz tipo 1 5 kg", 2, "");
        Principal principal = abrirPrincipal();

        // Without a stored CodigoAcesso, the menu stops at a message and sends nothing.
        enviarPeloMenu(principal);
        assertTrue(ultimaMensagem().startsWith("Informe o código de acesso"));

        // With a code stored, the check runs but still ends in the refusal message. In neither
        // case does the service receive a count or the row leave the table.
        configurar("CodigoAcesso", "ABC123");
        enviarPeloMenu(principal);
        assertTrue(ultimaMensagem().startsWith("Não foi possivel verificar as permissões de acesso"));

        assertTrue(servico.contagens.isEmpty());
        assertEquals(1, new TableContagem().getList().size());
    }

    @Test
    public void enviaAsContagensEGuardaAsRecusadas() throws Exception {
        configurarServico();
        configurar("edtEmpresa", "1");
        configurar("edtInventario", "5");
        inserir(101, "7891000100103", "Arroz tipo 1 5 kg", 2, "");
        inserir(999, "999", "Mercadoria antiga", 4.5, "");
        Principal principal = abrirPrincipal();
        // Selected before sending; see the delete at the end of the test.
        linha(principal, 1).performClick();
        idle();

        enviarAposVerificacao(principal);
        assertEquals(texto(R.string.d_003), ultimaMensagem());

        // Only the row with cod_mer 101 is accepted. The form carries the cod_mer in pcMercadoria
        // (not the typed code), the quantity as the text "2.0", and the company and inventory
        // settings set above.
        assertEquals(1, servico.contagens.size());
        Map<String, String> enviada = servico.contagens.get(0);
        assertEquals("101", enviada.get("pcMercadoria"));
        assertEquals("2.0", enviada.get("pdQtde"));
        assertEquals("1", enviada.get("piCodEmp"));
        assertEquals("5", enviada.get("piCodInventario"));

        // The refused row stays in the table with the text after "E|" as its message.
        List<TableContagem> linhas = new TableContagem().getList();
        assertEquals(1, linhas.size());
        assertEquals(999, (int) linhas.get(0).getCodMer());
        assertEquals("Mercadoria 999 não cadastrada.", linhas.get(0).getMensagem());

        assertEquals(1, ((RecyclerView) principal.findViewById(R.id.rvContagem)).getAdapter().getItemCount());
        View linha = linha(principal, 0);
        assertEquals("Mercadoria 999 não cadastrada.", campo(linha, R.id.txtMensagem));
        assertEquals(View.VISIBLE, linha.findViewById(R.id.txtMensagem).getVisibility());

        // The row selected before sending is still the one deleted.
        principal.findViewById(R.id.btnApagar).performClick();
        idle();
        confirmar();
        assertTrue(new TableContagem().getList().isEmpty());
    }

    @Test
    public void cadaRespostaDecideSeALinhaFica() throws Exception {
        // A service whose reply is the goods code itself, so each row gets one form of reply.
        HttpServer respostas = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        respostas.createContext("/", troca -> {
            String corpo = new String(troca.getRequestBody().readAllBytes(), "ISO-8859-1");
            // Each inserted row has a cod_mer equal to its code, so pcMercadoria picks the reply
            // whichever of the two the upload sends.
            String codigo = corpo.replaceAll(".*pcMercadoria=([^&]*).*", "$1");
            // Code 1 gets an acceptance, 2 an error, 3 a message, and 4 a reply with none of those
            // forms.
            byte[] resposta = ("1".equals(codigo) ? "R|" : "2".equals(codigo) ? "E|Recusada" : "3".equals(codigo) ? "M|Conferir" : "OK")
                    .getBytes("ISO-8859-1");
            troca.sendResponseHeaders(200, resposta.length);
            troca.getResponseBody().write(resposta);
            troca.close();
        });
        respostas.start();
        configurar("edtServico", "http://127.0.0.1:" + respostas.getAddress().getPort() + "/");
        for (int codigo = 1; codigo <= 4; codigo++) {
            inserir(codigo, String.valueOf(codigo), "Mercadoria " + codigo, 1, "");
        }
        try {
            enviarAposVerificacao(abrirPrincipal());
        } finally {
            // Stopped even when the upload throws, so the port is released before the next test.
            respostas.stop(0);
        }

        List<TableContagem> linhas = new TableContagem().getList();
        // Row 1 is gone. Rows 2 and 3 keep the text after the bar, and row 4 keeps the generic
        // e_006 text, in table order.
        assertEquals(3, linhas.size());
        assertEquals("Recusada", linhas.get(0).getMensagem());
        assertEquals("Conferir", linhas.get(1).getMensagem());
        assertEquals(texto(R.string.e_006), linhas.get(2).getMensagem());
        assertEquals(4, (int) linhas.get(2).getCodMer());
    }
}
