package br.com.beldavel.mobdelivery.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.model.BandeiraCartao;
import br.com.beldavel.mobdelivery.model.Cartao;
import br.com.beldavel.mobdelivery.webservice.util.RequestService;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public final class Util {

	private static final Locale BRASIL = new Locale("pt", "BR");

	/**
	 * Dialog with a title, a message and OK. The context must be able to show a window (an
	 * Activity).
	 */
	public static void alerta(String titulo, String mensagem, Context context) {
		// A null listener on OK only dismisses the dialog.
		new AlertDialog.Builder(context).setTitle(titulo).setMessage(mensagem).setPositiveButton("OK", null).show();
	}

	/**
	 * Darkens the button while it is pressed and clears the tint on release; returns false so the
	 * click still fires.
	 */
	public static void onClickShadow(final ImageButton button) {
		button.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent motion) {
				if (motion.getAction() == MotionEvent.ACTION_DOWN) {
					// Alpha 150 of 255 dark grey laid over the icon.
					button.setColorFilter(Color.argb(150, 17, 17, 17));
				} else if (motion.getAction() == MotionEvent.ACTION_UP || motion.getAction() == MotionEvent.ACTION_CANCEL) {
					button.setColorFilter(null);
				}
				return false;
			}
		});
	}

	/**
	 * Half-transparent view while pressed; returns false so the click still fires.
	 */
	public static View.OnTouchListener imgPress() {
		return new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent motion) {
				if (motion.getAction() == MotionEvent.ACTION_DOWN) {
					view.setAlpha(0.5f);
				} else if (motion.getAction() == MotionEvent.ACTION_UP || motion.getAction() == MotionEvent.ACTION_CANCEL) {
					view.setAlpha(1f);
				}
				return false;
			}
		};
	}

	/**
	 * App-wide flag, false when never written.
	 */
	public static boolean getBooleanFromPreferences(Activity activity, String chave) {
		// The file name must match putBooleanInPreferences; a different name would read every flag
		// as false.
		return activity.getSharedPreferences("mobdelivery", Context.MODE_PRIVATE).getBoolean(chave, false);
	}

	public static void putBooleanInPreferences(Activity activity, boolean valor, String chave) {
		// apply writes to disk in the background; the new value is readable at once.
		activity.getSharedPreferences("mobdelivery", Context.MODE_PRIVATE).edit().putBoolean(chave, valor).apply();
	}

	/**
	 * Removes diacritics: "São" becomes "Sao".
	 */
	public static String stripAccents(String texto) {
		// NFD splits a letter from its accent, and the regex drops the accents: "ç" becomes "c".
		return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}

	/**
	 * Explains why permissions are needed and offers to open the app's settings screen.
	 */
	public static void showSettingsDialog(String titulo, String mensagem, boolean cancelavel, final Activity activity) {
		new AlertDialog.Builder(activity).setTitle(titulo).setMessage(mensagem).setCancelable(cancelavel)
				.setPositiveButton("Configurações", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A package: Uri opens this app's own details screen.
						activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null)));
					}
				}).setNegativeButton("Cancelar", null).show();
	}

	/**
	 * Drawable of the card's brand label (BandeiraCartao.toString()); 0 when none or unknown.
	 */
	public static int getImageFromBandeira(Cartao cartao) {
		String bandeira = cartao.getBandeira();
		if (BandeiraCartao.VISA.toString().equals(bandeira))
			return R.drawable.bandeira_visa;
		if (BandeiraCartao.MASTER_CARD.toString().equals(bandeira))
			return R.drawable.bandeira_master;
		if (BandeiraCartao.AMERICAN_EXPRESS.toString().equals(bandeira))
			return R.drawable.bandeira_amex;
		if (BandeiraCartao.ELO.toString().equals(bandeira))
			return R.drawable.bandeira_elo;
		if (BandeiraCartao.DINERS_CLUB.toString().equals(bandeira))
			return R.drawable.bandeira_diners;
		if (BandeiraCartao.DISCOVER.toString().equals(bandeira))
			return R.drawable.bandeira_discover;
		if (BandeiraCartao.AURA.toString().equals(bandeira))
			return R.drawable.bandeira_aura;
		return 0;
	}

	/**
	 * Random non-negative id for a new card or address (0, which means "not stored", has a 2^-63
	 * chance).
	 */
	public static long generateUID() {
		return UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE;
	}

	/**
	 * Checks both check digits of a CPF; the mask characters are ignored. Eleven equal digits are
	 * invalid.
	 */
	public static boolean validarCpf(String cpf) {
		// "123.456.789-09" becomes "12345678909".
		String digitos = cpf.replaceAll("\\D", "");
		// The backreference matches one digit repeated ten more times, e.g. "11111111111".
		if (digitos.length() != 11 || digitos.matches("(\\d)\\1{10}"))
			return false;
		for (int n = 9; n < 11; n++) {
			int soma = 0;
			for (int i = 0; i < n; i++)
				soma += (digitos.charAt(i) - '0') * (n + 1 - i);
			// A sum of 295 gives 2950 % 11 = 2, so the digit must be 2; a remainder of 10 maps to
			// 0.
			if (soma * 10 % 11 % 10 != digitos.charAt(n) - '0')
				return false;
		}
		return true;
	}

	/**
	 * Thousands separated with a dot: 1234 gives "1.234".
	 */
	public static String formatIntToDecimal(int valor) {
		// A new DecimalFormat per call, since instances are not thread-safe.
		return new DecimalFormat("#,##0", new DecimalFormatSymbols(BRASIL)).format(valor);
	}

	/**
	 * Up to two decimals with a comma, none when whole: 12.5 gives "12,5", 10.0 gives "10".
	 */
	public static String formatDoubleToDecimal(double valor) {
		return new DecimalFormat("#,##0.##", new DecimalFormatSymbols(BRASIL)).format(valor);
	}

	/**
	 * The start (00:00:00.000) of the given day.
	 */
	public static Date dataManha(Date data) {
		// Uses the device's time zone, so "day" is the local day.
		Calendar calendario = Calendar.getInstance();
		calendario.setTime(data);
		calendario.set(Calendar.HOUR_OF_DAY, 0);
		calendario.set(Calendar.MINUTE, 0);
		calendario.set(Calendar.SECOND, 0);
		calendario.set(Calendar.MILLISECOND, 0);
		return calendario.getTime();
	}

	/**
	 * "dd/MM/yyyy HH:mm".
	 */
	public static String dateToStr(Date data) {
		// Formatted in the device's time zone.
		return new SimpleDateFormat("dd/MM/yyyy HH:mm", BRASIL).format(data);
	}

	/**
	 * Downloads an image (through RequestService.destino); null on failure. Blocks, so call it off
	 * the UI thread.
	 */
	public static Bitmap getBitmapFromURL(String url) {
		try {
			// Any exception, including a malformed URL, gives null; undecodable data also gives
			// null.
			return BitmapFactory.decodeStream(new URL(RequestService.destino(url)).openStream());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * File path of a MediaStore content Uri, or null when the provider has none.
	 */
	public static String getPath(Uri uri, Activity activity) {
		Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		// No cursor, e.g. for a file Uri: fall back to the Uri's own path.
		if (cursor == null)
			return uri.getPath();
		try {
			// An empty cursor gives null.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Decodes the file halving its size while both sides stay at least the requested ones.
	 */
	public static Bitmap decodeSampledBitmapFromResource(String path, int largura, int altura) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass reads only the size, allocating no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// 4000x3000 asked as 1000x700: 2 gives 2000x1500, 4 gives 1000x750, 8 would give 500 wide,
		// so it stays 4. An unreadable file keeps 1.
		while (options.outWidth / (options.inSampleSize * 2) >= largura && options.outHeight / (options.inSampleSize * 2) >= altura)
			options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Saves the bitmap as PNG to the external storage folder diretorio, always under the same name;
	 * returns its path, or null on failure.
	 */
	public static String saveSdCard(Bitmap bitmap, String diretorio) {
		// diretorio is appended to the path text, so it must begin with "/".
		File pasta = new File(Environment.getExternalStorageDirectory() + diretorio);
		// A fixed name: every save overwrites the previous picture.
		File arquivo = new File(pasta, "imagem_usuario.png");
		try {
			pasta.mkdirs();
			FileOutputStream saida = new FileOutputStream(arquivo);
			// PNG is lossless, so the quality 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, saida);
			saida.close();
			return arquivo.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static class MaskEditTextTelefone {

		/**
		 * Masks a Brazilian phone as "(##)####-####", or "(##)#####-####" from the eleventh digit
		 * on; extra digits are dropped. The mask argument is not used (callers pass null).
		 */
		public static TextWatcher insert(String mask, final EditText ediTxt) {
			return new TextWatcher() {
				// Per watcher, so each EditText needs its own watcher from insert.
				boolean isUpdating;

				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// setText below fires this callback again; that nested pass does nothing.
					if (isUpdating) {
						isUpdating = false;
						return;
					}
					String digitos = s.toString().replaceAll("\\D", "");
					// "11987654321" gives "(11)98765-4321"; ten digits or fewer use the shorter
					// mask.
					String mascara = digitos.length() > 10 ? "(##)#####-####" : "(##)####-####";
					StringBuilder texto = new StringBuilder();
					int i = 0;
					for (char m : mascara.toCharArray()) {
						// Stops after the last digit, so no trailing literal: "1198" gives
						// "(11)98".
						if (i == digitos.length())
							break;
						texto.append(m == '#' ? digitos.charAt(i++) : m);
					}
					isUpdating = true;
					ediTxt.setText(texto);
					// Keeps the cursor at the end after the text is replaced.
					ediTxt.setSelection(texto.length());
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void afterTextChanged(Editable s) {
				}
			};
		}
	}
}
