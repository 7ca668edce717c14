/*
 * Screen where the user picks crusts for a pizza and then writes that pizza into the current
 * order. Crust options come from PedidoManager's cache, and the pizza (plus an existing order item
 * when editing) comes from the intent extras. Taps go through the adapter's toggle, and this class
 * mirrors the result in the selected list. On confirm it copies the selection into the pizza,
 * recalculates unit and total prices, replaces or appends the order item, and closes both this
 * screen and the flavours screen registered in ActivityManagerPedido.
 */
package br.com.beldavel.mobdelivery.borda;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.manager.ActivityManagerPedido;
import br.com.beldavel.mobdelivery.manager.PedidoManager;
import br.com.beldavel.mobdelivery.model.Borda;
import br.com.beldavel.mobdelivery.model.ItemPedido;
import br.com.beldavel.mobdelivery.model.Pizza;
import br.com.beldavel.mobdelivery.model.Sabor;
import br.com.beldavel.mobdelivery.util.Util;

import java.util.ArrayList;
import java.util.List;

public class BordasController extends Activity implements AdapterView.OnItemClickListener {
	private ListView list;
	private BordasAdapter adapter;
	private List<Borda> bordas;
	private ItemPedido itemPedido;
	private Pizza pizza;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bordas);
		initComponentes();
		bordas = PedidoManager.getCacheBordas();
		// With an itemPedido extra the screen edits that order item; with only a pizza it builds a
		// new item on confirm.
		if (getIntent().hasExtra("itemPedido")) {
			itemPedido = (ItemPedido) getIntent().getSerializableExtra("itemPedido");
			pizza = (Pizza) getIntent().getSerializableExtra("pizza");
			refreshListView(bordas);
		} else if (getIntent().hasExtra("pizza")) {
			pizza = (Pizza) getIntent().getSerializableExtra("pizza");
			refreshListView(bordas);
		} else {
			Util.alerta("Alerta", "Nenhum sabor encontrado", this);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registers itself so other screens can reach it through ActivityManagerPedido; onDestroy
		// clears it again.
		ActivityManagerPedido.setBordasController(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManagerPedido.setBordasController(null);
	}

	/**
	 * Clears both the adapter selection and the pizza's crusts, then confirms as usual, so the
	 * item is saved with no crust.
	 */
	public void semBorda(View v) {
		adapter.setItensSelecionados(new ArrayList<Borda>());
		pizza.setBordas(new ArrayList<Borda>());
		abreCardapioBordas(null);
	}

	public void abreCardapioBordas(View v) {
		// Clears the pizza's list in place and refills it from the adapter selection; the loop
		// below needs getBordas to be non-null.
		if (pizza.getBordas() != null) {
			pizza.getBordas().clear();
		}
		for (Borda borda : adapter.getItensSelecionados()) {
			pizza.getBordas().add(borda);
		}
		if (itemPedido != null) {
			itemPedido.setPizza(pizza);
			itemPedido.setSabores(pizza.getSabores());
			itemPedido.setBordas(pizza.getBordas());
			itemPedido.setValorUnit(pizza.getValor());
			for (Sabor sabor : pizza.getSabores()) {
				// Each flavour adds its extra price divided by the flavour limit. With an extra of
				// 6 and a limit of 2, 3 is added to the pizza's base price.
				itemPedido.setValorUnit(itemPedido.getValorUnit() + sabor.getValorAdicional() / pizza.getLimiteSabores());
			}
			// Total is quantity times unit price, e.g. 2 × 23.0 gives 46.0.
			itemPedido.setValorTotal(itemPedido.getQuantidade() * itemPedido.getValorUnit());
			// indexOf relies on ItemPedido equality to find the matching item in the order's list.
			int index = PedidoManager.getPedido().getItens().indexOf(itemPedido);
			PedidoManager.getPedido().getItens().set(index, itemPedido);
		} else {
			ItemPedido itemPedido = new ItemPedido();
			itemPedido.setPizza(pizza);
			itemPedido.setSabores(pizza.getSabores());
			itemPedido.setBordas(pizza.getBordas());
			itemPedido.setQuantidade(1);
			itemPedido.setValorUnit(itemPedido.getPizza().getValor());
			for (Sabor sabor : pizza.getSabores()) {
				itemPedido.setValorUnit(itemPedido.getValorUnit() + sabor.getValorAdicional() / pizza.getLimiteSabores());
			}
			itemPedido.setValorTotal(itemPedido.getQuantidade() * itemPedido.getValorUnit());
			PedidoManager.getPedido().getItens().add(itemPedido);
		}
		// Also closes the flavours screen, which must have been registered, so the user returns
		// past it.
		ActivityManagerPedido.getSaboresController().finish();
		finish();
	}

	private void refreshListView(List<Borda> l) {
		if (l != null) {
			if (pizza.getBordas() != null && !pizza.getBordas().isEmpty()) {
				// The pizza's current crusts are passed as new Borda objects carrying only the id,
				// so adapter changes leave the pizza's list alone until confirm.
				adapter = new BordasAdapter(l, this, copyBorda(pizza.getBordas()), pizza.getLimiteBordas());
			} else {
				adapter = new BordasAdapter(l, this, new ArrayList<Borda>(), pizza.getLimiteBordas());
			}
			list.setAdapter(adapter);
			list.setOnItemClickListener(this);
		} else {
			Util.alerta("Alerta", "Nenhuma borda encontrado", this);
		}
	}

	private List<Borda> copyBorda(List<Borda> list) {
		List<Borda> copy = new ArrayList<Borda>();
		for (Borda b : list) {
			Borda bor = new Borda();
			bor.setId(b.getId());
			copy.add(bor);
		}
		return copy;
	}

	private void initComponentes() {
		ImageButton btn = (ImageButton) findViewById(R.id.btnVoltarBordas);
		Util.onClickShadow(btn);
		btn = (ImageButton) findViewById(R.id.btnConcluir);
		Util.onClickShadow(btn);
		list = (ListView) findViewById(R.id.listBorda);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Mirrors the adapter's result: a new selection is appended, and any other outcome removes
		// the item if it is present.
		if (this.adapter.toggleChecked(pos)) {
			this.adapter.getItensSelecionados().add((Borda) this.adapter.getItem(pos));
		} else {
			this.adapter.getItensSelecionados().remove(this.adapter.getItem(pos));
		}
	}

	public void voltarBordas(View v) {
		finish();
	}

}
