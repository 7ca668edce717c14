/*
 * Resolves addresses through outside web services and checks them against locally stored
 * municipalities. verificarMunicipioBusca checks a name against the municipalities that
 * MunicipioDAO loads for the names configured in Configuracoes. obterCoordenadaEndereco uses that
 * check, geocodes the address with the Google Geocoding API, and accepts the first result only if
 * one of its municipality-level components has the same name. obterEnderecoPorCep builds an
 * Endereco from a postal-code lookup. Both network methods work on a new thread and post exactly
 * one listener callback through the Handler.
 */
package br.com.beldavel.mobdelivery.webservice.resources;

import android.content.Context;
import android.os.Handler;

import br.com.beldavel.mobdelivery.dao.MunicipioDAO;
import br.com.beldavel.mobdelivery.model.Endereco;
import br.com.beldavel.mobdelivery.model.Municipio;
import br.com.beldavel.mobdelivery.util.area.Coordenada;
import br.com.beldavel.mobdelivery.webservice.configuracoes.Configuracoes;
import br.com.beldavel.mobdelivery.webservice.util.RequestService;
import br.com.beldavel.mobdelivery.webservice.util.Service;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapaService {

	private Handler handler;
	private RequestService requestService;

	public MapaService(Handler handler) {
		this.handler = handler;
		this.requestService = new RequestService();
	}

	/**
	 * True when municipioNome, compared without regard to case, equals the name of a loaded
	 * municipality; municipioNome must be non-null. For example, "são paulo" matches a stored "São
	 * Paulo".
	 */
	public static boolean verificarMunicipioBusca(Context context,String municipioNome){

		boolean bRes=false;
		MunicipioDAO dao =new MunicipioDAO();
		Map<String,String> municipios= Configuracoes.ATUALIZAR_MUNICIPIOS();
		// Only municipalities whose names are keys of the configured map are loaded, so the loop
		// tests membership in that configured set.
		List<Municipio> listMunicipios = dao.findAllDByNames(context,new ArrayList<String>(municipios.keySet()));

		for (Municipio municipio: listMunicipios)
		{
			if(municipioNome.toLowerCase().equals(municipio.getNome().toLowerCase()))
			{
				bRes=true;
				// The first match is enough to answer.
				break;
			}
		}
		return bRes;
	}

	/**
	 * On success the listener receives a Coordenada with the latitude and longitude of the first
	 * geocoding result.
	 */
	public void obterCoordenadaEndereco(final Endereco endereco, final Context context, final Service.ServiceListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				// A missing municipality, or one outside the configured list, is rejected before any
				// network call.
				if((endereco.getMunicipio() == null) ||
								!verificarMunicipioBusca(context,endereco.getMunicipio().getNome()))
				{
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onConnectionError();
						}
					});
					return;
				}

				// Builds text such as "Rua A, 10, Centro, 01001-000, Campinas, SP - Brasil" from
				// the address fields, in this fixed order.
				StringBuffer enderecoStringBuffer = new StringBuffer();
				enderecoStringBuffer.append(endereco.getLogradouro());
				enderecoStringBuffer.append(", ");
				enderecoStringBuffer.append(endereco.getNumero());
				enderecoStringBuffer.append(", ");
				enderecoStringBuffer.append(endereco.getBairro());
				enderecoStringBuffer.append(", ");
				enderecoStringBuffer.append(endereco.getCep());
				enderecoStringBuffer.append(", ");
				enderecoStringBuffer.append(endereco.getMunicipio().getNome());
				enderecoStringBuffer.append(", ");
				enderecoStringBuffer.append(endereco.getMunicipio().getEstado().getSigla());
				enderecoStringBuffer.append(" - Brasil");
				String enderecoUrl;
				try {
					// The address is URL-encoded as UTF-8, so spaces become '+' and commas become
					// %2C.
					enderecoUrl = "https://maps.googleapis.com/maps/api/geocode/json?sensor=false&address="
							+ URLEncoder.encode(enderecoStringBuffer.toString(), "utf-8");


					// API KEY
					String googleAPIKey = "YOUR_GOOGLE_API_KEY";
					enderecoUrl += "&key=" + googleAPIKey;

				} catch (UnsupportedEncodingException e) {
					System.out.println(e);

					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onConnectionError();
						}
					});

					return;
				}

				// A blocking GET on the worker thread; a null reply skips parsing and falls
				// through to the final onConnectionError.
				String resposta = requestService.get(enderecoUrl);

				if (resposta != null) {
					final Coordenada coordenada;
					try {
						JSONObject respostaObject = new JSONObject(resposta);
						// Any status other than "OK", such as "ZERO_RESULTS", is reported as a
						// connection error.
						if (!respostaObject.getString("status").equals("OK")) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onConnectionError();
								}
							});
							return;
						}

						// Only the first result is considered, even when the geocoder returns
						// several.
						JSONObject resultadoObject = (JSONObject) respostaObject.getJSONArray("results").get(0);

						boolean municipioEncontrado = false;
						JSONArray componentes = resultadoObject.getJSONArray("address_components");
						for (int i = 0; i < componentes.length(); i++) {
							JSONObject componente = (JSONObject) componentes.get(i);
							JSONArray types = componente.getJSONArray("types");

							String shortName = componente.getString("short_name");
							String longName = componente.getString("long_name");

							for (int j = 0; j < types.length(); j++) {
								String type = types.getString(j);

								// A component counts when any of its types is administrative level
								// 2 or 4 and its short or long name equals the requested
								// municipality, ignoring case; without this, a result in another
								// city would be accepted.
								boolean isTipoMunicipio = type.equals("administrative_area_level_4") || type.equals("administrative_area_level_2");
								boolean isNomeMunicipio = shortName.toLowerCase().equals(endereco.getMunicipio().getNome().toLowerCase()) || longName.toLowerCase().equals(endereco.getMunicipio().getNome().toLowerCase());
								if (isTipoMunicipio && isNomeMunicipio) {
									municipioEncontrado = true;
								}
							}
						}

						if (!municipioEncontrado) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onConnectionError();
								}
							});
							return;
						}

						JSONObject geometryJsonObject = resultadoObject.getJSONObject("geometry");
						JSONObject jsonLocalizacao = geometryJsonObject.getJSONObject("location");

						coordenada = new Coordenada(jsonLocalizacao.getDouble("lat"), jsonLocalizacao.getDouble("lng"));
					} catch (JSONException e) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onConnectionError();
							}
						});
						return;
					}

					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onSucess(coordenada);
						}
					});

					return;
				}

				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConnectionError();
					}
				});
			}
		}).start();
	}

	/**
	 * The CEP is put into the URL path as given, without encoding; a reply whose "erro" field is
	 * true counts as not found.
	 */
	public Endereco obterEnderecoPorCep(final String cep, final Context context, final Service.ServiceListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = String.format("https://viacep.com.br/ws/%s/json/", cep);
				final String resposta = requestService.get(url);
				if (resposta != null) {
					try {
						JSONObject jsonObject = new JSONObject(resposta);

						if (jsonObject.has("erro") && jsonObject.getBoolean("erro")) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onConnectionError();
								}
							});
							return;
						}

						final Endereco endereco = new Endereco();
						endereco.setCep(jsonObject.getString("cep"));
						endereco.setLogradouro(jsonObject.getString("logradouro"));
						endereco.setBairro(jsonObject.getString("bairro"));

						// The IBGE code is resolved against local data; when nothing is found, the
						// address keeps no municipality but is still delivered as a success.
						String codigoIbge = jsonObject.getString("ibge");
						Municipio municipio = new MunicipioDAO().findByCodIbge(codigoIbge, context);
						if (municipio != null) {
							endereco.setMunicipio(municipio);
						}

						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onSucess(endereco);
							}
						});
					} catch (JSONException e) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onConnectionError();
							}
						});
					}

				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onConnectionError();
						}
					});
				}
			}
		}).start();

		// The address reaches the caller only through listener.onSucess on the Handler's thread.
		return null;
	}

}
