/*
 * List adapter that shows each crust option as a checkable row and caps how many can be chosen.
 * Checked state is kept per list position and seeded at construction from the pre-selected crusts.
 * toggleChecked flips a row and reports whether a new selection was made, and the caller keeps the
 * selected-items list in step with that result.
 */
package br.com.beldavel.mobdelivery.borda;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.Toast;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.model.Borda;
import br.com.beldavel.mobdelivery.model.Pizza;

import java.util.HashMap;
import java.util.List;

public class BordasAdapter extends BaseAdapter {

	private Context context;
	private List<Borda> itens;
	private LayoutInflater inflater = null;
	private int limite;
	private List<Borda> itensSelecionados;
	private Pizza pizza;
	/**
	 * Maps list position to checked flag; mapeiaSelecaoFiltros fills every position, so
	 * toggleChecked can unbox the value it reads.
	 */
	private HashMap<Integer, Boolean> bordaChecked = new HashMap<Integer, Boolean>();
	private Handler handler;

	public BordasAdapter(List<Borda> itens, Context context, List<Borda> itensSelecionados, int limite) {
		this.itens = itens;
		this.context = context;
		this.limite = limite;
		this.itensSelecionados = itensSelecionados;
		mapeiaSelecaoFiltros();
	}

	/**
	 * A position is checked when any pre-selected crust equals the item there, so matching depends
	 * on Borda.equals.
	 */
	private void mapeiaSelecaoFiltros() {
		for (int a = 0; a < itens.size(); a++) {
			try {
				boolean isChecked = false;
				for (Borda borda : itensSelecionados) {
					if (itens.get(a).equals(borda)) {
						isChecked = true;
						break;
					}
				}
				bordaChecked.put(a, isChecked);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int getCount() {
		return itens.size();
	}

	@Override
	public Object getItem(int position) {
		return itens.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public boolean toggleChecked(int position) {
		boolean selecionou = false;
		// Returns true only when an unchecked row becomes checked; unchecking or a refusal returns
		// false. The cap is tested against the size of itensSelecionados, which the caller updates
		// after this returns. With a limit of 2 and two crusts selected, a third tap shows a
		// message and changes nothing.
		if (bordaChecked.get(position)) {
			bordaChecked.put(position, false);
		} else if (itensSelecionados.size() < limite) {
			bordaChecked.put(position, true);
			selecionou = true;
		} else if (limite == 1) {
			Toast.makeText(context, "Você só pode selecionar 1 borda", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "Você só pode selecionar " + limite + " bordas", Toast.LENGTH_SHORT).show();
		}
		notifyDataSetChanged();
		return selecionou;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated only when no recycled view is passed in; text and check state are set on
			// every call, so recycled rows show the current item.
			convertView = inflater.inflate(R.layout.item_bordas, null);
		}
		CheckedTextView ctv = (CheckedTextView) convertView.findViewById(R.id.txtBorda);
		if (getItem(position) instanceof Borda) {

			ctv.setText(((Borda) getItem(position)).getNome());
			// The null check leaves the row's check state untouched for positions without an
			// entry.
			Boolean isChecked = bordaChecked.get(position);
			if (isChecked != null) {
				ctv.setChecked(isChecked);
			}
		}

		return convertView;
	}

	public List<Borda> getItensSelecionados() {
		return itensSelecionados;
	}

	public void setItensSelecionados(List<Borda> itensSelecionados) {
		this.itensSelecionados = itensSelecionados;
	}

	public List<Borda> getItens() {
		return itens;
	}

	public void setItens(List<Borda> itens) {
		this.itens = itens;
	}

}
