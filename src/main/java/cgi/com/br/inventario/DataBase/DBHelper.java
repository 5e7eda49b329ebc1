/*
 * Opens Inventario.db at version 1 and creates the config key/value table and the contagem count
 * table the first time the file is opened. onUpgrade is empty, so raising the version would leave
 * the schema unchanged.
 */
package cgi.com.br.inventario.DataBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME   = "Inventario.db";
    private static final int DATABASE_VERSION   = 1;
    /**
     * chave is the primary key, so each setting has exactly one stored value.
     */
    private static final String TABLE_CONFIG    =
            "CREATE TABLE IF NOT EXISTS config (" +
                    " chave TEXT PRIMARY KEY, " +
                    " valor TEXT " +
                    ")";
    /**
     * mensagem is the only nullable column. id_contagem is not auto-assigned here, because
     * TableContagem chooses it before inserting.
     */
    private static final String TABLE_CONTAGEM  =
            "CREATE TABLE IF NOT EXISTS contagem (" +
                    " id_contagem INTEGER NOT NULL PRIMARY KEY, " +
                    " cod_mer INTEGER NOT NULL, " +
                    " cod_mercadoria TEXT NOT NULL, " +
                    " descricao TEXT NOT NULL, " +
                    " qtde NUMERIC NOT NULL, " +
                    " mensagem TEXT " +
                    ")";


    public DBHelper(Context context ) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_CONFIG);
        db.execSQL(TABLE_CONTAGEM);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
