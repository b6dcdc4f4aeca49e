package es.ixdevan.tel.gco;

/**
 * Alumno tal y como se guarda en la tabla students. La foto es la ruta del fichero de imagen, o
 * una cadena vacía mientras el alumno no tiene foto.
 */
public class Student {

    private String nombre;
    private String apellido;
    private String dni;
    private String email;
    private String photo;

    public Student(String nombre, String apellido, String dni, String email, String photo) {
        this.nombre = nombre;
        this.apellido = apellido;
        this.dni = dni;
        this.email = email;
        this.photo = photo;
    }

    public String getNombre() {
        return nombre;
    }

    public String getApellido() {
        return apellido;
    }

    public String getDni() {
        return dni;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoto() {
        return photo;
    }
}
