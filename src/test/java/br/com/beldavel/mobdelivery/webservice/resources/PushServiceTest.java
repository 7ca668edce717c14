package br.com.beldavel.mobdelivery.webservice.resources;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import br.com.beldavel.mobdelivery.ServidorTeste;
import br.com.beldavel.mobdelivery.webservice.model.MensagemResposta;
import br.com.beldavel.mobdelivery.webservice.model.PushObjeto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

	private final PushService service = new PushService(new Handler(Looper.getMainLooper()));
	private final PushObjeto push = new PushObjeto();

	@Test
	public void recebidoRegistraOPush() {
		push.setIdPush(7L);
		push.setIdUsuario(1L);

		MensagemResposta r = (MensagemResposta) ServidorTeste.resposta(l -> service.recebido(push, l));

		assertEquals("Push recebido registrado", r.getMensagem());
	}

	@Test
	public void abertoRegistraOPush() {
		push.setIdPush(7L);
		push.setIdUsuario(1L);

		MensagemResposta r = (MensagemResposta) ServidorTeste.resposta(l -> service.aberto(push, l));

		assertEquals("Push aberto registrado", r.getMensagem());
	}
}
