package br.com.beldavel.mobdelivery;

import android.app.Application;

import br.com.beldavel.mobdelivery.bd.SQLiteHelper;
import br.com.beldavel.mobdelivery.webservice.util.RequestService;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.Parse;

/**
 * Start-up of the app, before any screen: the image loader the adapters use, Parse for the push
 * installation (its server follows the same setting as the REST calls) and, on the first run, the
 * bundled database with the cities.
 */
public class MobDeliveryApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		// The loader must be initialised before any adapter asks it for an image, so this runs
		// before any screen is created.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(BuildConfig.APPLICATION_ID)
				.server(RequestService.destino("https://loja.example/parse/"))
				.build());

		// The import runs only when the file is missing, so data saved in the database survives
		// later starts.
		if (!getDatabasePath("mobdelivery.db").exists())
			SQLiteHelper.importDB(this);
	}
}
