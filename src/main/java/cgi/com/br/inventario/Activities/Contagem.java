/*
 * buscar builds a getInfoMercadoria request from the stored settings and the typed code and sends
 * it in the background. onAfterExecute splits the pipe-separated reply and either fills mCodMer
 * and the description or shows the reply's text. salvar only inserts a TableContagem row after an
 * "R" reply has set mCodMer and the quantity parses. mCodMer and mCodMercadoria carry the last
 * look-up from the callback to the save step, so saving without a search, or after a failed one,
 * is refused.
 */
package cgi.com.br.inventario.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cgi.com.br.inventario.AsyncTasks.GetInfoMercadoria;
import cgi.com.br.inventario.DataBase.TableConfig;
import cgi.com.br.inventario.DataBase.TableContagem;
import cgi.com.br.inventario.Diversos.Funcoes;
import cgi.com.br.inventario.Interfaces.GetInfoMercadoriaInterface;
import cgi.com.br.inventario.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Records one count: the typed goods code is looked up on the service, and saving stores the found
 * goods with the typed quantity as a new row of the contagem table.
 */
public class Contagem extends AppCompatActivity implements GetInfoMercadoriaInterface {
    private EditText    edtCodigo;
    private EditText    edtQtde;
    private TextView    txtDescricao;
    // Filled by a successful look-up; -1 means no goods found yet.
    private Integer     mCodMer = -1;
    /**
     * Taken from the field when the search starts and saved with the row, so editing edtCodigo
     * after the search does not change the stored code.
     */
    private String      mCodMercadoria = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contagem);

        edtCodigo = findViewById(R.id.edtCodigo);
        edtQtde = findViewById(R.id.edtQtde);
        txtDescricao = findViewById(R.id.txtDescricao);

        findViewById(R.id.btnBuscar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buscar();
            }
        });

        findViewById(R.id.btnSalvar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvar();
            }
        });
    }

    private void buscar(){
        TableConfig tableConfig = new TableConfig();
        // Reset before each request so that a failed or repeated search cannot leave the previous
        // goods saveable.
        mCodMer = -1;
        mCodMercadoria = edtCodigo.getText().toString().trim();
        txtDescricao.setText("");

        try {
            // Each value is URL-encoded on its own in Funcoes.CODE_PAGE, so an & or = in a
            // password or code cannot split the form fields.
            String mParams = "pcMethod=" + URLEncoder.encode("getInfoMercadoria", Funcoes.CODE_PAGE) +
                    "&pcUsuario=" + URLEncoder.encode(tableConfig.getValor("edtUsuario"), Funcoes.CODE_PAGE) +
                    "&pcSenha=" + URLEncoder.encode(tableConfig.getValor("edtSenha"), Funcoes.CODE_PAGE) +
                    "&piCodEmp=" + URLEncoder.encode(tableConfig.getValor("edtEmpresa"), Funcoes.CODE_PAGE) +
                    "&piCodFil=" + URLEncoder.encode(tableConfig.getValor("edtFilial"), Funcoes.CODE_PAGE) +
                    "&pcMercadoria=" + URLEncoder.encode(mCodMercadoria, Funcoes.CODE_PAGE);

            // The reply comes back later through onAfterExecute. ContagemTest waits for the task
            // before it reads the description.
            new GetInfoMercadoria(this, this).execute(tableConfig.getValor("edtServico"), mParams);
        } catch (UnsupportedEncodingException ex) {
            Funcoes.showMessage(this, getString(R.string.a_003), ex.getMessage(), getString(R.string.o_001));
        }
    }

    @Override
    public void onAfterExecute(String result) {
        // The reply is "R|cod_mer|descricao" for found goods, or "E|text" / "M|text".
        String[] mRetorno = result.split("\\|");

        // matches needs the whole field to be "R". For "R|102|Feijão carioca 1 kg", mCodMer
        // becomes 102 and the description is shown. split drops trailing empty fields, so "R|"
        // gives a single element and falls through to the last branch.
        if (mRetorno[0].matches("R") && mRetorno.length >= 3){
            mCodMer = Integer.valueOf(mRetorno[1]);
            txtDescricao.setText(mRetorno[2]);
        } else if ((mRetorno[0].matches("E") || mRetorno[0].matches("M")) && mRetorno.length >= 2){
            Funcoes.showMessage(this, getString(R.string.a_003), mRetorno[1], getString(R.string.o_001));
        } else {
            // Any other reply, including a bare "R" or an empty body, gets the e_006 message.
            Funcoes.showMessage(this, getString(R.string.a_003), getString(R.string.e_006), getString(R.string.o_001));
        }
    }

    private void salvar(){
        if (mCodMer == -1){
            Funcoes.showMessage(this, getString(R.string.a_003), getString(R.string.e_007), getString(R.string.o_001));
            return;
        }

        double mQtde;
        try {
            // A decimal comma is accepted, so "3,5" becomes "3.5" and parses to 3.5. Blank or
            // non-numeric text throws here, and the save stops with e_008.
            mQtde = Double.valueOf(edtQtde.getText().toString().replace(",", "."));
        } catch (NumberFormatException ex) {
            Funcoes.showMessage(this, getString(R.string.a_003), getString(R.string.e_008), getString(R.string.o_001));
            return;
        }

        TableContagem tableContagem = new TableContagem();
        tableContagem.setCodMer(mCodMer);
        tableContagem.setCodMercadoria(mCodMercadoria);
        // Taken from the screen, so it is the text the last successful look-up showed.
        tableContagem.setDescricao(txtDescricao.getText().toString());
        // New rows start with no message. EnvioTest shows the upload storing the service's reply
        // text here for the rows it keeps.
        tableContagem.setMensagem("");
        tableContagem.setQtde(mQtde);
        tableContagem.insert();

        // Called only after the insert. ContagemTest checks that the list shows the new row once
        // Principal resumes.
        finish();
    }
}
