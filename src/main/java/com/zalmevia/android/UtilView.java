/*
 * Null-tolerant helpers that fill or hide views. Text goes into a TextView and page data into a
 * WebView; both skip empty input and can hide the view instead. Plain visibility changes and
 * underlining a TextView's current text round out the set.
 */
package com.zalmevia.android;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

public class UtilView {

	// Este método muestra el texto recibido por parámetro en el TextView
	// recibido por parámetro.
	// Además puede determinar si el TextView se debe ocultar en caso de que
	// recibamos el texto vacío "".
	public static void mostrarTextoTextViewControlOcultar(TextView tv,
			String texto, boolean ocultarSiVacio) {
		if (tv != null) {
			// Si el contenido recibido es vacío no se muestra el texto y,
			// si así se indica, ocultamos el TextView.
			if ("".equals(texto)) {
				if (ocultarSiVacio) {
					tv.setVisibility(View.GONE);
				}
			} else {
				// Si el contenido recibido tiene datos lo mostraremos en el
				// TextView
				tv.setText(texto);
			}
		}
	}

	/**
	 * A null view is ignored, so callers can pass views that a layout may lack.
	 */
	public static void cambiarVisibilidadView(View v, int visibility) {
		if (v != null) {
			v.setVisibility(visibility);
		}
	}

	/**
	 * Works like the TextView variant: empty text keeps whatever the WebView already shows and
	 * only hides it when asked.
	 */
	public static void mostrarTextoWebViewControlOcultar(WebView wv,
			String texto, boolean ocultarSiVacio) {
		if (wv != null) {
			if ("".equals(texto)) {
				if (ocultarSiVacio) {
					wv.setVisibility(View.GONE);
				}
			} else {
				// The base URL, MIME type and history URL are empty strings, so the text is loaded
				// as inline page data in UTF-8.
				wv.loadDataWithBaseURL("", texto, "", "UTF-8", "");
			}
		}
	}

	/**
	 * Underlines whatever text is set at call time, so call it after setText; tv must not be null.
	 */
	public static void subrayarTexto(TextView tv) {
		SpannableString content = new SpannableString(tv.getText());
		// The span runs from 0 to the full length, so every character is underlined.
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		tv.setText(content);
	}

}
