/*
 * Checks the order-notes screen, which opens on the note already held by the order in the static
 * PedidoManager. Saving writes the field text into that order, and closing leaves the order's note
 * as it was. In both cases the screen finishes.
 */
package br.com.beldavel.mobdelivery.dadosEntrega;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.manager.PedidoManager;
import br.com.beldavel.mobdelivery.model.Pedido;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObservacoesControllerTest {

	private ObservacoesController tela;
	private EditText campo;

	/** An order with an earlier note; the screen opens with no extras, as abrirObservacoes does. */
	@Before
	public void abrir() {
		// A fresh Pedido is set before the activity is built, so the screen reads this test's note
		// and never one left by another test.
		PedidoManager.setPedido(new Pedido());
		PedidoManager.getPedido().setObservacoes("Troco para R$ 50,00");
		tela = Robolectric.buildActivity(ObservacoesController.class).setup().get();
		campo = tela.findViewById(R.id.edtObservacaoPedido);
	}

	@Test
	public void salvaObservacaoNoPedido() {
		assertEquals("Troco para R$ 50,00", campo.getText().toString());
		campo.setText("Interfone com defeito, bater na porta");
		tela.findViewById(R.id.btnSalvarObservacao).performClick();

		assertEquals("Interfone com defeito, bater na porta", PedidoManager.getPedido().getObservacoes());
		assertTrue(tela.isFinishing());
	}

	@Test
	public void fecharSemSalvarMantemAAnterior() {
		campo.setText("Sem cebola");
		// The field is edited before closing, so the assertion shows that typed text reaches the
		// order only through the save button.
		tela.findViewById(R.id.btnFecharObservacoes).performClick();

		assertEquals("Troco para R$ 50,00", PedidoManager.getPedido().getObservacoes());
		assertTrue(tela.isFinishing());
	}
}
