/*
 * Shows a grid of people, one row per position, each with a first name, surnames, a photo and a
 * checkbox. All the lists passed in are indexed by grid position. Selection is recorded in two
 * places. A click flips the caller's seleccionCheckBox entry in place. A check-state change writes
 * the position and value into mCheckStates, which isChecked, setChecked and toggle read and write.
 */
package es.ixdevan.tel.gco;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class AdapterCrearGrupos extends BaseAdapter {

	/**
	 * Row data lists are indexed by grid position; getCount uses listaNombres, so the other lists
	 * and arrays must have at least as many entries.
	 */
	ArrayList<String> listaNombres;
	ArrayList<String> listaApellidos;
	ArrayList<String> listaFotos;
	Activity activity;
	int identificadorAsignatura;
	/**
	 * Value 0 at a position loads the photo from the file path in listaFotos; any other value
	 * shows R.drawable.imagen.
	 */
	int[] imagenPorDefecto;
	/**
	 * The caller's list, changed in place by clicks, so the caller reads the selection through its
	 * own reference.
	 */
	ArrayList<Boolean> seleccionCheckBox;
	Context contexto;
	LayoutInflater inflater;
	/**
	 * Positions never written here fall back to the default passed to get.
	 */
	private SparseBooleanArray mCheckStates = new SparseBooleanArray(10);

	public AdapterCrearGrupos(Activity activity, ArrayList<String> nombre,
			ArrayList<String> apellido, ArrayList<String> fotos,
			int identificadorAsignatura, int[] imagenPorDefecto,
			ArrayList<Boolean> seleccionCheckBox, Context contexto) {
		listaNombres = nombre;
		listaApellidos = apellido;
		listaFotos = fotos;
		this.activity = activity;
		this.identificadorAsignatura = identificadorAsignatura;
		this.imagenPorDefecto = imagenPorDefecto;
		this.seleccionCheckBox = seleccionCheckBox;
		this.contexto = contexto;
		inflater = (LayoutInflater) contexto
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {

		return listaNombres.size();
	}

	@Override
	public String getItem(int position) {

		return listaNombres.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder view;
		// A new row is inflated and its child views cached in a ViewHolder stored as the row's
		// tag; a recycled row reuses that holder.
		if (convertView == null) {
			view = new ViewHolder();
			convertView = inflater.inflate(R.layout.gridview_crear_grupos,
					parent, false);

			view.txtNombre = (TextView) convertView.findViewById(R.id.nombre);
			view.txtApellidos = (TextView) convertView
					.findViewById(R.id.apellidos);
			view.imgViewFoto = (ImageView) convertView
					.findViewById(R.id.imageView1);
			view.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			view.checkBox.setTag(true);
			convertView.setTag(view);

		} else {
			view = (ViewHolder) convertView.getTag();
		}

		// The listener is replaced on every bind so it captures this position. Remove then add at
		// the same index keeps the list size: position 3 holding true becomes false at index 3.
		view.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (seleccionCheckBox.get(position).equals(true)) {
					seleccionCheckBox.remove(position);
					seleccionCheckBox.add(position, false);
				} else {
					seleccionCheckBox.remove(position);
					seleccionCheckBox.add(position, true);
				}
			}
		});
		// The position tag lets the change listener key mCheckStates by row.
		view.checkBox.setTag(position);

		// seleccionCheckBox only picks the default; a stored mCheckStates value wins. With true
		// here but false stored at 5, row 5 shows unchecked.
		if (seleccionCheckBox.get(position).equals(true)) {
			view.checkBox.setChecked(mCheckStates.get(position, true));
		} else {
			view.checkBox.setChecked(mCheckStates.get(position, false));
		}

		view.txtNombre.setText(listaNombres.get(position));
		view.txtApellidos.setText(listaApellidos.get(position));

		view.checkBox
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(
					CompoundButton buttonView,
					boolean isChecked) {
				mCheckStates.put(
						(Integer) buttonView.getTag(),
						isChecked);

			}
		});

		if (imagenPorDefecto[position] == 0) {
			view.imgViewFoto.setImageURI(Uri.fromFile(new File(listaFotos
					.get(position))));

		} else {
			view.imgViewFoto.setImageResource(R.drawable.imagen);
		}

		return convertView;
	}

	public static class ViewHolder {
		public TextView txtNombre;
		public TextView txtApellidos;
		public ImageView imgViewFoto;
		public CheckBox checkBox;
	}

	public boolean isChecked(int position) {
		return mCheckStates.get(position, false);
	}

	public void setChecked(int position, boolean isChecked) {
		mCheckStates.put(position, isChecked);

	}

	/**
	 * Only mCheckStates changes; seleccionCheckBox and the shown checkbox stay as they were.
	 */
	public void toggle(int position) {
		setChecked(position, !isChecked(position));

	}

}
