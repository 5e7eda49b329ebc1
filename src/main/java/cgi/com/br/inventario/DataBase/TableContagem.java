/*
 * Maps one instance to one contagem row and works through the shared Funcoes.mDataBase handle,
 * which must be open. insert, update and delete act on the instance's current fields, keyed by
 * id_contagem. getRecord fills this instance, while getList returns fresh instances ordered by id.
 */
package cgi.com.br.inventario.DataBase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cgi.com.br.inventario.Diversos.Funcoes;

import java.util.ArrayList;
import java.util.List;

public class TableContagem {

    private String  mTable;
    private Integer idContagem;
    private Integer codMer;
    private String  codMercadoria;
    private String  descricao;
    private String  mensagem;
    private double  qtde;

    /**
     * The defaults -1, "" and 0 mark a row that has not been loaded or filled.
     */
    public TableContagem() {
        this.mTable         = "contagem";
        this.idContagem     = -1;
        this.codMer         = -1;
        this.codMercadoria  = "";
        this.descricao      = "";
        this.mensagem       = "";
        this.qtde           = 0;
    }

    public Integer getIdContagem() {
        return idContagem;
    }

    public void setIdContagem(Integer idContagem) {
        this.idContagem = idContagem;
    }

    /**
     * The next id is the current maximum plus one. With ids 1, 2 and 5 this gives 6. On an empty
     * table MAX is NULL, which reads as 0, so the first id is 1.
     */
    private void setIdContagem() {
        //Busca o número de auto incremento
        SQLiteStatement statement = Funcoes.mDataBase.compileStatement("SELECT MAX(id_contagem) FROM " + this.mTable);
        this.idContagem = (int) statement.simpleQueryForLong() + 1;
        statement.close();

    }

    public String getCodMercadoria() {
        return codMercadoria;
    }

    public void setCodMercadoria(String codMercadoria) {
        this.codMercadoria = codMercadoria;
    }

    public Integer getCodMer() {
        return codMer;
    }

    public void setCodMer(Integer codMer) {
        this.codMer = codMer;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public double getQtde() {
        return qtde;
    }

    public void setQtde(double qtde) {
        this.qtde = qtde;
    }

    /**
     * Every column is written, including the id, so update overwrites all stored fields with this
     * instance's values.
     */
    private ContentValues getValues(){
        ContentValues values = new ContentValues();
        values.put( "id_contagem",      getIdContagem()     );
        values.put( "cod_mer",          getCodMer()         );
        values.put( "cod_mercadoria",   getCodMercadoria()  );
        values.put( "descricao",        getDescricao()      );
        values.put( "mensagem",         getMensagem()       );
        values.put( "qtde",             getQtde()           );

        return values;
    }

    /**
     * Any id the caller set is replaced by the computed maximum plus one.
     */
    public long insert(){
        setIdContagem();
        return Funcoes.mDataBase.insert(mTable, null, getValues());
    }

    public int delete(){
        // Returns the number of rows removed, which is 0 when no row has this id.
        return Funcoes.mDataBase.delete(mTable, "id_contagem = ?", new String[] { String.valueOf(getIdContagem()) });
    }

    public int update(){
        return Funcoes.mDataBase.update(mTable, getValues(),"id_contagem = ?", new String[] { String.valueOf(getIdContagem()) });
    }

    /**
     * If no row matches, the fields keep their earlier values. The id is the primary key, so the
     * loop runs at most once.
     */
    public void getRecord(int id){
        Cursor mca = Funcoes.mDataBase.query(mTable,new String[]{"*"}, "id_contagem = ?", new String[]{String.valueOf(id)}, null, null, null);
        while (mca.moveToNext()){
            setIdContagem(  mca.getInt(mca.getColumnIndex("id_contagem")));
            setCodMer(      mca.getInt(mca.getColumnIndex("cod_mer")));
            setCodMercadoria(mca.getString(mca.getColumnIndex("cod_mercadoria")));
            setDescricao(   mca.getString(mca.getColumnIndex("descricao")));
            setMensagem(    mca.getString(mca.getColumnIndex("mensagem")));
            setQtde(        mca.getDouble(mca.getColumnIndex("qtde")));
        }

        mca.close();
    }

    /**
     * Ordered by id_contagem ascending. An empty table yields an empty list.
     */
    public List<TableContagem> getList(){
        List<TableContagem> mLista = new ArrayList<>();
        TableContagem mContagem;

        Cursor          mca = Funcoes.mDataBase.query(mTable,new String[]{"*"}, null, null, null, null, "id_contagem");

        while (mca.moveToNext()){
            mContagem = new TableContagem();
            mContagem.setIdContagem(mca.getInt(mca.getColumnIndex("id_contagem")));
            mContagem.setCodMer(      mca.getInt(mca.getColumnIndex("cod_mer")));
            mContagem.setCodMercadoria(mca.getString(mca.getColumnIndex("cod_mercadoria")));
            mContagem.setDescricao(   mca.getString(mca.getColumnIndex("descricao")));
            mContagem.setMensagem(    mca.getString(mca.getColumnIndex("mensagem")));
            mContagem.setQtde(        mca.getDouble(mca.getColumnIndex("qtde")));

            mLista.add(mContagem);
        }

        mca.close();

        return mLista;
    }
}
