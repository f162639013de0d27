/*
 * Shows one greeting phrase at a time from a category picked by the launching intent, with the
 * title and phrase set in asset fonts. The user can step through the phrases and share the current
 * one as plain text, straight to WhatsApp, or as a PNG postcard drawn onto a drawable. onCreate
 * reads the category index, loads the matching string array into frases and displays entry 0.
 * prevFrase and nextFrase move position and redraw through putFrase. The signature from default
 * shared preferences is reread before each display or rendering.
 */
package com.valdafen.birthday;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

public class FraseActivity extends Activity {

	/**
	 * Category index from the intent extra, or -1 when the extra is absent. It indexes titulos and
	 * picks the string array in loadFrases.
	 */
	int categoria;
	String[] frases;
	String signature;
	/**
	 * Index into frases of the phrase on screen, kept within 0..frases.length-1 by prevFrase and
	 * nextFrase.
	 */
	int position;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		categoria = intent.getIntExtra("com.valdafen.birthday.POSITION", -1);
		position = 0;
		
		String[] titulos = getResources().getStringArray(R.array.titulos);
		
		setContentView(R.layout.frase);
		TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(titulos[categoria]);
        
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/comic2.ttf");
        textTitulo.setTypeface(face);
        
        // Check if SDCARD is present. Otherwise, we cannot store.
		if( !Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) ) {
			if( BuildConfig.DEBUG ) { 
				Log.d("Birthday", "No SDCARD");
			}
	      } else{
	    	  // Prepare a directory to store postcards
	  		File storageDir = new File( Environment.getExternalStorageDirectory() + File.separator + "Birthday" );
	  		// Creates the Birthday folder so that saveDrawable's FileOutputStream to
	  		// Birthday/postcard.png has a parent directory.
	  		storageDir.mkdirs();
	      }
		
		readPreferences();
		
		loadFrases();
		putFrase();

	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	}
	
	private void loadFrases() {
		try{
			// The clasicas array is the default, used for category 0 and for any value other than
			// 1 or 2.
			frases = getResources().getStringArray(R.array.clasicas);
			switch( categoria ) {
			case 1:
				frases = getResources().getStringArray(R.array.romanticas);
				break;
			case 2:
				frases = getResources().getStringArray(R.array.graciosas);
				break;
			}        
		} catch(Exception ex){
		}
	}
	
	private void putFrase() {
		if( ( position >= 0 ) && ( position < frases.length ) ) {
			String frase = frases[position];
			// An empty phrase leaves the previous text on screen unchanged.
			if( !frase.isEmpty() ){
				readPreferences();
				if( !signature.isEmpty() ) {
					// Two CRLF breaks and leading spaces set the signature apart below the phrase.
					// Only the displayed text gets it; the text-sharing methods send the bare
					// phrase.
					frase += "\r\n\r\n               ";
					frase += signature;
				}
				TextView textview = findViewById(R.id.textview);
				textview.setText(frase);
		        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/boom.ttf");
				textview.setTypeface(face);				
			}
		}
	}
	public void shareFraseWhatsapp(View view) {
		if( ( position >= 0 ) && ( position < frases.length ) ) {
			String frase = frases[position];
			if( !frase.isEmpty() ){
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, frase);
				PackageManager pm = view.getContext().getPackageManager();
				List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
				for (final ResolveInfo app : activityList) {
					// Matches by the substring "whatsapp" in the activity class name, and only the
					// first match is launched. If nothing matches, no intent is sent.
					if ((app.activityInfo.name).contains("whatsapp")) {
						final ActivityInfo activity = app.activityInfo;
						final ComponentName name = new ComponentName(
								activity.applicationInfo.packageName, activity.name);
						shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						shareIntent.setComponent(name);
						view.getContext().startActivity(shareIntent);
						break;
					}
				}
			}
		}
	}
	public void prevFrase(View view) {
		if( position > 0 ) {
			position--;
			putFrase();
		}
	}
	public void shareFrase(View view) {
		if( ( position >= 0 ) && ( position < frases.length ) ) {
			String frase = frases[position];
			if( !frase.isEmpty() ){
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, frase);
				sendIntent.setType("text/plain");
				// Sends without a chooser, so the system resolves the target app for the
				// plain-text ACTION_SEND.
				startActivity(sendIntent);						
			}
		}
	}
	public void shareImagen(View view) {
		if( ( position >= 0 ) && ( position < frases.length ) ) {
			String frase = frases[position];
			if( !frase.isEmpty() ){
				saveDrawable(R.drawable.fondogrande1, frase);		
			}
		}
	}
	public void nextFrase(View view) {
		if( position < frases.length - 1 ) {
			position++;
			putFrase();
		}
	}

	//Draws the text onto the drawable, saves it as a PNG postcard and shares it
	public void saveDrawable( int idDrawable, String frase ) {
	    Bitmap bm = BitmapFactory.decodeResource(getResources(), idDrawable);
	    // Copies into a mutable ARGB_8888 bitmap because Canvas needs a mutable bitmap to draw on,
	    // and the decoded resource is not used directly.
	    Bitmap bitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
	    
	    String path = null;
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xff00007f);
		paint.setTextSize(40);
		paint.setAntiAlias(true);
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/boom.ttf");
		paint.setTypeface(face);

		Canvas canvas = new Canvas(bitmap);
		// Wraps the phrase into lines. It splits paragraphs on newlines and words on spaces, then
		// appends words while the measured width stays under the bitmap width minus 300, leaving
		// about 150px on each side since text starts at x=150.
		String [] parrafos = frase.split("\n");
		String lineaActual = "";
		int posLinea = 0;
		for( int i=0; i < parrafos.length; i++ ){
			String [] palabras = parrafos[i].split(" ");
			lineaActual = "";
			for( int j = 0; j < palabras.length; j++ ){
				String lineaTemp = lineaActual;
				if( !lineaTemp.isEmpty() ) lineaTemp = lineaTemp + " ";
				lineaTemp = lineaTemp + palabras[j];
				if( paint.measureText(lineaTemp) < (  bitmap.getWidth() - 300 ) ) {
					lineaActual = lineaTemp;
				}else{
					// The row baseline is height/4 + posLinea*50. For an 800px-high bitmap the
					// rows fall at 200, 250, 300 and so on.
					canvas.drawText(lineaActual, 150, bitmap.getHeight()/4 + posLinea*50, paint);
					posLinea++;
					lineaActual = palabras[j];
				}
			}
			// Draws the last pending line of each paragraph, so every newline in the phrase starts
			// a new row.
			canvas.drawText(lineaActual, 150, bitmap.getHeight()/4 + posLinea*50, paint);
			posLinea++;
		}
		readPreferences();
		if( !signature.isEmpty() ) {
			// Draws the signature so it ends 200px from the right edge, with its baseline 200px
			// above the bottom.
			canvas.drawText(signature, bitmap.getWidth() - paint.measureText(signature) - 200, bitmap.getHeight() - 200, paint);
		}
		
 	
        path = Environment.getExternalStorageDirectory() 
                + "/Birthday/postcard.png";
        OutputStream fOut = null;
        try {
            fOut = new FileOutputStream(path);
            // PNG is lossless, so the quality value 90 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
            fOut.close();
        } catch (Exception e) {
            // If the write fails, the method returns without starting any share.
            e.printStackTrace(); //No hacer nada si hay error.
            return;
        }
	    
        // Points at the single postcard file, which each call overwrites.
        Uri uri = Uri.parse("file://"+path);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
	    sendIntent.setType("image/png");
	    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
	    startActivity(sendIntent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.frase_menu, menu);
		return true;
	}

	public void recommendApp(View view) {
		String textMsg = "https://play.google.com/store/apps/details?id=com.valdafen.birthday";
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, textMsg);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);         
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result = true;
	    switch( item.getItemId() ) {
		   	case R.id.shareText: 
	            	// A null view is passed; shareFrase, shareImagen and recommendApp never read
	            	// their view parameter.
	            	shareFrase(null);
	        	break;
	        case R.id.shareImage: 
	        		shareImagen(null);
	        	break;        
	        case R.id.recommend: 
	        	recommendApp(null);
	        break;        
	        case R.id.preferences:
	        		Intent intent = new Intent(this, PrefsActivity.class);
					startActivity(intent);
					// startActivity does not wait for PrefsActivity to close, so this reads the
					// value as it was. putFrase and saveDrawable reread it when they next run.
					readPreferences();
	        	break;        
	    default:
	        result = super.onOptionsItemSelected(item);
	    }
	    return result;
	}   


	public void readPreferences() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The empty default means no signature is appended or drawn.
		signature = prefs.getString("sign", "");
	}

}
