/*
 * Base row type whose getType value is used as the adapter's view type.
 */
package br.com.beldavel.mobdelivery.complementos.adapter;

public abstract class ListItem {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;

    public abstract int getType();

}
