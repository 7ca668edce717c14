/*
 * Feeds an ExpandableListView with a menu built from a Cardapio object. Groups are laid out as
 * every highlight category first, then one pizza group when pizzas exist, then every regular
 * product category. getChildrenCount, getChild and getGroupView each repeat the same
 * position-to-source mapping, and getGroupCount must agree with it, so any change to the group
 * order has to be made in all four. getChildView takes the child from getChild and renders either
 * a Pizza or a Produto row. It also reads the current order from PedidoManager to mark items
 * already in the cart.
 */
package br.com.beldavel.mobdelivery.cardapio;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.manager.PedidoManager;
import br.com.beldavel.mobdelivery.model.Cardapio;
import br.com.beldavel.mobdelivery.model.CategoriaProduto;
import br.com.beldavel.mobdelivery.model.ItemPedido;
import br.com.beldavel.mobdelivery.model.Pizza;
import br.com.beldavel.mobdelivery.model.Produto;
import br.com.beldavel.mobdelivery.util.Moeda;

import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.CornerFamily;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CardapioAdapter extends BaseExpandableListAdapter {

    private Activity activity;
    /**
     * Menu source read on every call; the adapter holds only the reference, so later changes to
     * its lists appear when the list redraws.
     */
    private Cardapio cardapio;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    public CardapioAdapter(Activity activity, Cardapio cardapio) {
        this.activity = activity;
        this.cardapio = cardapio;
        // Inflater used for group headers; getChildView may replace it with one taken from the
        // system service.
        inflater = activity.getLayoutInflater();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getGroupCount() {
        // Group count is the number of highlight categories, plus one pizza group when any pizza
        // exists, plus the number of product categories. Example: 2 highlights, 5 pizzas and 3
        // product categories give 2 + 1 + 3 = 6 groups.
        int cont = 0;
        if (!cardapio.getCategoriasDestaque().isEmpty()) {
            cont = cont + cardapio.getCategoriasDestaque().size();
        }
        if (cardapio.getPizzas() != null && cardapio.getPizzas().size() > 0) {
            cont = cont + 1;
        }
        if (cardapio.getCategoriasProduto() != null && cardapio.getCategoriasProduto().size() > 0) {
            cont = cont + cardapio.getCategoriasProduto().size();
        }
        return cont;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Positions below the highlight count are highlight groups. The position equal to that
        // count is the pizza group when pizzas exist. Every later position maps into the product
        // categories.
        int contCategoriasDestaques = 0;
        if (cardapio.getCategoriasDestaque() != null) {
            contCategoriasDestaques = cardapio.getCategoriasDestaque().size();
        }

        //Grupos de destaque
        if (!cardapio.getCategoriasDestaque().isEmpty() && groupPosition < contCategoriasDestaques) {
            return cardapio.getCategoriasDestaque().get(groupPosition).getProdutos().size();
        }

        //Pizzas
        if (!cardapio.getPizzas().isEmpty() && groupPosition == contCategoriasDestaques) {
            return cardapio.getPizzas().size();
        }

        // Product category index is the position minus the groups placed before it. With 2
        // highlights and pizzas, group 3 maps to category 3 - 2 - 1 = 0.
        if (!cardapio.getCategoriasDestaque().isEmpty() && !cardapio.getPizzas().isEmpty()) { // Opção 1 - Quando as categorias de destaque e pizzas estiverem habilitadas
            return cardapio.getCategoriasProduto().get(groupPosition - contCategoriasDestaques - 1).getProdutos().size();
        } else if (!cardapio.getPizzas().isEmpty()) { // Opção 2 - Quando somente pizzas estiver habilitada
            return cardapio.getCategoriasProduto().get(groupPosition - 1).getProdutos().size();
        } else { // Opção 3 - Quando pizzas não estiverem habilitadas
            return cardapio.getCategoriasProduto().get(groupPosition - contCategoriasDestaques).getProdutos().size();
        }
    }

    @Override
    public Object getGroup(int posicao) {
        // No group object is exposed; the header text is built in getGroupView from the same
        // mapping.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        int contCategoriasDestaques = 0;
        if (cardapio.getCategoriasDestaque() != null) {
            contCategoriasDestaques = cardapio.getCategoriasDestaque().size();
        }

        //Grupos de Destaque
        if (!cardapio.getCategoriasDestaque().isEmpty() && groupPosition < contCategoriasDestaques) {
            return cardapio.getCategoriasDestaque().get(groupPosition).getProdutos().get(childPosition);
        }
        //Pizzas
        if (!cardapio.getPizzas().isEmpty() && groupPosition == contCategoriasDestaques) {
            return cardapio.getPizzas().get(childPosition);
        }

        if (!cardapio.getCategoriasDestaque().isEmpty() && !cardapio.getPizzas().isEmpty()) { // Opção 1 - Quando as categorias de destaque e pizzas estiverem habilitadas
            return cardapio.getCategoriasProduto().get(groupPosition - contCategoriasDestaques - 1).getProdutos().get(childPosition);
        } else if (!cardapio.getPizzas().isEmpty()) { // Opção 2 - Quando somente pizzas estiver habilitada
            return cardapio.getCategoriasProduto().get(groupPosition - 1).getProdutos().get(childPosition);
        } else { // Opção 3 - Quando pizzas não estiverem habilitadas
            return cardapio.getCategoriasProduto().get(groupPosition - contCategoriasDestaques).getProdutos().get(childPosition);
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Constant ids, together with hasStableIds returning false, mean the list cannot tell rows
        // apart by id.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Expands each group whenever its header is drawn, so every drawn group is shown open. The
     * cast requires the parent to be an ExpandableListView.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ((ExpandableListView) parent).expandGroup(groupPosition);

        // Headers reuse a recycled view when one is given; only the text changes per group.
        if (convertView == null) {
            //Infla o layout boneco para apresentar os dados do header
            convertView = inflater.inflate(R.layout.header, parent, false);
        }

        //Recupera o texto do cabeçalho
        TextView txtHeader = (TextView) convertView.findViewById(R.id.item_nome_header);

        // The header text follows the group order: the highlight category name, then the fixed
        // title "Pizzas", then the product category name, using the same index arithmetic as
        // getChildrenCount.
        int contCategoriasDestaques = cardapio.getCategoriasDestaque().size();

        //Grupos de Destaque
        if (!cardapio.getCategoriasDestaque().isEmpty() && groupPosition < contCategoriasDestaques) {
            txtHeader.setText(cardapio.getCategoriasDestaque().get(groupPosition).getNome());
        }
        //Pizzas
        else if (!cardapio.getPizzas().isEmpty() && groupPosition == contCategoriasDestaques) {
            txtHeader.setText("Pizzas");
        } else if (!cardapio.getCategoriasDestaque().isEmpty() && !cardapio.getPizzas().isEmpty()) { // Opção 1 - Quando as categorias de destaque e pizzas estiverem habilitadas
            txtHeader.setText(cardapio.getCategoriasProduto().get(groupPosition - contCategoriasDestaques - 1).getNome());
        } else if (!cardapio.getPizzas().isEmpty()) { // Opção 2 - Quando somente pizzas estiver habilitada
            txtHeader.setText(cardapio.getCategoriasProduto().get(groupPosition - 1).getNome());
        } else { // Opção 3 - Quando pizzas não estiverem habilitadas
            txtHeader.setText(cardapio.getCategoriasProduto().get(groupPosition - contCategoriasDestaques).getNome());
        }
        return convertView;
    }

    /*
      @Param groupPosition: Posicao do grupo a qual o filho se encontra
      @Param childPosition: Posicao do filho do grupo
     **/
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        //Recupera o item do cardapio - deve diferenciar qual tipo de item (verificar antes)
        final Object item = getChild(groupPosition, childPosition);

        //Infla o layout boneco para apresentar os dados do item
        if (convertView == null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // A fresh row is inflated for every child, so each visibility and margin set below starts
        // from the layout defaults rather than from a recycled row.
        convertView = inflater.inflate(R.layout.item_cardapio, null);

        //Recupera os componentes do layout boneco
        TextView txtNome = convertView.findViewById(R.id.txtNome);
        TextView txtDescricao = convertView.findViewById(R.id.txtDescricao);
        TextView txtValor = convertView.findViewById(R.id.txtValor);
        TextView txtValorAntigo = convertView.findViewById(R.id.txtValorAntigo);
        // Adds strike-through to the old-price text while keeping its other paint flags; this text
        // is shown only for products on promotion.
        txtValorAntigo.setPaintFlags(txtValorAntigo.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        ImageView bgCinza = convertView.findViewById(R.id.bgCinza);
        ImageView imgCarrinho = convertView.findViewById(R.id.imgCarrinho);
        ShapeableImageView imgItem = convertView.findViewById(R.id.imgItemCardapio);
        RelativeLayout layoutImagem = convertView.findViewById(R.id.relativeImagemCardapio);
        // Rounds all four corners of the item image with a corner size of 15 pixels.
        imgItem.setShapeAppearanceModel(imgItem.getShapeAppearanceModel().toBuilder().setAllCorners(CornerFamily.ROUNDED, 15).build());

        //Verifica se a categoria é pizza, mostra o objeto pizza, caso contrário mostra o produto
        if (item.getClass().equals(Pizza.class)) {
            // Pizza rows have no picture. The image block is removed, and the name and description
            // get a left margin of 20.
            layoutImagem.setVisibility(View.GONE);
            Pizza pizza = (Pizza) item;

            txtNome.setText(pizza.getNome());
            txtDescricao.setText(pizza.getDescricao());
            // A zero or negative pizza value leaves the price text empty.
            if (pizza.getValor() > 0) {
                txtValor.setText(Moeda.mascaraDinheiro(pizza.getValor(), Moeda.DINHEIRO_REAL));
            } else {
                txtValor.setText("");
            }
            txtValorAntigo.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) txtNome.getLayoutParams();
            lp.setMargins(20, 20, 0, 0);
            txtNome.setLayoutParams(lp);
            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) txtDescricao.getLayoutParams();
            lp2.setMargins(20, 0, 0, 0);
            txtDescricao.setLayoutParams(lp2);
            // With no active order or item list there is nothing to mark, so the row returns with
            // the cart icon in its layout default.
            if (PedidoManager.getPedido() == null || PedidoManager.getPedido().getItens() == null) {
                return convertView;
            }
            // The icon stays visible only if some order item holds a pizza with the same name.
            // Each non-matching item sets it invisible, and the break on the first match keeps it
            // visible, so a match wins wherever it sits in the list.
            for (ItemPedido itemPedido : PedidoManager.getPedido().getItens()) {
                if (itemPedido.getPizza() == null) {
                    imgCarrinho.setVisibility(View.INVISIBLE);
                } else if (itemPedido.getPizza().getNome().equals(pizza.getNome())) {
                    imgCarrinho.setVisibility(View.VISIBLE);
                    break;
                }
                imgCarrinho.setVisibility(View.INVISIBLE);
            }
        } else if (item.getClass().equals(Produto.class)) {
            Produto produto = (Produto) item;
            txtNome.setText(produto.getNome());
            txtDescricao.setText(produto.getDescricao());
            // A promotion needs a true flag and a non-null promotional value of at least zero. For
            // example, regular value 20 and promotional value 15 show 15 as the price and 20
            // struck through. Otherwise only the regular value shows and the old-price text is
            // removed.
            if (produto.getPromocao() != null && produto.getPromocao() && produto.getValorPromocao() != null && produto.getValorPromocao() >= 0) {
                txtValorAntigo.setVisibility(View.VISIBLE);
                txtValorAntigo.setText(Moeda.mascaraDinheiro(produto.getValor(), Moeda.DINHEIRO_REAL));
                txtValor.setText(Moeda.mascaraDinheiro(produto.getValorPromocao(), Moeda.DINHEIRO_REAL));
            } else {
                txtValor.setText(Moeda.mascaraDinheiro(produto.getValor(), Moeda.DINHEIRO_REAL));
                txtValorAntigo.setVisibility(View.GONE);
            }
            // Product pictures are shown only when the current order's establishment has product
            // images enabled.
            if (PedidoManager.getPedido().getEstabelecimento().isCadastroImagemProdutoAtivo()) {
                // Clears the image first, so the view stays blank until Glide delivers the
                // picture.
                imgItem.setImageResource(android.R.color.transparent);
                if (produto.getImagem() != null && produto.getImagem().length() > 0) {
                    layoutImagem.setVisibility(View.VISIBLE);
                    // Glide loads the file named by getImagem from a fixed upload base path and
                    // ties the request to the activity's lifecycle.
                    Glide.with(activity)
                            .load("https://cardapio.example/uploads/" + produto.getImagem())
                            .into(imgItem);
                    // Next to an image, a product without a description gets a name margin of 10
                    // on the left and 20 on top, which lowers the name in the row.
                    if (produto.getDescricao().length() <= 0) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) txtNome.getLayoutParams();
                        lp.setMargins(10, 20, 0, 8);
                        txtNome.setLayoutParams(lp);
                    }
                } else {
                    imgItem.setImageResource(android.R.color.transparent);
                    layoutImagem.setVisibility(View.GONE);
                    // With no picture the text moves to a left margin of 20. The name gets a top
                    // margin of 20 without a description, or 8 when a description follows.
                    if (produto.getDescricao().length() <= 0) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) txtNome.getLayoutParams();
                        lp.setMargins(20, 20, 0, 8);
                        txtNome.setLayoutParams(lp);
                    } else {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) txtNome.getLayoutParams();
                        lp.setMargins(20, 8, 0, 8);
                        txtNome.setLayoutParams(lp);
                        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) txtDescricao.getLayoutParams();
                        lp2.setMargins(20, 8, 0, 8);
                        txtDescricao.setLayoutParams(lp2);
                    }
                }
            } else {
                // Images disabled: the image block is removed and the same margins as the
                // no-picture case apply.
                layoutImagem.setVisibility(View.GONE);
                if (produto.getDescricao().length() <= 0) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) txtNome.getLayoutParams();
                    lp.setMargins(20, 20, 0, 8);
                    txtNome.setLayoutParams(lp);
                } else {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) txtNome.getLayoutParams();
                    lp.setMargins(20, 8, 0, 8);
                    txtNome.setLayoutParams(lp);
                    RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) txtDescricao.getLayoutParams();
                    lp2.setMargins(20, 8, 0, 8);
                    txtDescricao.setLayoutParams(lp2);
                }
            }
            // The grey overlay is hidden for every product row.
            bgCinza.setVisibility(View.INVISIBLE);
            if (PedidoManager.getPedido() == null || PedidoManager.getPedido().getItens() == null) {
                return convertView;
            }
            // Same marking rule as for pizzas, but the match uses Produto.equals instead of
            // comparing names.
            for (ItemPedido itemPedido : PedidoManager.getPedido().getItens()) {
                if (itemPedido.getProduto() == null) {
                    imgCarrinho.setVisibility(View.INVISIBLE);
                } else if (itemPedido.getProduto().equals(produto)) {
                    imgCarrinho.setVisibility(View.VISIBLE);
                    break;
                }
                imgCarrinho.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
