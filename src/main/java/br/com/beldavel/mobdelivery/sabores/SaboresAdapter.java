/*
 * Feeds an ExpandableListView with flavours split into savoury and sweet groups, built from the
 * two lists in ListaSabores. A group exists only when its list is non-empty, so there are zero,
 * one or two groups. When savoury flavours exist they are group 0 and sweets are group 1;
 * otherwise sweets are the only group. Each child row shows the name, description, extra price
 * divided by limiteSabores, and a check mark if the flavour is in itensSelecionados. Headers
 * expand their group as they are drawn.
 */
package br.com.beldavel.mobdelivery.sabores;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.model.ListaSabores;
import br.com.beldavel.mobdelivery.model.Sabor;
import br.com.beldavel.mobdelivery.util.Moeda;

import java.util.List;

public class SaboresAdapter extends BaseExpandableListAdapter {
    private ListaSabores listaSabores;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Kept as the caller's own list, so the check marks follow whatever the caller adds or
     * removes, the next time the rows are drawn.
     */
    private List<Sabor> itensSelecionados;
    /**
     * Divisor for each flavour's extra price; it must be positive for the shown price to be
     * finite.
     */
    private int limiteSabores;


    public SaboresAdapter(ListaSabores listaSabores, Activity activity, List<Sabor> itensSelecionados, int limiteSabores) {
        this.listaSabores = listaSabores;
        this.activity = activity;
        this.itensSelecionados = itensSelecionados;
        this.limiteSabores = limiteSabores;
        this.inflater = activity.getLayoutInflater();
    }

    public List<Sabor> getItensSelecionados() {
        return this.itensSelecionados;
    }

    public void setItensSelecionados(List<Sabor> itensSelecionados) {
        this.itensSelecionados = itensSelecionados;
    }

    public ListaSabores getListaSabores() {
        return this.listaSabores;
    }

    public void setListaSabores(ListaSabores listaSabores) {
        this.listaSabores = listaSabores;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Group 0 is savoury only while that list is non-empty; every other position falls through
        // to the sweets list.
        if (groupPosition == 0 && this.listaSabores.getSalgados() != null && this.listaSabores.getSalgados().size() > 0) {
            return this.listaSabores.getSalgados().get(childPosition);
        } else {
            return this.listaSabores.getDoces().get(childPosition);
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // A new row is inflated on every call below whether or not convertView is given. This
        // branch only refreshes the inflater.
        if (convertView == null) {
            inflater = (LayoutInflater) activity.getSystemService(
                    Activity.LAYOUT_INFLATER_SERVICE);
        }

        View view = inflater.inflate(R.layout.item_sabores, null);

        CheckedTextView txtSabor = view.findViewById(R.id.txtSabor);
        TextView txtDescricao = view.findViewById(R.id.txtDescricao);
        TextView txtValorAdicional = view.findViewById(R.id.textValorAdicionalSabor);

        Sabor sabor = null;

        // With two groups, the position picks the list. With one group, whichever list is
        // non-empty supplies the child, so savoury flavours win when both are checked.
        if (getGroupCount() == 2) {
            if (groupPosition == 0 && this.listaSabores.getSalgados() != null
                    && this.listaSabores.getSalgados().size() > 0) {
                sabor = this.listaSabores.getSalgados().get(childPosition);
            } else {
                if (groupPosition == 1 && this.listaSabores.getDoces() != null && this.listaSabores.getDoces().size() > 0) {
                    sabor = this.listaSabores.getDoces().get(childPosition);
                }
            }
        } else if (getGroupCount() == 1) {
            if (this.listaSabores.getSalgados() != null
                    && this.listaSabores.getSalgados().size() > 0) {
                sabor = this.listaSabores.getSalgados().get(childPosition);
            } else if (this.listaSabores.getDoces() != null
                    && this.listaSabores.getDoces().size() > 0) {
                sabor = this.listaSabores.getDoces().get(childPosition);
            }
        }
        txtSabor.setText(sabor.getNome());
        txtDescricao.setText(sabor.getDescricao());

        if (sabor.getValorAdicional() > 0) {
            // Shows the per-flavour share of the extra charge: a value of 6.0 with limiteSabores 2
            // shows 3.0, formatted by Moeda in the DINHEIRO_REAL style. Zero or negative values
            // leave the field blank.
            txtValorAdicional.setText(Moeda.mascaraDinheiro(sabor.getValorAdicional() / ((double) limiteSabores), Moeda.DINHEIRO_REAL));
        } else {
            txtValorAdicional.setText("");
        }

        // The check mark is recomputed on every draw, so it reflects the selection list at that
        // moment.
        txtSabor.setChecked(isSaborSelecionado(sabor));

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Position 0 with savoury flavours present gives their count; any other case gives the
        // sweets count.
        if (this.listaSabores.getSalgados() != null && this.listaSabores.getSalgados().size() > 0) {
            if (groupPosition == 0) {
                return this.listaSabores.getSalgados().size();
            }
        }
        return this.listaSabores.getDoces().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Headers are built from the position in getGroupView, so no group object is needed.
        return null;
    }

    @Override
    public int getGroupCount() {
        // For example, three savoury flavours and an empty sweets list give 1; both lists null or
        // empty give 0.
        int cont = 0;
        if (this.listaSabores.getSalgados() != null && this.listaSabores.getSalgados().size() > 0) {
            cont++;
        }
        if (this.listaSabores.getDoces() != null && this.listaSabores.getDoces().size() > 0) {
            cont++;
        }
        return cont;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Expanding each group as its header is drawn keeps every flavour visible. The cast
        // requires the parent to be an ExpandableListView.
        System.out.println(parent.getClass().getName());
        ((ExpandableListView) parent).expandGroup(groupPosition);
        View view;
        // Headers, unlike child rows, reuse convertView when one is offered.
        if (convertView == null) {
            view = inflater.inflate(R.layout.header, parent, false);
        } else {
            view = convertView;
        }
        TextView textNomeHeader = view.findViewById(R.id.item_nome_header);
        // Uses the same position mapping as getChild and getChildrenCount, so header labels match
        // their children.
        if (groupPosition == 0 && this.listaSabores.getSalgados() != null && this.listaSabores.getSalgados().size() > 0) {
            textNomeHeader.setText("Salgados");
        } else {
            textNomeHeader.setText("Doces");
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public boolean isSaborSelecionado(Sabor sabor) {
        if (sabor == null) {
            return false;
        }
        // Membership relies on Sabor's equals; a null flavour is never reported as selected.
        return itensSelecionados.contains(sabor);
    }

}
