package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the old Android support library's NotificationCompat, which no registry here serves:
 * the Parse SDK's ParsePushBroadcastReceiver was built against it (an Android build's Jetifier would
 * point it at AndroidX), so without these classes the push receiver the manifest declares does not
 * load. Only the members Parse calls, passed on to androidx.core's NotificationCompat.
 */
public class NotificationCompat {

	public static class Builder {
		private final androidx.core.app.NotificationCompat.Builder b;

		public Builder(Context context, String canal) {
			b = new androidx.core.app.NotificationCompat.Builder(context, canal);
		}

		public Builder setContentTitle(CharSequence texto) {
			b.setContentTitle(texto);
			return this;
		}

		public Builder setContentText(CharSequence texto) {
			b.setContentText(texto);
			return this;
		}

		public Builder setTicker(CharSequence texto) {
			b.setTicker(texto);
			return this;
		}

		public Builder setSmallIcon(int icone) {
			b.setSmallIcon(icone);
			return this;
		}

		public Builder setLargeIcon(Bitmap icone) {
			b.setLargeIcon(icone);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent) {
			b.setContentIntent(intent);
			return this;
		}

		public Builder setDeleteIntent(PendingIntent intent) {
			b.setDeleteIntent(intent);
			return this;
		}

		public Builder setAutoCancel(boolean cancelar) {
			b.setAutoCancel(cancelar);
			return this;
		}

		public Builder setDefaults(int padroes) {
			b.setDefaults(padroes);
			return this;
		}

		public Builder setStyle(Style estilo) {
			// A null style throws NullPointerException here, unlike the support library's
			// setStyle, which accepts null.
			b.setStyle(estilo.estilo);
			return this;
		}

		public Notification build() {
			return b.build();
		}
	}

	public abstract static class Style {
		androidx.core.app.NotificationCompat.Style estilo;
	}

	public static class BigTextStyle extends Style {
		public BigTextStyle() {
			estilo = new androidx.core.app.NotificationCompat.BigTextStyle();
		}

		public BigTextStyle bigText(CharSequence texto) {
			((androidx.core.app.NotificationCompat.BigTextStyle) estilo).bigText(texto);
			return this;
		}
	}
}
