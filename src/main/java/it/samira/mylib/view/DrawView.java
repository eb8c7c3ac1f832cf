package it.samira.mylib.view;

import android.content.Context;
import android.view.View;

/**
 * Vista di disegno: AImageEdit ne dichiara solo il campo, nessuno la crea.
 */
public class DrawView extends View {

	public DrawView(Context context) {
		super(context);
	}
}
