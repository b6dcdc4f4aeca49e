package es.ixdevan.tel.gco;

/**
 * Asignatura tal y como se guarda en la tabla subjects: nombre, acrónimo y código (opcional).
 */
public class Subject {

    private String name_subject;
    private String acronym_subject;
    private String code_subject;

    public Subject(String name_subject, String acronym_subject, String code_subject) {
        this.name_subject = name_subject;
        this.acronym_subject = acronym_subject;
        this.code_subject = code_subject;
    }

    public String getName_subject() {
        return name_subject;
    }

    public String getAcronym_subject() {
        return acronym_subject;
    }

    public String getCode_subject() {
        return code_subject;
    }
}
