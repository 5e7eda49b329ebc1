/*
 * RecyclerView adapter over the rows returned by TableContagem.getList, with one selected row kept
 * as a list position in mItemSelected, where -1 means none. The owning screen calls refresh to
 * reload from the database and remove to delete the selected row. A tap on an item selects it
 * through setSelected, which redraws the old and the new row and scrolls to the new one.
 * onBindViewHolder fills the five text fields and paints the background of the selected row.
 */
package cgi.com.br.inventario.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cgi.com.br.inventario.DataBase.TableContagem;
import cgi.com.br.inventario.Diversos.Funcoes;
import cgi.com.br.inventario.R;

import java.util.List;

public class AdapterContagem extends RecyclerView.Adapter<AdapterContagem.MyViewHolder> {
    /**
     * Replaced as a whole by refresh; remove also takes single entries out of it.
     */
    public List<TableContagem> mListTableContagem;
    /**
     * A list position, not a row id; -1 means nothing is selected.
     */
    public int mItemSelected;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private RecyclerView mRecyclerView;

    public AdapterContagem(Context context, RecyclerView recyclerView) {
        mContext = context;
        mItemSelected = -1;
        mRecyclerView = recyclerView;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mListTableContagem = getDados();
    }

    public void refresh(){
        // The whole list is replaced. A selected row is followed by its id, and the selection is
        // cleared when the row is gone; with nothing selected the list is not scrolled.
        int idSelecionado = mItemSelected == -1 ? -1 : mListTableContagem.get(mItemSelected).getIdContagem();
        mListTableContagem = getDados();

        notifyDataSetChanged();
        if (idSelecionado != -1){
            setSelectedByID(idSelecionado);
        }
    }

    public void remove(){
        if (mItemSelected == -1){
            return;
        }

        TableContagem tableContagem = new TableContagem();
        tableContagem.setIdContagem(mListTableContagem.get(mItemSelected).getIdContagem());
        // A result of zero or less means nothing was deleted, so the list and the selection stay
        // as they are.
        if (tableContagem.delete() <= 0){
            Funcoes.showMessage(mContext, mContext.getResources().getString(R.string.a_003), mContext.getResources().getString(R.string.n_001), mContext.getResources().getString(R.string.o_001));
        } else {
            mListTableContagem.remove(mItemSelected);
            // Notified before setSelected so the removal animation uses the old position.
            notifyItemRemoved(mItemSelected);
            setSelected(-1);

            Toast.makeText(mContext, mContext.getString(R.string.c_006), Toast.LENGTH_SHORT).show();
        }
    }

    private List<TableContagem> getDados(){
        TableContagem tableContagem = new TableContagem();
        return tableContagem.getList();
    }

    private void setSelected(int mItemSelected){
        // Both the old and the new position are notified so that onBindViewHolder repaints the
        // background of each row.
        notifyItemChanged(this.mItemSelected);
        this.mItemSelected = mItemSelected;
        notifyItemChanged(this.mItemSelected);
        mRecyclerView.scrollToPosition(this.mItemSelected);
    }

    private void setSelectedByID(int ID){
        int posicao = -1;
        // Linear search by id; posicao stays -1 when no row matches, which clears the selection.
        for(int i = 0; i <= mListTableContagem.size() - 1; i++){
            if (mListTableContagem.get(i).getIdContagem() == ID){
                posicao = i;

                break;
            }
        }

        setSelected(posicao);
    }

    //region Componentes
    public class MyViewHolder extends RecyclerView.ViewHolder{
        public TextView txtID;
        public TextView txtCodigo;
        public TextView txtDescricao;
        public TextView txtMensagem;
        public TextView txtQtde;

        public MyViewHolder(View itemView) {
            super(itemView);

            txtID = itemView.findViewById(R.id.txtID);
            txtCodigo = itemView.findViewById(R.id.txtCodigo);
            txtDescricao = itemView.findViewById(R.id.txtDescricao);
            txtMensagem = itemView.findViewById(R.id.txtMensagem);
            txtQtde = itemView.findViewById(R.id.txtQtde);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's current place, which remains correct
                    // after removals shift the rows.
                    setSelected(getAdapterPosition());
                }
            });
        }
    }
    //endregion

    //region Sobreescritos
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.list_contagem, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.txtID.setText(String.valueOf(mListTableContagem.get(position).getIdContagem()));
        holder.txtCodigo.setText(mListTableContagem.get(position).getCodMercadoria());
        holder.txtDescricao.setText(mListTableContagem.get(position).getDescricao());
        holder.txtMensagem.setText(mListTableContagem.get(position).getMensagem());
        holder.txtQtde.setText(Funcoes.decimalFormat.format(mListTableContagem.get(position).getQtde()));

        // A blank message hides the field; with GONE it takes no space in the row.
        if (holder.txtMensagem.getText().toString().trim().length() == 0){
            holder.txtMensagem.setVisibility(View.GONE);
        } else {
            holder.txtMensagem.setVisibility(View.VISIBLE);
            holder.txtMensagem.setTextColor(mContext.getResources().getColor(R.color.accent));
        }

        // Rows are recycled, so both branches set a color; without the else branch a reused view
        // would keep the highlight.
        if(mItemSelected == position){
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.primary_light));
        } else {
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.icons));
        }
    }

    @Override
    public int getItemCount() {
        return mListTableContagem.size();
    }
    //endregion
}
