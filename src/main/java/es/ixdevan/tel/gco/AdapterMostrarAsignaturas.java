/*
 * Binds each cursor row to a button labelled with its "name" column, so each button stands for one
 * subject. A tap opens MostrarAlumnos for that subject. A long press opens a menu with modify,
 * delete and cancel, plus create group when the "pref_crear_grupos" preference is set. Confirming
 * a delete removes the subject through DbEvalcoa and deletes three CSV files named after it. It
 * then starts MainActivity, finishes the host activity and shows a toast. The handlers share the
 * fields intent, db and identificadorAsignatura.
 */
package es.ixdevan.tel.gco;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

@SuppressWarnings("deprecation")
public class AdapterMostrarAsignaturas extends CursorAdapter {
	String asignatura;
	Context contexto;
	public Intent intent;
	DbEvalcoa db;
	int identificadorAsignatura;
	/**
	 * Set from parametro; 1 makes the next bindView launch MostrarAlumnos for asignatura, after
	 * which it is 0 for the rest of the adapter's life.
	 */
	int actualizar;
	/**
	 * Keeps the constructor's cursor; bindView works from its own cursor parameter instead.
	 */
	final Cursor cursor;
	SharedPreferences preferences;
	/**
	 * Re-read on every long press, so a preference change applies to the next menu without
	 * rebuilding the adapter.
	 */
	Boolean pref_crear_grupos;
	Activity activity;

	@SuppressWarnings("deprecation")
	public AdapterMostrarAsignaturas(Context context, Cursor cursor,
			Activity activity, int parametro, String asignatura) {
		// The two-argument CursorAdapter constructor is the deprecated form the annotations cover.
		super(context, cursor);
		contexto = context;
		this.cursor = cursor;
		this.activity = activity;
		actualizar = parametro;
		this.asignatura = asignatura;

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Only inflates; text and listeners are set in bindView, which runs for both new and
		// recycled rows.
		return LayoutInflater.from(context).inflate(
				R.layout.adapter_mostrar_asignatura, parent, false);
	}

