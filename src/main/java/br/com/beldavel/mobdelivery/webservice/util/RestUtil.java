package br.com.beldavel.mobdelivery.webservice.util;

import android.util.Base64;

import br.com.beldavel.mobdelivery.model.Cartao;
import br.com.beldavel.mobdelivery.model.Usuario;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * JSON conversion with one Gson (dates as "yyyy-MM-dd'T'HH:mm:ss", Usuario.cartoes left out so
 * cards stay on the device) and the card encryption.
 */
public class RestUtil {

	private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
			.setExclusionStrategies(new ExclusionStrategy() {
				@Override
				public boolean shouldSkipField(FieldAttributes f) {
					// Only this one field is skipped. A field named cartoes on any other class is
					// still serialised.
					return f.getDeclaringClass() == Usuario.class && f.getName().equals("cartoes");
				}

				@Override
				public boolean shouldSkipClass(Class<?> c) {
					return false;
				}
			}).create();

	/**
	 * These are JSON keys. A key absent from the card's JSON is skipped, so a renamed field would
	 * stay clear.
	 */
	private static final String[] CAMPOS_CARTAO = {"numero", "cpf", "expiracao", "titular", "codigoSeguranca"};

	public static String objetoParaJson(Object objeto) {
		return GSON.toJson(objeto);
	}

	/**
	 * Null unless json is an object with at least one key that is a serialised field of type
	 * (superclasses included), so a {"mensagem": ...} body gives null for every reply type except
	 * MensagemResposta. Malformed JSON also gives null.
	 */
	public static <T> T jsonParaObjeto(String json, Class<T> type) {
		try {
			JsonElement elemento = JsonParser.parseString(json);
			// An array, a primitive or JSON null gives null, and the first matching key is enough.
			if (elemento.isJsonObject())
				for (String chave : elemento.getAsJsonObject().keySet())
					if (temCampo(type, chave))
						return GSON.fromJson(elemento, type);
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static boolean temCampo(Class<?> type, String nome) {
		for (Class<?> c = type; c != null; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields()) {
				SerializedName s = f.getAnnotation(SerializedName.class);
				// Skips static and transient fields, as Gson does by default. SerializedName's
				// value replaces the field name, and its alternates are not counted.
				if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && nome.equals(s != null ? s.value() : f.getName()))
					return true;
			}
		return false;
	}

	/**
	 * An encrypted card (publicKey set) comes back unchanged. Otherwise returns an encrypted copy:
	 * a new AES key, Base64 in publicKey, ciphers numero, cpf, expiracao, titular and
	 * codigoSeguranca; idInterno and bandeira stay clear.
	 */
	public static Cartao criptografaCartao(Cartao cartao) {
		// Stops a second encryption of fields that already hold cipher text.
		if (cartao.getPublicKey() != null)
			return cartao;
		try {
			// Every call makes a new key, so encrypting the same card twice gives different
			// fields. The key lives only in publicKey.
			return copia(cartao, Cipher.ENCRYPT_MODE, Base64.encodeToString(KeyGenerator.getInstance("AES").generateKey().getEncoded(), Base64.NO_WRAP));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns a plain copy with publicKey null and leaves the argument as it was; a plain card
	 * gives a copy as is.
	 */
	public static Cartao descritografaCartao(Cartao cartao) {
		try {
			return copia(cartao, Cipher.DECRYPT_MODE, cartao.getPublicKey());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Copies the card through its JSON, running the ciphered fields through the cipher when chave
	 * is not null.
	 */
	private static Cartao copia(Cartao cartao, int modo, String chave) throws GeneralSecurityException {
		// Gson leaves null fields out of this tree by default, so a null card field is never
		// ciphered and stays null.
		JsonObject json = GSON.toJsonTree(cartao).getAsJsonObject();
		if (chave != null) {
			SecretKey k = new SecretKeySpec(Base64.decode(chave, Base64.NO_WRAP), "AES");
			for (String campo : CAMPOS_CARTAO)
				if (json.has(campo))
					json.addProperty(campo, cifra(modo, k, json.get(campo).getAsString()));
		}
		if (modo == Cipher.ENCRYPT_MODE)
			json.addProperty("publicKey", chave);
		else
			json.remove("publicKey");
		return GSON.fromJson(json, Cartao.class);
	}

	/**
	 * AES/GCM; the random 12-byte IV goes before the cipher text, all in Base64.
	 */
	private static String cifra(int modo, SecretKey chave, String texto) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		if (modo == Cipher.ENCRYPT_MODE) {
			// GCM needs a fresh IV for every value under the same key, so each field gets a new
			// random 12 bytes.
			byte[] iv = new byte[12];
			new SecureRandom().nextBytes(iv);
			// With the 128-bit tag, a 16-byte field becomes 12 + 16 + 16 = 44 bytes, which is 60
			// Base64 characters.
			cipher.init(modo, chave, new GCMParameterSpec(128, iv));
			byte[] dados = cipher.doFinal(texto.getBytes(StandardCharsets.UTF_8));
			byte[] saida = Arrays.copyOf(iv, iv.length + dados.length);
			System.arraycopy(dados, 0, saida, iv.length, dados.length);
			return Base64.encodeToString(saida, Base64.NO_WRAP);
		}
		byte[] dados = Base64.decode(texto, Base64.NO_WRAP);
		// A wrong key or altered text fails the tag check and throws, which reaches the caller as
		// IllegalStateException.
		cipher.init(modo, chave, new GCMParameterSpec(128, dados, 0, 12));
		return new String(cipher.doFinal(dados, 12, dados.length - 12), StandardCharsets.UTF_8);
	}
}
