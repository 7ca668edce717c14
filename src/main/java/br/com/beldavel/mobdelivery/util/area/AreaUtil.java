/*
 * Tests whether a point lies inside a polygon area. The string form lists vertices as "lat,lng"
 * pairs joined by "|", which stringToRegiao parses into a Regiao before the ray-casting test runs
 * on its coordinate list. An area with no vertices gives false.
 */
package br.com.beldavel.mobdelivery.util.area;

import java.util.ArrayList;
import java.util.List;

public class AreaUtil {

	public static boolean coordenadaNaArea(String area, Coordenada c){
		return coordenadaNaArea(stringToRegiao(area), c);
	}
	
	private static Regiao stringToRegiao(String coordenadaLista) {
		Regiao area = null;
		// A pair without a comma or with a non-numeric part throws, so one bad vertex fails the
		// whole test.
		String[] arrayCoordenadas = coordenadaLista.split("\\|");
		List<Coordenada> coordenadas = new ArrayList<Coordenada>();
		for (String coordenada : arrayCoordenadas) {
			String[] coord = coordenada.split(",");
			double lat = Double.parseDouble(coord[0]);
			double lng = Double.parseDouble(coord[1]);
			coordenadas.add(new Coordenada(lat, lng));
		}
		area = new Regiao();
		area.setCoordenadas(coordenadas);
		return area;
	}

	// Ray casting: each polygon edge crossed by the ray toggles the result
	public static boolean coordenadaNaArea(Regiao area, Coordenada c){

		boolean resultado = false;

		List<Coordenada> coords = area.getCoordenadas();
		int npol = coords.size();
		// j starts at the last vertex, so the first edge checked joins the last vertex to the
		// first and closes the polygon.
		int i=0, j=npol-1;

		for (i=0; i<npol; j=i++) {
			// The half-open longitude test counts a vertex shared by two edges only once and skips
			// edges of equal longitude, so the division never has a zero divisor. For square
			// (0,0),(0,2),(2,2),(2,0) and point (1,1), only the edges at latitude 0 and 2 span
			// longitude 1; 1 < 2 toggles once, giving true.
			if( ( ( coords.get(i).getLongitude() <= c.getLongitude() 
					&& c.getLongitude() < coords.get(j).getLongitude() )
					|| ( coords.get(j).getLongitude() <= c.getLongitude() 
					&& c.getLongitude() < coords.get(i).getLongitude() ) )
					&& (c.getLatitude() < (coords.get(j).getLatitude() - coords.get(i).getLatitude()) 
					* (c.getLongitude() - coords.get(i).getLongitude()) 
					/ (coords.get(j).getLongitude() - coords.get(i).getLongitude()) + coords.get(i).getLatitude()) )

				resultado = !resultado;
		}
		return resultado;
	}

}
