/*
 * In each test, iniciar creates Principal only as far as onCreate, the test seeds settings or
 * rows, and abrirPrincipal then moves it to resumed. The app's background requests are sent to one
 * executor, and aguardarTarefas waits on their Futures before idling the main looper. parar stops
 * the local service and the executor after each test. The remaining helpers read the latest
 * dialog, press its positive button, and fetch rows and fields from the list.
 */
package cgi.com.br.inventario;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cgi.com.br.inventario.Activities.Principal;
import cgi.com.br.inventario.DataBase.TableConfig;
import cgi.com.br.inventario.DataBase.TableContagem;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import servico.ServicoInventario;

/**
 * Starts the app as its host does (the manifest's launcher activity, with the six permissions
 * granted) beside the inventory service replacement, and waits for the app's AsyncTasks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class InventarioTeste {
    protected ServicoInventario servico;
    protected ActivityController<Principal> controller;
    /**
     * A single thread keeps the app's tasks in the order they were started.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Futures of the tasks started since the last aguardarTarefas, which clears this list after
     * waiting.
     */
    private final List<Future<?>> tarefas = new ArrayList<>();

    @Before
    public void iniciar() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        // Runs doInBackground on the executor. Results posted back only run when the paused main
        // looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(tarefa -> tarefas.add(executor.submit(tarefa)));
        // Port 0 lets the system choose a free port, which configurarServico reads through
        // getPorta. The goods file path is relative to the directory the tests run in.
        servico = new ServicoInventario(0, Paths.get("stubs/servico-inventario/mercadorias.txt"));

        Intent inicio = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Fails early if the manifest's launcher activity is not Principal.
        assertEquals(Principal.class.getName(), inicio.getComponent().getClassName());
        // Created first, since Principal opens the database; the list loads once it resumes.
        controller = Robolectric.buildActivity(Principal.class, inicio).create();
    }

    @After
    public void parar() {
        servico.parar();
        executor.shutdownNow();
    }

    protected Principal abrirPrincipal() {
        // Moves the activity created in iniciar through start and resume, then runs what was
        // posted, so rows and settings seeded before this call are in place.
        controller.start().resume().visible();
        idle();
        return controller.get();
    }

    protected void configurar(String chave, String valor) {
        new TableConfig().setValor(chave, valor);
    }

    protected void configurarServico() {
        // Also sets a non-blank user, because the local service answers "E|" to any request whose
        // pcUsuario is blank.
        configurar("edtServico", "http://127.0.0.1:" + servico.getPorta() + "/");
        configurar("edtUsuario", "ana");
    }

    /**
     * Writes a row straight to the table without a look-up, so a test can seed any cod_mer and
     * message.
     */
    protected void inserir(int codMer, String codigo, String descricao, double qtde, String mensagem) {
        TableContagem contagem = new TableContagem();
        contagem.setCodMer(codMer);
        contagem.setCodMercadoria(codigo);
        contagem.setDescricao(descricao);
        contagem.setQtde(qtde);
        contagem.setMensagem(mensagem);
        contagem.insert();
    }

    /** Waits for the AsyncTasks started so far, then runs what they posted to the main thread. */
    protected void aguardarTarefas() throws Exception {
        for (Future<?> tarefa : tarefas) {
            // Allows ten seconds per task. A task that hangs fails the test with a
            // TimeoutException instead of blocking it.
            tarefa.get(10, TimeUnit.SECONDS);
        }
        tarefas.clear();
        // Needed because results are posted to the paused main looper, not run by the executor.
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String ultimaMensagem() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    protected static void confirmar() {
        // Presses the latest dialog's positive button, then runs what its listener posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static String texto(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    protected static View linha(Principal principal, int posicao) {
        RecyclerView lista = principal.findViewById(R.id.rvContagem);
        // Only laid-out rows have a view holder, so the position must be on screen.
        return lista.findViewHolderForAdapterPosition(posicao).itemView;
    }

    protected static String campo(View linha, int id) {
        return ((TextView) linha.findViewById(id)).getText().toString();
    }
}
