/*
 * SQLite helper for a local database file with three tables: subjects, students, and
 * student_subject, which links a student to a subject and keeps a positive and a negative counter
 * per pair. onCreate runs only when the file is first created; it builds the tables and seeds one
 * demo subject with fifteen students, all enrolled with zero counts. Each other method opens the
 * readable or writable database and either writes through ContentValues or returns a raw Cursor
 * that the caller must move and close. The column constants are shared by the writers, while
 * several queries spell table and column names inline.
 */
package es.ixdevan.tel.gco;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

    class DbEvalcoa extends SQLiteOpenHelper{

    public static final String DB_NAME="Evalcoa.sqlite";
    /**
     * Raising this number makes the framework call onUpgrade on an existing file instead of
     * onCreate.
     */
    public static final int DB_SCHEME_VERSION=1;
    public static final String TABLE_SUBJECTS="subjects";
    public static final String TABLE_STUDENTS="students";
    public static final String TABLE_STUDENT_SUBJECT="student_subject";
    public static final String NAME_SUBJECT="name";
    public static final String ACRONYM_SUBJECT="acronym";
    public static final String CODE_SUBJECT="code";
    public static final String YEAR="year";
    /**
     * Same text as NAME_SUBJECT; the two name the name column of different tables.
     */
    public static final String NAME_STUDENT="name";
    public static final String SURNAME_STUDENT="surname";
    public static final String DNI_STUDENT="dni";
    public static final String EMAIL_STUDENT="email";
    public static final String PHOTO_STUDENT="photo";
    public static final String SUBJECT_ID="subject_id";
    public static final String STUDENT_ID="student_id";
    public static final String POSITIVES_RECEIVED="positives_received";
    public static final String NEGATIVES_RECEIVED="negatives_received";
    /**
     * Primary key column name of both subjects and students; student_subject has no such column.
     */
    public static final String ID="_id";

    /**
     * name and acronym are required and code is optional; _id is assigned by SQLite when inserted
     * as NULL.
     */
    private static final String CREATE_TABLE_SUBJECTS = " create table subjects(" +
            "_id integer primary key autoincrement," +
            "name varchar(255) not null, " +
            "acronym varchar(80)  not null, " +
            "code varchar(80) " +
            ");";

    private static final String CREATE_TABLE_STUDENTS = " create table students(" +
            "_id integer primary key autoincrement," +
            "name varchar(255) not null, " +
            "surname varchar(255) not null, " +
            "dni varchar(80), " +
            "email varchar(255), " +
            "photo varchar(255) " +
            ");";

    /**
     * The composite key allows each student at most one row per subject; the counters have no
     * default, so inserts that omit them leave NULL.
     */
    private static final String CREATE_TABLE_STUDENT_SUBJECT ="Create table student_subject(" +
            "subject_id integer not null, " +
            "student_id integer not null, " +
            "positives_received integer, " +
            "negatives_received integer, " +
            "PRIMARY KEY(subject_id,student_id)" +
            ");";

    public DbEvalcoa(Context context){
        super(context,DB_NAME,null,DB_SCHEME_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SUBJECTS);
        db.execSQL(CREATE_TABLE_STUDENTS);
        db.execSQL(CREATE_TABLE_STUDENT_SUBJECT);

        // DB de prueba
        db.execSQL("INSERT INTO "+TABLE_SUBJECTS+" VALUES (NULL,'Historia del arte (demo)','HIS',0001)");
        // Fifteen students receive ids 1 to 15 in the listed order, with empty-string email and
        // photo. The schema has no unique constraint on dni, and two seeded rows share one.
        db.execSQL("INSERT INTO "+TABLE_STUDENTS+" VALUES(null,'Ernesto','Alonso Perez', '12345678A','',''),(null,'Ana Belen','Andrés Gómez', '23456789B','',''),(null,'Jesús','Blanco Vivar', '34567890A','',''),(null,'Sonia','Fernández Rojo', '45678901B','',''),(null,'Julián','Fernández Sil', '12323454P','',''),(null,'Pedro','Gómez López', '12345333G','',''),(null,'Manuel','Herrero Herrero', '12424231Q','',''),(null,'Raquel','Manrique López', '12345333G','',''),(null,'Enrique','Moro Vicente', '12364694Z','',''),(null,'Antonio','Nistal Navoa', '71423192Z','',''),(null,'Soledad','Olano Gil', '71548721T','',''),(null,'María','Romero Mínguez', '20954214R','',''),(null,'Tomás','Rubio Blanco', '71198451C','',''),(null,'David','Sanz De La Rosa', '12410096X','',''),(null,'Oscar','Vaquero Jiménez', '71870329P','','')");
        // Enrols ids 1 to 15 in subject 1 with both counters at 0; this relies on the ids assigned
        // by the two inserts above on the fresh tables.
        db.execSQL("INSERT INTO "+TABLE_STUDENT_SUBJECT+" VALUES (1,1,0,0), (1,2,0,0), (1,3,0,0), (1,4,0,0), (1,5,0,0), (1,6,0,0), (1,7,0,0), (1,8,0,0), (1,9,0,0), (1,10,0,0), (1,11,0,0), (1,12,0,0), (1,13,0,0), (1,14,0,0), (1,15,0,0) ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The new row id returned by insert is not passed back, so callers look it up afterwards by
     * name with consultarIdSubject.
     */
    public void createSubject(Subject subject){
        SQLiteDatabase db=getWritableDatabase();

        ContentValues values=new ContentValues();
        values.put(NAME_SUBJECT, subject.getName_subject());
        values.put(ACRONYM_SUBJECT, subject.getAcronym_subject());
        values.put(CODE_SUBJECT, subject.getCode_subject());

        db.insert(TABLE_SUBJECTS,null,values);
    }

    public void createStudent(Student student){
        SQLiteDatabase db=getWritableDatabase();

        ContentValues values=new ContentValues();
        values.put(NAME_STUDENT,student.getNombre());
        values.put(SURNAME_STUDENT,student.getApellido());
        values.put(DNI_STUDENT,student.getDni());
        values.put(EMAIL_STUDENT,student.getEmail());
        values.put(PHOTO_STUDENT,student.getPhoto());


        db.insert(TABLE_STUDENTS,null,values);
    }

    /**
     * Takes the student id first, although the table stores subject_id first; a duplicate pair
     * violates the primary key and is not inserted.
     */
    public void createStudentSubject(int idstud,int idsubj,int positivo,int negativo){
        SQLiteDatabase db=getWritableDatabase();

        ContentValues values=new ContentValues();
        values.put(SUBJECT_ID,idsubj);
        values.put(STUDENT_ID, idstud);
        values.put(POSITIVES_RECEIVED, positivo);
        values.put(NEGATIVES_RECEIVED, negativo);

        db.insert(TABLE_STUDENT_SUBJECT,null,values);
    }

    /**
     * Matches a single row by _id; photo is left as is and is changed only through
     * almacenarRutaFoto.
     */
    public void updateStudent(int idstud,String nombre, String apellidos, String dni,String correo){
        SQLiteDatabase db=getWritableDatabase();
        ContentValues valores=new ContentValues();
        valores.put(NAME_STUDENT, nombre);
        valores.put(SURNAME_STUDENT        , apellidos);
        valores.put(DNI_STUDENT, dni);
        valores.put(EMAIL_STUDENT, correo);
        db.update(TABLE_STUDENTS, valores, "_id=" + idstud, null);
    }

    public void updateSubject(int idsub,String nombre,String acronimo,String codigo){
        SQLiteDatabase db=getWritableDatabase();
        ContentValues valores=new ContentValues();
        valores.put(NAME_SUBJECT,nombre);
        valores.put(ACRONYM_SUBJECT,acronimo);
        valores.put(CODE_SUBJECT,codigo);
        db.update(TABLE_SUBJECTS,valores,"_id=" + idsub,null);
    }

    /**
     * Subject names are not unique in the schema, so the cursor may hold several ids.
     */
    public Cursor consultarIdSubject(String subject){
        SQLiteDatabase db=getReadableDatabase();
        String query = "select _id from subjects WHERE name =? ";
        return db.rawQuery(query,new String[] {subject});
    }

    /**
     * String.valueOf on a null String gives the text "null", so a null argument searches for that
     * literal value.
     */
    public Cursor consultarIdStudent(String name, String surname){
        SQLiteDatabase db=getReadableDatabase();
        String query="select _id from students WHERE name=? "+"and surname=?";
        return  db.rawQuery(query, new String[] {String.valueOf(name), String.valueOf(surname)});
    }

    public Cursor consultarStudent(String nombre,String apellidos){
        SQLiteDatabase db=getReadableDatabase();
        String query = "select * from "+TABLE_STUDENTS+" WHERE name =? "+"AND surname=?";
        return db.rawQuery(query,new String[] {String.valueOf(nombre), String.valueOf(apellidos)});
    }
    public Cursor consultarSubject(String subject){
        SQLiteDatabase db=getReadableDatabase();
        String query = "select * from subjects where "+"name=?";
        return db.rawQuery(query, new String[] {String.valueOf(subject)});
    }
    /**
     * Inner join, so only students enrolled in the subject are returned, with the student's own
     * _id.
     */
    public Cursor consultarStudentsSubject(int idsubje){ //Devuelve los alumnos inscritos en la asignatura identificada con el idsubje
        SQLiteDatabase db=getReadableDatabase();
        return db.rawQuery("SELECT _id,name,surname,dni,email,photo FROM student_subject,students WHERE student_subject.student_id=students._id and student_subject.subject_id = " + idsubje, null);
    }
    public Cursor consultarAllSubjects(){ //Devuelve todas las asignaturas creadas en la BD
        SQLiteDatabase db=getReadableDatabase();
        return db.rawQuery("SELECT * FROM subjects", null);
    }

    /**
     * Returns only the two counters, one row per enrolled student, with no student id column.
     */
    public Cursor consultarPositivosNegativos(int idsubje){ //Devuelve los positivos y negativos de los alumnos inscritos en la asignatura identificada con el idsubje.
        SQLiteDatabase db=getReadableDatabase();
        return db.rawQuery("SELECT positives_received,negatives_received FROM student_subject WHERE subject_id=" + idsubje, null);
    }
    /**
     * Stores an absolute count rather than adding to it; to add one, read the current value first,
     * for example with consultarPosNegStudentInscrito.
     */
    public void updatePositivos(int positivos,int idsubje, int idstud){
        SQLiteDatabase db=getWritableDatabase();
        ContentValues valores=new ContentValues();
        valores.put(POSITIVES_RECEIVED, positivos);
        db.update(TABLE_STUDENT_SUBJECT, valores, SUBJECT_ID + "=" + idsubje +" AND " + STUDENT_ID + "=" + idstud, null);
    }
    /**
     * Same as updatePositivos for the negative counter of one student-subject pair.
     */
    public void updateNegativos(int negativos,int idsubje, int idstud){
        SQLiteDatabase db=getWritableDatabase();
        ContentValues valores=new ContentValues();
        valores.put(NEGATIVES_RECEIVED, negativos);
        db.update(TABLE_STUDENT_SUBJECT, valores, SUBJECT_ID + "=" + idsubje +" AND " + STUDENT_ID + "=" + idstud, null);
    }
    /**
     * Returns at most one row because subject_id and student_id form the primary key.
     */
    public Cursor consultarPosNegStudentInscrito (int idsubj, int idstud){
        SQLiteDatabase db=getWritableDatabase();
        return db.rawQuery("SELECT positives_received,negatives_received FROM student_subject WHERE subject_id=" + idsubj+" and student_id=" + idstud, null);
    }
    /**
     * Deletes every subject with that name, then the enrolments of the given id. The quoted id
     * still matches because the column has integer affinity. Student rows are kept.
     */
    public void deleteSubject(String asignatura,int identAsig){
        SQLiteDatabase db=getWritableDatabase();
        db.delete(TABLE_SUBJECTS,NAME_SUBJECT+"=?",new String[] {String.valueOf(asignatura)});
        db.delete(TABLE_STUDENT_SUBJECT,SUBJECT_ID+"='"+identAsig+"'",null);
    }
    /**
     * Removes one enrolment only; the student and the subject rows remain.
     */
    public void eliminarAlumnoAsignatura(int identAsign,int identStud){
        SQLiteDatabase db=getWritableDatabase();
        db.delete(TABLE_STUDENT_SUBJECT,SUBJECT_ID+"='"+identAsign+"' AND "+STUDENT_ID+"='"+identStud+"'",null);
    }

    /**
     * Deletes only the students row; student_subject rows for that id remain unless removed with
     * eliminarAlumnoAsignatura.
     */
    public void eliminarAlumnoBD(int identStud){
        SQLiteDatabase db=getWritableDatabase();
        db.delete(TABLE_STUDENTS,ID+"='"+identStud+"'",null);
    }
    public Cursor consultarNameSubject(int idSub){
        SQLiteDatabase db=getReadableDatabase();
        return db.rawQuery("SELECT "+NAME_SUBJECT+" FROM subjects WHERE _id="+idSub,null );
    }
    /**
     * Enrolled student ids only; pair with consultarDatosStudentIdStu to get each student's
     * details.
     */
    public Cursor consultarIdStudentOfAsignatura(int idSub){
        SQLiteDatabase db=getReadableDatabase();
        String query="SELECT "+STUDENT_ID+" FROM "+TABLE_STUDENT_SUBJECT+" WHERE "+SUBJECT_ID+"="+idSub;
        return db.rawQuery(query, null);
    }

    /**
     * Returns all columns in table order: _id, name, surname, dni, email, photo.
     */
    public Cursor consultarDatosStudentIdStu(int idStud){
        SQLiteDatabase db=getReadableDatabase();
        String query="SELECT * FROM "+TABLE_STUDENTS+" WHERE "+ID+"="+ idStud;
        return db.rawQuery(query,null);
    }

    /**
     * Overwrites the photo column of the student with that _id with the given path.
     */
    public void almacenarRutaFoto(int id,String ruta){
         SQLiteDatabase db=getWritableDatabase();
        ContentValues valores=new ContentValues();
        valores.put(PHOTO_STUDENT, ruta);
        db.update(TABLE_STUDENTS, valores, ID + "=" + id, null);
    }

    /**
     * dni is not unique, so the cursor can hold more than one id, as with the seeded data.
     */
    public Cursor consultarIdStudentDni(String dni){
        SQLiteDatabase db=getReadableDatabase();
        return db.rawQuery("SELECT "+ID+" FROM "+TABLE_STUDENTS+ " where "+DNI_STUDENT+"=?",new String[] {String.valueOf(dni)});
    }
    /**
     * One row per subject the student is enrolled in, or none.
     */
    public Cursor consultarStudentSubjects(int identStud){
        SQLiteDatabase db=getReadableDatabase();
        return db.rawQuery("SELECT "+SUBJECT_ID+" FROM "+TABLE_STUDENT_SUBJECT+" where "+STUDENT_ID+"="+ identStud,null);
    }
    /**
     * Seeded students return an empty string here until almacenarRutaFoto sets a path.
     */
    public Cursor consultarRutaFoto(int identStud){
        SQLiteDatabase db=getReadableDatabase();
        return db.rawQuery("SELECT "+PHOTO_STUDENT+" FROM "+TABLE_STUDENTS+ " where "+ID+"="+identStud,null);
    }
}
