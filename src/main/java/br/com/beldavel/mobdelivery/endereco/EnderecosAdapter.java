/*
 * Lists the user's saved addresses in a ListView, one row per address with an edit button and a
 * delete button. When fromDadosEntrega is set, the edit button offers to pick the address for the
 * current order, which closes activityContext, and the delete button is hidden; otherwise it opens
 * the details screen. Deleting removes the address from the user held by UsuarioManager and sends
 * the whole user to the server. Only on a Usuario reply is the row dropped from the shown list and
 * the local database copy rewritten, with server ids copied onto the local addresses by position.
 */
package br.com.beldavel.mobdelivery.endereco;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.dao.UsuarioDAO;
import br.com.beldavel.mobdelivery.manager.PedidoManager;
import br.com.beldavel.mobdelivery.manager.UsuarioManager;
import br.com.beldavel.mobdelivery.model.Endereco;
import br.com.beldavel.mobdelivery.model.Usuario;
import br.com.beldavel.mobdelivery.util.Util;
import br.com.beldavel.mobdelivery.webservice.model.MensagemResposta;
import br.com.beldavel.mobdelivery.webservice.resources.UsuarioService;
import br.com.beldavel.mobdelivery.webservice.util.IndicadorProgresso;
import br.com.beldavel.mobdelivery.webservice.util.Service;

import java.util.ArrayList;
import java.util.List;