	@Override
	public void bindView(View view, final Context context, Cursor cursor) {
		final Button botonAsignatura;
		botonAsignatura = (Button) view.findViewById(R.id.botonMostrarAsignatura);
		// getColumnIndexOrThrow throws IllegalArgumentException if the cursor has no "name"
		// column.
		String boton = cursor.getString(cursor.getColumnIndexOrThrow("name"));

		botonAsignatura.setText(boton);

		// With parametro 1 this starts MostrarAlumnos for the constructor's subject once, on the
		// first bindView call, with no click.
		if (actualizar == 1) {
			intent = new Intent(this.contexto,
					MostrarAlumnos.class);
			intent.putExtra("asignatura", asignatura);
			contexto.startActivity(intent);
			actualizar = 0;

		}
		// Listeners are replaced on each bind. Handlers read the button text when they run, so
		// they act on the subject the row shows at that moment.
		botonAsignatura.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				intent = new Intent(view.getContext(),
						MostrarAlumnos.class);
				intent.putExtra("asignatura", botonAsignatura.getText());
				view.getContext().startActivity(intent);
			}
		});

		botonAsignatura.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {

				// Menu and dialog strings are loaded from resources on each long press.
				Resources res = contexto.getResources();
				String modificar = res.getString(R.string.modificar);
				String borrar = res.getString(R.string.borrar);
				String crearGrupo = res.getString(R.string.titulocrearGrupo);
				final String cancelar = res.getString(R.string.cancelar);
				final String seleccione = res.getString(R.string.selecciona);
				final String eliminar = res.getString(R.string.eliminar);
				final String avisoEliminar = res.getString(R.string.avisoEliminar);
				final String confirmar = res.getString(R.string.confirmar);
				final String eliminarCorrecto = res.getString(R.string.eliminarCorrecto);

				preferences = PreferenceManager.getDefaultSharedPreferences(contexto);
				pref_crear_grupos = preferences.getBoolean("pref_crear_grupos",false);
				// The preference decides the menu size. Here items are 0 modify, 1 delete, 2
				// create group and 3 cancel. Cancel has no branch, so picking it just closes the
				// menu.
				if (pref_crear_grupos == true) {

					final CharSequence[] menu = { modificar, borrar,
							crearGrupo, cancelar };

					AlertDialog.Builder builder = new AlertDialog.Builder(contexto);

					builder.setTitle(seleccione).setItems(menu,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int item) {
									if (item == 0) {
										// Modify passes the subject name as a String extra
										// "asignatura" to ModificarAsignatura.
										Intent intent = new Intent(activity,
												ModificarAsignatura.class);
										intent.putExtra("asignatura",
												botonAsignatura.getText()
												.toString());
										activity.startActivity(intent);
									} else if (item == 1) {
										AlertDialog.Builder dialogo1 = new AlertDialog.Builder(
												context);
										dialogo1.setTitle(eliminar);
										dialogo1.setMessage(avisoEliminar + " "
												+ botonAsignatura.getText().toString()
												+ " ?");
										// Not cancelable, so only the confirm or cancel button
										// closes this dialog.
										dialogo1.setCancelable(false);
										dialogo1.setPositiveButton(confirmar,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialogo1,
															int id) {
														// A new DbEvalcoa is opened per confirmation and
														// closed after the delete.
														db = new DbEvalcoa(
																context);
														Cursor c = db.consultarIdSubject(botonAsignatura
																.getText()
																.toString());

														// Keeps the first column of the last matching row.
														// If nothing matches, identificadorAsignatura keeps
														// its earlier value, which is 0 on a fresh adapter.
														if (c.moveToFirst()) {
															do {
																identificadorAsignatura = c
																		.getInt(0);
															} while (c
																	.moveToNext());
														}
														c.close();
														// The subject is deleted by both its name and the id
														// just looked up.
														db.deleteSubject(
																botonAsignatura
																.getText()
																.toString(),
																identificadorAsignatura);
														db.close();

														// The three files live under Evalcoa/Registros,
														// Evalcoa/Comentarios and Evalcoa/Puntuaciones in
														// external storage, named after the subject.
														// File.delete returns false without throwing when a
														// file is absent, and the result is not checked.
														File ficheroRegistros = new File(
																Environment.getExternalStorageDirectory()
																+ "/Evalcoa/Registros/"
																+ botonAsignatura
																.getText()
																.toString()
																+ "-registros.csv");
														ficheroRegistros.delete();

														File ficheroComentarios = new File(
																Environment.getExternalStorageDirectory()
																+ "/Evalcoa/Comentarios/"
																+ botonAsignatura
																.getText()
																.toString()
																+ "-comentarios.csv");
														ficheroComentarios.delete();

														File ficheroPuntuaciones = new File(
																Environment.getExternalStorageDirectory()
																+ "/Evalcoa/Puntuaciones/"
																+ botonAsignatura
																.getText()
																.toString()
																+ "-puntuacion.csv");
														ficheroPuntuaciones.delete();

														// MainActivity starts with FLAG_ACTIVITY_NO_HISTORY,
														// so it leaves no back-stack entry once the user
														// moves on. The host activity is finished right
														// after.
														Intent intent = new Intent(
																contexto,
																MainActivity.class);
														intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
														activity.startActivity(intent);
														activity.finish();

														// The custom toast_correcto layout carries the
														// eliminarCorrecto message and is shown centred for
														// a short duration.
														Toast toast = new Toast(
																context);
														LayoutInflater inflater = activity
																.getLayoutInflater();
														View layout = inflater
																.inflate(
																R.layout.toast_correcto,
																(ViewGroup) activity
																.findViewById(R.id.lytLayout));

														TextView txtMsg = (TextView) layout
																.findViewById(R.id.txtMensaje);
														txtMsg
														.setText(eliminarCorrecto);
														toast
														.setGravity(
																Gravity.CENTER,
																0,
																0);
														toast
														.setDuration(Toast.LENGTH_SHORT);
														toast.setView(layout);
														toast.show();

													}
												});

										// The empty handler means cancel only dismisses the dialog
										// and deletes nothing.
										dialogo1.setNegativeButton(cancelar,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialogo1,
															int id) {

													}
												});

										dialogo1.show();
									} else if (item == 2) {
										// Create group opens a dialog styled with R.style.dialog,
										// titled with the subject, asking for a group prefix.
										final Dialog dialog2 = new Dialog(
												activity, R.style.dialog);
										String crearGrupo = contexto
												.getResources()
												.getString(
														R.string.titulocrearGrupo);
										dialog2
										.setTitle(crearGrupo
												+ " "
												+ botonAsignatura
												.getText().toString());

										dialog2.setContentView(R.layout.prefijo_grupo);

										final EditText prefGrupo = (EditText) dialog2.findViewById(R.id.prefijoGrupo);

										final Button continuar = (Button) dialog2.findViewById(R.id.Continuar);
										continuar.setOnClickListener(new Button.OnClickListener() {
											public void onClick(View view) {
												// An empty prefix sets an error on the field and
												// starts nothing. Otherwise MostrarCrearGrupos
												// receives the subject as "asignatura" and the typed
												// text as "prefijo".
												if (prefGrupo.getText().toString().length() == 0) {
													prefGrupo.setError("Debe introducir un prefijjo de grupo");
												} else {

													Intent intent = new Intent(context, MostrarCrearGrupos.class);
													intent.putExtra("asignatura", botonAsignatura.getText().toString());
													intent.putExtra("prefijo", prefGrupo.getText().toString());
													activity.startActivity(intent);
												}
											}
										});
										dialog2.show();

									}

								}

							});
					builder.create();
					builder.show();

				} else {

					// Without the preference the menu has three items: 0 modify, 1 delete, 2
					// cancel. Index 2 is cancel here, so this branch never creates groups.
					final CharSequence[] menu = { modificar, borrar,
							cancelar };

					AlertDialog.Builder builder = new AlertDialog.Builder(
							contexto);

					builder.setTitle(seleccione).setItems(menu,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int item) {
									// Modify and delete behave as in the four-item branch: same
									// extras, same confirmation, same database and file removal.
									if (item == 0) {
										Intent intent = new Intent(activity,
												ModificarAsignatura.class);
										intent.putExtra("asignatura",
												botonAsignatura.getText()
												.toString());
										activity.startActivity(intent);
									} else if (item == 1) {
										AlertDialog.Builder dialogo1 = new AlertDialog.Builder(
												context);
										dialogo1.setTitle(eliminar);
										dialogo1.setMessage(avisoEliminar + " "
												+ botonAsignatura.getText().toString()
												+ " ?");
										dialogo1.setCancelable(false);
										dialogo1.setPositiveButton(confirmar,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialogo1,
															int id) {
														db = new DbEvalcoa(
																context);
														Cursor c = db.consultarIdSubject(botonAsignatura
																.getText()
																.toString());

														// Same lookup as above: the last matching row sets
														// the id, and no match leaves the previous value.
														if (c.moveToFirst()) {
															do {
																identificadorAsignatura = c
																		.getInt(0);
															} while (c
																	.moveToNext());
														}
														c.close();
														db.deleteSubject(
																botonAsignatura
																.getText()
																.toString(),
																identificadorAsignatura);
														db.close();

														File ficheroRegistros = new File(
																Environment.getExternalStorageDirectory()
																+ "/Evalcoa/Registros/"
																+ botonAsignatura
																.getText()
																.toString()
																+ "-registros.csv");
														ficheroRegistros.delete();

														File ficheroComentarios = new File(
																Environment.getExternalStorageDirectory()
																+ "/Evalcoa/Comentarios/"
																+ botonAsignatura
																.getText()
																.toString()
																+ "-comentarios.csv");
														ficheroComentarios.delete();

														File ficheroPuntuaciones = new File(
																Environment.getExternalStorageDirectory()
																+ "/Evalcoa/Puntuaciones/"
																+ botonAsignatura
																.getText()
																.toString()
																+ "-puntuacion.csv");
														ficheroPuntuaciones.delete();

														// Same restart as above: MainActivity without
														// history, then the host activity finishes before
														// the toast shows.
														Intent intent = new Intent(
																contexto,
																MainActivity.class);
														intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
														activity.startActivity(intent);
														activity.finish();

														Toast toast = new Toast(
																context);
														LayoutInflater inflater = activity
																.getLayoutInflater();
														View layout = inflater
																.inflate(
																R.layout.toast_correcto,
																(ViewGroup) activity
																.findViewById(R.id.lytLayout));

														TextView txtMsg = (TextView) layout
																.findViewById(R.id.txtMensaje);
														txtMsg
														.setText(eliminarCorrecto);
														toast
														.setGravity(
																Gravity.CENTER,
																0,
																0);
														toast
														.setDuration(Toast.LENGTH_SHORT);
														toast.setView(layout);
														toast.show();

													}
												});

										dialogo1.setNegativeButton(cancelar,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialogo1,
															int id) {

													}
												});

										dialogo1.show();
									}

								}

							});
					builder.create();
					builder.show();
				}
				// Returning true consumes the long press, so the tap listener does not also fire
				// and open MostrarAlumnos.
				return true;
			}
		});
	}
}
