/*
 * Robolectric tests for the coupon list screen. The first test passes store 1's coupons in the
 * Intent, as the checkout does, checks how the rows are worded and taps one to put its code on the
 * PedidoManager order, which also closes the screen. The second test opens the screen with no list
 * for store 2, waits for the empty notice and then uses the refresh button after switching the
 * order to store 1. The shared database is closed after each test.
 */
package br.com.beldavel.mobdelivery.cupom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.ServidorTeste;
import br.com.beldavel.mobdelivery.bd.SQLiteHelper;
import br.com.beldavel.mobdelivery.dao.UsuarioDAO;
import br.com.beldavel.mobdelivery.manager.PedidoManager;
import br.com.beldavel.mobdelivery.manager.UsuarioManager;
import br.com.beldavel.mobdelivery.model.Estabelecimento;
import br.com.beldavel.mobdelivery.model.Pedido;
import br.com.beldavel.mobdelivery.model.Usuario;
import br.com.beldavel.mobdelivery.webservice.model.FiltroEstabelecimento;
import br.com.beldavel.mobdelivery.webservice.model.RespostaCupom;
import br.com.beldavel.mobdelivery.webservice.resources.CupomService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CuponsControllerTest {

	@After
	public void fecha() {
		// The static database handle is closed after each test; the null check covers a test that
		// never opened it.
		if (SQLiteHelper.database != null)
			SQLiteHelper.database.close();
	}

	@Test
	public void escolheCupomDaListaDaLoja() {
		Usuario maria = new Usuario();
		maria.setId(1L);
		maria.setNome("Maria Souza");
		// The user is stored and put in session before the screen opens.
		new UsuarioDAO().createOrUpdate(maria, RuntimeEnvironment.getApplication());
		UsuarioManager.setUsuario(maria);
		PedidoManager.setPedido(new Pedido());
		PedidoManager.getPedido().setEstabelecimento(new Estabelecimento(1L));
		// As DadosEntregaV2Controller.abrirCupons does: the list recuperarCupons got for store 1.
		RespostaCupom cupons = (RespostaCupom) ServidorTeste.resposta(
				l -> new CupomService(new Handler(Looper.getMainLooper())).recuperar(new FiltroEstabelecimento(1L), l));
		// The coupons go in as the "listaCupons" extra, so the screen shows the list passed in.
		CuponsController tela = Robolectric.buildActivity(CuponsController.class, new Intent().putExtra("listaCupons", cupons)).setup().get();
		// Idling lets the RecyclerView lay out its rows before holders are looked up.
		shadowOf(Looper.getMainLooper()).idle();

		RecyclerView lista = tela.findViewById(R.id.listViewCupons);
		// The doubled-points coupon, bound a second time as a recycled row is.
		RecyclerView.ViewHolder dobro = lista.findViewHolderForAdapterPosition(2);
		// Binding the same holder again must still show the doubled-points text rather than text
		// left from the first bind.
		lista.getAdapter().bindViewHolder(dobro, 2);
		assertEquals("Ganhe sua pontuação em dobro", ((TextView) dobro.itemView.findViewById(R.id.txtTipoCupom)).getText().toString());

		View linha = lista.findViewHolderForAdapterPosition(1).itemView;
		assertEquals("PERC15", ((TextView) linha.findViewById(R.id.txtCodigoCupom)).getText().toString());
		// The row text states the percentage and the minimum order value.
		assertEquals("15,0% de desconto para pedidos acima de R$ 30,00", ((TextView) linha.findViewById(R.id.txtTipoCupom)).getText().toString());
		linha.findViewById(R.id.btnUsarCupom).performClick();

		// Using a coupon sets it on the shared order and closes the screen.
		assertEquals("PERC15", PedidoManager.getPedido().getCupom().getCodigoCupom());
		assertTrue(tela.isFinishing());
	}

	/** The list loaded empty, then the refresh button finds coupons. */
	@Test
	public void atualizarMostraOsCuponsQueChegaram() {
		PedidoManager.setPedido(new Pedido());
		PedidoManager.getPedido().setEstabelecimento(new Estabelecimento(2L));
		// Without "listaCupons" the screen fetches coupons for the order's store, and store 2
		// returns none.
		CuponsController tela = Robolectric.buildActivity(CuponsController.class, new Intent()).setup().get();
		View aviso = tela.findViewById(R.id.txtAvisoSemCupons);
		// ServidorTeste.esperar keeps waiting until the condition holds, since the answer arrives
		// asynchronously.
		ServidorTeste.esperar(() -> aviso.getVisibility() == View.VISIBLE);
		RecyclerView lista = tela.findViewById(R.id.listViewCupons);
		// With no coupons, the list is hidden and only the notice shows.
		assertEquals(View.GONE, lista.getVisibility());

		// Store 1 has coupons: as if the store had just published them.
		PedidoManager.getPedido().setEstabelecimento(new Estabelecimento(1L));
		((ViewGroup) tela.findViewById(R.id.cnstbtnsPontuacao)).getChildAt(0).performClick();
		// Once coupons arrive the notice disappears and the list shows store 1's four coupons.
		ServidorTeste.esperar(() -> aviso.getVisibility() == View.GONE);

		assertEquals(View.VISIBLE, lista.getVisibility());
		assertEquals(4, lista.getAdapter().getItemCount());
	}
}
