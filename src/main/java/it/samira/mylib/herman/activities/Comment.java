package it.samira.mylib.herman.activities;

/**
 * Commento dell'utente: titolo e testo, inviati al server da InteractorComm.
 */
public class Comment {

    private String titolo;
    private String commento;

    public String getTitolo() {
        return titolo;
    }

    public void setTitolo(String titolo) {
        this.titolo = titolo;
    }

    public String getCommento() {
        return commento;
    }

    public void setCommento(String commento) {
        this.commento = commento;
    }
}
