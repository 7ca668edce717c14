/*
 * Row model for one complement in the complements list. It keeps the complement's parent group so
 * the adapter can apply that group's minimum and maximum limits.
 */
package br.com.beldavel.mobdelivery.complementos.adapter;

import br.com.beldavel.mobdelivery.model.Complemento;
import br.com.beldavel.mobdelivery.model.GrupoComplemento;

public class ComplementoItem extends ListItem {

    private Complemento complemento;
    private GrupoComplemento grupoPai;

    public Complemento getComplemento() {
        return complemento;
    }

    public void setComplemento(Complemento complemento) {
        this.complemento = complemento;
    }
    public GrupoComplemento getGrupoPai() {
        return grupoPai;
    }

    public void setGrupoPai(GrupoComplemento grupoPai) {
        this.grupoPai = grupoPai;
    }

    /**
     * Returns the item type, which makes the adapter inflate the complement row layout.
     */
    @Override
    public int getType() {
        return TYPE_ITEM;
    }

}
