/*
 * Header row model for one complement group. Its type makes the adapter inflate the header layout,
 * and notifyGroupChanged finds it by group id.
 */
package br.com.beldavel.mobdelivery.complementos.adapter;

import br.com.beldavel.mobdelivery.model.GrupoComplemento;

public class GrupoItem extends ListItem {

    private GrupoComplemento grupoComplemento;

    public GrupoComplemento getGrupoComplemento() {
        return grupoComplemento;
    }
    public void setGrupoComplemento(GrupoComplemento grupoComplemento) {
        this.grupoComplemento = grupoComplemento;
    }

    @Override
    public int getType() {
        return TYPE_HEADER;
    }

}