public class EnderecosAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private List<Endereco> itens;
    private Context context;
    /**
     * When true the rows act as a picker for the order's delivery address: the row button asks
     * whether to select or edit, and the delete button is hidden.
     */
    private boolean fromDadosEntrega;
    /**
     * Progress dialog for a delete request, created on each delete and dismissed by the error
     * callback and by the Usuario and MensagemResposta replies.
     */
    private IndicadorProgresso indicador;
    private Activity activityContext;

    /**
     * The adapter keeps and changes the caller's list, not a copy. context is used to inflate
     * views and show dialogs, and is cast to Activity to start the details screen. activityContext
     * is the activity that finish() is called on after a selection.
     */
    public EnderecosAdapter(List<Endereco> itens, Context context, boolean fromDadosEntrega, Activity activityContext) {
        this.itens = itens;
        this.context = context;
        this.fromDadosEntrega = fromDadosEntrega;
        this.activityContext = activityContext;
    }

    @Override
    public int getCount() {
        return this.itens.size();
    }

    @Override
    public Object getItem(int position) {
        return this.itens.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; BaseAdapter's default hasStableIds of false is not overridden,
        // so the ListView does not rely on these ids.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        // Only a fresh row is inflated; a recycled convertView keeps its old listeners, which are
        // set again below so the handlers capture this position's address.
        if (convertView == null) {
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.item_endereco, null);
        }

        final Endereco endereco = (Endereco) getItem(position);

        TextView txtEndereco = (TextView) vi.findViewById(R.id.txtEndereco);
        txtEndereco.setText(endereco.toString());

        ImageButton btnEditar = (ImageButton) vi.findViewById(R.id.btnAbrirEnderecos);
        btnEditar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (endereco != null) {
                    if (EnderecosAdapter.this.fromDadosEntrega) {
                        // Index 0 selects, 1 edits, and the last index, 2 here, is Cancel, which
                        // just lets the dialog close.
                        final String[] opcoes = {"Selecionar Endereço", "Editar Endereço", "Cancelar"};
                        new AlertDialog.Builder(context)
                                .setTitle("Opções:")
                                .setItems(opcoes, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == opcoes.length - 1) {
                                            return;
                                        } else if (which == 0) {
                                            selecionaEndereco(endereco);
                                        } else if (which == 1) {
                                            abreDetalhesEndereco(endereco);
                                        }
                                    }
                                }).show();
                    } else {
                        abreDetalhesEndereco(endereco);
                    }
                }
            }
        });

        ImageButton btnExcluir = (ImageButton) vi.findViewById(R.id.btnLixo);
        // Visibility is reset on every bind because the row may be recycled; in picker mode it is
        // hidden rather than removed, so the row layout keeps its space.
        btnExcluir.setVisibility(View.VISIBLE);
        if (!this.fromDadosEntrega) {
            btnExcluir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (endereco != null) {
                        new AlertDialog.Builder(EnderecosAdapter.this.context)
                                .setTitle("Alerta")
                                .setMessage("Você realmente deseja excluir este endereço?")
                                .setNeutralButton("Não", null)
                                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        excluirEndereco(endereco);
                                    }
                                }).show();
                    }
                }
            });
        } else {
            btnExcluir.setVisibility(View.INVISIBLE);
        }


        return vi;
    }

    /**
     * Sets the address on the order PedidoManager holds and closes activityContext, returning the
     * picker to whatever screen started it.
     */
    private void selecionaEndereco(Endereco endereco) {
        PedidoManager.getPedido().setEnderecoEntrega(endereco);
        activityContext.finish();
    }

    /**
     * The context must be an Activity for the cast below, and the result under
     * REQUEST_CODE_ENDERECOS arrives in that activity's onActivityResult, which reads the
     * "endereco" extra.
     */
    private void abreDetalhesEndereco(Endereco endereco) {
        Intent it = new Intent(this.context, DetalhesEnderecoController.class);
        it.putExtra("endereco", endereco);
        ((Activity) this.context).startActivityForResult(it, EnderecosController.REQUEST_CODE_ENDERECOS);
    }

    private void excluirEndereco(final Endereco endereco) {
        // Removed from the in-memory user first so the server receives the user without it; a
        // connection error appends it back at the end of the list, not at its old position.
        UsuarioManager.getUsuario().getEnderecos().remove(endereco);

        this.indicador = new IndicadorProgresso(this.context, "Salvando");
        UsuarioService usuarioService = new UsuarioService(new Handler());
        usuarioService.criaOuAtualiza(UsuarioManager.getUsuario(), new Service.ServiceListener() {
            @Override
            public void onConnectionError() {
                EnderecosAdapter.this.indicador.dismiss();
                UsuarioManager.getUsuario().getEnderecos().add(endereco);
                Util.alerta("Alerta", "Ocorreu uma falha ao se conectar com o servidor, tente novamente.", EnderecosAdapter.this.context);
            }

            @Override
            public void onSucess(Object object) {
                // itens is a separate list from the user's (the controller passes a copy), so the
                // row is removed here as well; the address must still be in itens, since indexOf
                // returning -1 would make remove throw.
                if (object instanceof Usuario) {
                    EnderecosAdapter.this.itens.remove(EnderecosAdapter.this.itens.indexOf(endereco));
                    EnderecosAdapter.this.notifyDataSetChanged();

                    EnderecosAdapter.this.indicador.dismiss();
                    EnderecosAdapter.this.salvaUsuarioBaseLocal((Usuario) object);
                } else if (object instanceof MensagemResposta) {
                    EnderecosAdapter.this.indicador.dismiss();
                    Util.alerta("Alerta", ((MensagemResposta) object).getMensagem(), EnderecosAdapter.this.context);
                }
            }
        });
    }

    /**
     * Pairs server ids with local addresses by index, so the server must return them in the same
     * order and no more of them than exist locally. Example: local [A, B] and server [A' id 7, B'
     * id 9] give A id 7 and B id 9; a third server address would make enderecos.get(2) throw.
     */
    private void salvaUsuarioBaseLocal(Usuario usuario) {
        Usuario user = UsuarioManager.getUsuario();

        if (user.getEnderecos() != null && user.getEnderecos().size() > 0) {
            List<Endereco> enderecosServidor = new ArrayList<>(usuario.getEnderecos());
            List<Endereco> enderecos = new ArrayList<>(user.getEnderecos());
            for (int i = 0; i < enderecosServidor.size(); i++) {
                enderecos.get(i).setId(enderecosServidor.get(i).getId());
            }
            user.setEnderecos(enderecos);
        }

        UsuarioDAO usuarioDao = new UsuarioDAO();
        // The stored user is deleted while it still has its local id; only afterwards is the
        // server's id assigned and the user written again with the renumbered addresses.
        usuarioDao.deleteCascade(user, this.context);
        user.setId(usuario.getId());
        usuarioDao.createOrUpdate(user, this.context);
    }
}
