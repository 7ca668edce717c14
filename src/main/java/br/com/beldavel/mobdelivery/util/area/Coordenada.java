/*
 * Holds one point as a latitude and longitude. Both are set once in the constructor and only read
 * afterwards.
 */
package br.com.beldavel.mobdelivery.util.area;

public class Coordenada {

	private double latitude;
	private double longitude;

	public Coordenada(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
