/*
 * Two parallel arrays drive the screen: CHAVES holds the TableConfig keys and CAMPOS the matching
 * EditText ids, so entry i of one always goes with entry i of the other. onCreate reads every key
 * into its field, and the save handler writes every field back through the same TableConfig
 * instance before finishing.
 */
package cgi.com.br.inventario.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import cgi.com.br.inventario.DataBase.TableConfig;
import cgi.com.br.inventario.R;

/**
 * Settings screen: each field holds the setting stored under its key, and saving stores them all
 * and closes the screen.
 */
public class Config extends AppCompatActivity {
    /**
     * Order matters, because index i here must line up with CAMPOS[i]; other screens read these
     * exact key strings, e.g. Contagem reads edtServico, edtUsuario, edtSenha, edtEmpresa and
     * edtFilial.
     */
    private static final String[] CHAVES = {"edtServico", "edtUsuario", "edtSenha", "edtEmpresa", "edtFilial",
            "edtInventario", "edtMes", "edtAno", "CodigoAcesso"};
    private static final int[] CAMPOS = {R.id.edtServico, R.id.edtUsuario, R.id.edtSenha, R.id.edtEmpresa, R.id.edtFilial,
            R.id.edtInventario, R.id.edtMes, R.id.edtAno, R.id.edtCodigoAcesso};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        final TableConfig tableConfig = new TableConfig();
        for (int i = 0; i < CHAVES.length; i++){
            ((EditText) findViewById(CAMPOS[i])).setText(tableConfig.getValor(CHAVES[i]));
        }

        findViewById(R.id.btnSalvar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < CHAVES.length; i++){
                    // Every field is written, including unchanged and blank ones, so a cleared
                    // field is stored as an empty value.
                    tableConfig.setValor(CHAVES[i], ((EditText) findViewById(CAMPOS[i])).getText().toString());
                }
                finish();
            }
        });
    }
}
