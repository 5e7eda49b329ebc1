/*
 * Main screen: it lists the stored count rows through AdapterContagem, opens Contagem to add one,
 * deletes the selected row after a confirm dialog, opens Config and runs the send flow. Sending
 * takes two steps: Seguranca runs with the stored CodigoAcesso and reports back in
 * onFinishSeguranca, and an empty report leads to a confirm dialog that starts AddMercadorias,
 * whose onAfterExecute shows its message and reloads the list. The database is opened in onCreate
 * and closed in onDestroy. On every resume, permissions are checked in a fixed chain of request
 * codes 1 to 6, and the list reloads only when the last one passes.
 */
package cgi.com.br.inventario.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cgi.com.br.inventario.Adapters.AdapterContagem;
import cgi.com.br.inventario.AsyncTasks.AddMercadorias;
import cgi.com.br.inventario.DataBase.TableConfig;
import cgi.com.br.inventario.Diversos.Funcoes;
import cgi.com.br.inventario.Diversos.Seguranca;
import cgi.com.br.inventario.Interfaces.AddMercadoriasInterface;
import cgi.com.br.inventario.Interfaces.InterfaceSeguranca;
import cgi.com.br.inventario.R;

public class Principal extends AppCompatActivity implements AddMercadoriasInterface, InterfaceSeguranca {
    /**
     * Holds the list and its selected position; the button handlers, both task callbacks and the
     * permission chain all act on this one instance.
     */
    private AdapterContagem adapterContagem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal);

        // Opened before the adapter is built, because the adapter's constructor already reads rows
        // through TableContagem.
        Funcoes.openDataBase(this);

        Toolbar toolbar = findViewById(R.id.tblPrincipal);
        setSupportActionBar(toolbar);

        RecyclerView recyclerView = findViewById(R.id.rvContagem);
        // The layout manager and adapter are attached only when the layout has rvContagem, but the
        // adapter is created either way so the handlers below always have an instance.
        if (recyclerView != null){
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
        }

        adapterContagem = new AdapterContagem(this, recyclerView);

        if (recyclerView != null){
            recyclerView.setAdapter(adapterContagem);
        }

        FloatingActionButton fab = findViewById(R.id.btnAdicionar);
        if (fab != null){
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TableConfig config = new TableConfig();
                    // Adding is refused while the config value stored under edtServico is blank,
                    // with trim so that spaces alone also count as blank; otherwise Contagem opens
                    // with Operacao set to "I".
                    if (config.getValor("edtServico").trim().length() == 0){
                        Funcoes.showMessage(Principal.this, getString(R.string.a_003), getString(R.string.i_011), getString(R.string.o_001));
                    } else {
                        Intent i = new Intent(Principal.this, Contagem.class);
                        i.putExtra("Operacao", "I");
                        startActivity(i);
                    }
                }
            });
        }

        FloatingActionButton btnApagar = findViewById(R.id.btnApagar);
        if (btnApagar != null){
            btnApagar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // -1 is the adapter's no-selection marker, so a warning replaces the delete
                    // dialog.
                    if (adapterContagem.mItemSelected == -1){
                        Funcoes.showMessage(Principal.this, getString(R.string.a_003), getString(R.string.e_001), getString(R.string.o_001));
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Principal.this);
                        builder.setTitle(getString(R.string.c_007));
                        builder.setMessage(getString(R.string.d_002));

                        // Not cancelable: the dialog closes only through one of its two buttons.
                        builder.setCancelable(false);
                        builder.setPositiveButton(getString(R.string.c_007), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Deletes the selected row from the database and the list; if the
                                // delete reports no rows, the adapter shows its own message and
                                // the list is left as is.
                                adapterContagem.remove();
                                dialogInterface.dismiss();
                            }
                        });
                        builder.setNegativeButton(getString(R.string.c_004), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });

                        builder.create();
                        builder.show();
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the return from Contagem or Config, so the list reloads
        // each time the whole permission chain passes.
        permissoes();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the open in onCreate.
        Funcoes.closeDataBase();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_principal, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.mnu_config) {
            Intent i = new Intent(Principal.this, Config.class);
            startActivity(i);
            return true;
        } else if (id == R.id.mnu_enviar){
            TableConfig tableConfig = new TableConfig();
            // This activity is passed twice to Seguranca, and the result comes back through
            // onFinishSeguranca, the InterfaceSeguranca callback this class implements.
            new Seguranca(this, this, tableConfig.getValor("CodigoAcesso")).Execute();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAfterExecute(String sMsg) {
        // Called when AddMercadorias finishes; the list is reloaded so the screen matches the
        // stored rows after the task.
        Funcoes.showMessage(this, getString(R.string.a_003), sMsg, getString(R.string.o_001));
        adapterContagem.refresh();
    }

    @Override
    public void onFinishSeguranca(String Mensagem) {
        // A blank message means the check passed and the sync confirmation is shown; any other
        // text is shown as it is and nothing is started.
        if (Mensagem.trim().length() != 0){
            Funcoes.showMessage(this, getString(R.string.a_003), Mensagem, getString(R.string.o_001));
        } else {
            sincronizar();
        }
    }

    //region Permissões
    private void permissoes(){
        // Each lePermissao call gets a permission and a request code from 1 to 6; the chain stops
        // at the first call that returns false, and onRequestPermissionsResult picks it up again
        // from that code.
        if (Funcoes.lePermissao(this, Manifest.permission.INTERNET, 1)){
            if (Funcoes.lePermissao(this, Manifest.permission.ACCESS_NETWORK_STATE, 2)){
                if (Funcoes.lePermissao(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 3)){
                    if (Funcoes.lePermissao(this, Manifest.permission.READ_EXTERNAL_STORAGE, 4)){
                        if (Funcoes.lePermissao(this, Manifest.permission.CAMERA, 5)){
                            if (Funcoes.lePermissao(this, Manifest.permission.READ_PHONE_STATE, 6)){

                                adapterContagem.refresh();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The cases have no break, so a result for code 3 also runs the loops of cases 4 to 6;
        // each loop acts only when its own permission is granted in this result, so in practice
        // only the next link of the chain is requested.
        switch (requestCode) {
            case 1:
                for (int i = 0; i < permissions.length; i++) {
                    // The two arrays are parallel: grantResults[i] is the outcome for
                    // permissions[i].
                    if (permissions[i].equalsIgnoreCase(Manifest.permission.INTERNET) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Funcoes.lePermissao(this, Manifest.permission.ACCESS_NETWORK_STATE, 2);
                    }
                }
            case 2:
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_NETWORK_STATE) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Funcoes.lePermissao(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 3);
                    }
                }
            case 3:
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Funcoes.lePermissao(this, Manifest.permission.READ_EXTERNAL_STORAGE, 4);
                    }
                }
            case 4:
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Funcoes.lePermissao(this, Manifest.permission.CAMERA, 5);
                    }
                }
            case 5:
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equalsIgnoreCase(Manifest.permission.CAMERA) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Funcoes.lePermissao(this, Manifest.permission.READ_PHONE_STATE, 6);
                    }
                }
            case 6:
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {

                        // End of the chain: the same reload that permissoes does when every check
                        // passes at once.
                        adapterContagem.refresh();

                    }
                }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    //endregion

    private void sincronizar(){
        // Asks for confirmation before AddMercadorias starts; the activity is passed to it twice
        // and receives its onAfterExecute callback.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.a_005));
        builder.setMessage(getString(R.string.e_005));

        // Not cancelable, so only the two buttons close the dialog.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.c_007), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                new AddMercadorias(Principal.this, Principal.this).execute();
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.c_004), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.create();
        builder.show();
    }
}
