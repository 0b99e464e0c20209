/*
 * Holds the configuration and runtime state of one reception channel: a name, a config number, and
 * a key-sorted parameter map whose "active" key is mirrored into a boolean. Call setSortie before
 * setProtocole. setProtocole gives that handler to the protocol, starts a Pair on it, and turns
 * vidange on only when the "periodiques" parameter is false. Trace output goes through a
 * PrintWriter (ISO-8859-1) set by setLogOutputStream, and an optional listener is told of each
 * logPrint. initEtat builds the alert states from the id current at call time. nouvelleAlarme and
 * finInterphonie are one-shot flags that clear when read.
 */
package com.telvalia.lib.metier.objets;

import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.metier.bdd.enregistreurs.Enreg;
import com.telvalia.lib.net.Pair;
import com.telvalia.lib.net.ProtocoleAlarm.HandlerAlarme;
import com.telvalia.lib.net.ProtocoleAlarm.ProtoAlarm;
import com.telvalia.lib.net.transport.IOFactory;
import com.telvalia.lib.surveil.SurvModule;
import com.telvalia.lib.util.LNullOutputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** Classe Voie
 * 
 * Elément de metier, clé et valeurs d'une Voie de réception
 * ( gère l'ensemble des paramètres de reception)
 * 
 * Est une classe de connaissance de la classe ProtoAlarm (nécessaire au setClient)
 * 
 */
public class Voie extends ObjetBaseId
{
    public static final String VOIE_TELVALIA_D = "LOGETELD";

    public static final String VOIE_T2I = "T2I";
    public static final String VOIE_BOSCH = "BOSCH";
    public static final String VOIE_SURGARD = "SURGARD";
    public static final String VOIE_SG_ADVANCED = "SURGARDADV";
    public static final String VOIE_F1COM = "F1COM";
    public static final String VOIE_SECURIX_AMS = "SECURIXAMS";
    public static final String VOIE_SEPTAM = "SEPTAM";

    public static final String VOIE_TELCOM = "TELCOM";
    public static final String VOIE_STRATEL = "STRATEL";

    public static final String VOIE_RSI = "RSI";
    public static final String VOIE_VISUAL = "VISUAL";

    // spécificités
    public static final String SPEC_ALERT_GASOIL = "ALERTGASOIL";

    private int numConfig;
    private String nom = "";
    /**
     * Kept sorted by key, so getKeySet, getEntrySet and getParams iterate in key order.
     */
    private final Map<String,String> parametres = new TreeMap<String,String>();
    /**
     * True until a parameter whose key equals "active" in any case sets it; razParams restores
     * true.
     */
    private boolean active = true;

    private ProtoAlarm protocole;
    private Pair pair;
    private HandlerAlarme sortie;
    /**
     * logTraces wraps log, or a discarding stream when log is null; it stays null until
     * setLogOutputStream runs, so every logging method needs that call first.
     */
    OutputStream log;
    PrintWriter logTraces;
    /**
     * Set by logStream so that the next non-null logPrint first ends the partial line.
     */
    private boolean newLine;
    private ListenerLog listenerWrite;
    /**
     * Setting and firing listenerWrite share this lock, so the callback runs while the lock is
     * held and cannot overlap a replacement.
     */
    private final Object listenerSync = new Object();

    private Alerte.EtatAlerte trameInvalide;
    private Alerte.EtatAlerte trameInvPersist;
    private Alerte.EtatAlerte trameAcceptable;
    private Alerte.EtatAlerte trameFormatInconnu;
    private Alerte.EtatAlerte differenceHeure;

    private Alerte.EtatTimeout timeoutDialogue;
    private Alerte.EtatTimeout timeoutReception;

    /**
     * Boxed so that null means not yet read; it is filled once from the "periodiques" parameter
     * (default true), and later changes to that parameter are not seen.
     */
    private Boolean periodiques;

    /**
     * Set by setNouvelleAlarme and cleared by isNouvelleAlarme, so each setting is reported once.
     */
    private boolean nouvelleAlarme;

    private boolean finInterphonie;

    private SurvModule survModule;
    private IOFactory factory;

    /**
     * Listener of log in
     */
    public interface ListenerLog
    {
        void traceWritten( String line);
    }

    /**
     * Replaces any earlier alert objects; until the first call every alert getter returns null.
     */
    public void initEtat()
    {
        int numVoie = getId();
        // Three EtatAlerte and both EtatTimeout receive this number; an id of 0 or below is passed
        // as -1.
        if ( numVoie<=0) // en principe, l'id est positif
            numVoie = -1;

        trameInvalide = new Alerte.EtatAlerte( Alerte.Type.TRAME_INVALIDE, numVoie, true);
        trameInvPersist = new Alerte.EtatAlerte( Alerte.Type.TRAME_INV_PERSIST, false);
        trameAcceptable = new Alerte.EtatAlerte( Alerte.Type.TRAME_ACCEPTABLE, false);
        trameFormatInconnu = new Alerte.EtatAlerte( Alerte.Type.TRAME_INCONNUE, false);

        differenceHeure = new Alerte.EtatAlerte( Alerte.Type.HEURE_DIFF, numVoie, true);
        timeoutDialogue = new Alerte.EtatTimeout( Alerte.Type.ABS_DIALOGUE, numVoie, true);
        timeoutReception = new Alerte.EtatTimeout( Alerte.Type.ABS_RECEP, numVoie, true);
    }

    public void setConfig( int cfg)
    {
        numConfig = cfg;
    }
    public int getConfig()
    {
        return numConfig;
    }

    public String getNom()
    {
        return nom;
    }
    public void setNom( String n)
    {
        nom = n;
    }
    public boolean isActive()
    {
        return active;
    }

    /**
     * Rebuilds the writer on each call. Passing null still yields a usable writer whose output is
     * dropped, so logPrint keeps notifying the listener.
     */
    public void setLogOutputStream( OutputStream out)
    {
        log = out;
        OutputStreamWriter strw =null;
        // Characters outside ISO-8859-1 are replaced by the encoder instead of failing.
        strw = new OutputStreamWriter( (log==null) ? new LNullOutputStream() : log, StandardCharsets.ISO_8859_1);
        logTraces = new PrintWriter( strw);
    }
    public OutputStream getLog()
    {
        return log;
    }
    /**
     * Log a stream string. needs a logPrint(null) to set a new Line
     */
    public void logStream( String str)
    {
        // No newline and no flush: the text may stay buffered until a later logPrint flushes it,
        // and the listener is not notified.
        logTraces.print( str);
        newLine = true;
    }
    /**
     * Log a string buffer as a new line
     */
    public void logPrint( String str)
    {
        // A null argument only ends the current line; the listener still receives null.
        if( str==null)
            logTraces.println();
        else
        {
            // Example: logStream("a"), logStream("b"), logPrint("c") writes "ab", a line break,
            // then "c" and a line break.
            if( newLine)
                logTraces.println();
            logTraces.println( str);
        }
        newLine = false;
        logTraces.flush();

        // The listener is called after the flush, with the same string.
        fireWritten( str);
    }
    public void setListenerWrite( ListenerLog l)
    {
        synchronized( listenerSync)
        {
            listenerWrite = l;
        }
    }
    /**
     * Runs on the thread that called logPrint.
     */
    private void fireWritten( String str)
    {
        synchronized( listenerSync)
        {
            if( listenerWrite!=null)
                listenerWrite.traceWritten( str);
        }
    }
    public String getParametre( String cle)
    {
        return parametres.get( cle);
    }
    /**
     * The value is stored under the key exactly as given, even when it also updates active.
     */
    public void putParametre( String cle, String par)
    {
        parametres.put( cle, par);
        // Example: putParametre("ACTIVE", v) sets active from Enreg.readBool(v).
        if( cle.compareToIgnoreCase( "active")==0)
        {
            active = Enreg.readBool( par);
        }
    }
    /**
     * These are live views of the map: changes made through them alter this Voie but skip the
     * active mirroring.
     */
    public Set<String> getKeySet()
    {
        return parametres.keySet();
    }
    public Set<Map.Entry<String,String>> getEntrySet()
    {
        return parametres.entrySet();
    }
    
    @Override
    public boolean isValid() {
        return true;
    }
    /**
     * Config number, id and the active flag play no part here; only an empty name and an empty map
     * count.
     */
    @Override
    public boolean isEmpty() {
        return nom.isEmpty()
                && parametres.isEmpty();
    }
    /**
     * Only the name and the parameters are compared; id, config number and runtime state are
     * ignored.
     */
    @Override
    public boolean equals( Object o)
    {
        if ( o==this)
            return true;
        if ( !(o instanceof Voie))
            return false;
        Voie v = (Voie) o;
        return nom.equals( v.nom)
                && parametres.equals( v.parametres);
    }

    /**
     * Définition du handler, au dessus du protocole,
     * qui va recupérer les alarmes
     * à faire avant setProtocole
     */
    public void setSortie( HandlerAlarme h)
    {
        // Read only inside setProtocole, so a handler set afterwards never reaches the current
        // protocol.
        sortie = h;
    }
    /**
     * Définition du protocole et démarrage de l'analyse
     */
    public void setProtocole( ProtoAlarm proto)
    {
        protocole = proto;
        // The protocol is given whatever setSortie stored, possibly null.
        protocole.setAlarmeHandler( sortie);
        pair = new Pair();
        pair.setProtocole( proto);
        proto.setClient( false);
        // The label uses nom as it is now, so call setNom first to get a meaningful label.
        pair.start("Voie "+nom);
        // Must run before the next line, which unboxes periodiques. Example: with no "periodiques"
        // parameter it is true, so setVidange(false).
        initBlocagePeriodiques();
        protocole.setVidange( !periodiques);
    }
    public ProtoAlarm getProtocole()
    {
        return protocole;
    }

    /**
     * Example: id 7 gives "FRONTAL07", id 123 gives "FRONTAL123", and 0 or a negative id gives
     * "FRONTAL??".
     */
    public String getTransAlertes()
    {
        return "FRONTAL"
                + ( (getId()<=0) ? "??" : String.format( "%02d", getId()) );
    }

    public Alerte.EtatTimeout getAlerteDialogue()
    {
        return timeoutDialogue;
    }
    public Alerte.EtatTimeout getAlerteReception()
    {
        return timeoutReception;
    }
    public Alerte.EtatAlerte getAlerteTrameInvalide()
    {
        return trameInvalide;        
    }
    public Alerte.EtatAlerte getAlerteTrameInvPersist()
    {
        return trameInvPersist;        
    }
    public Alerte.EtatAlerte getAlerteAcceptable()
    {
        return trameAcceptable;        
    }
    public Alerte.EtatAlerte getAlerteFormatInconnu()
    {
        return trameFormatInconnu;        
    }
    public Alerte.EtatAlerte getAlerteDifferenceHeure()
    {
        return differenceHeure;   
    }
    /**
     * Returns the same object as getAlerteTrameInvalide.
     */
    public Alerte.EtatAlerte getAlerteFormat()
    {
        return  trameInvalide;
    }

    /**
     * False when periodic messages are off. True when there is no protocol yet or it is not
     * draining. Otherwise true only while the dialogue or reception timeout alert is raised, which
     * needs initEtat to have run.
     */
    public boolean isBlocagePeriodiques()
    {
        initBlocagePeriodiques();
        if( !periodiques)
            return false;
        if ( protocole==null)
            return true;
        if( !protocole.isVidange())
            return true;
        return timeoutDialogue.isAlerte() || timeoutReception.isAlerte();
    }

    public boolean isPeriodiques()
    {
        initBlocagePeriodiques();
        return periodiques;
    }

    @Override
    public String toString()
    {
        return String.format( "%s (%d)", nom, getId());
    }

    private void initBlocagePeriodiques()
    {
        if( periodiques!=null)
            return;

        periodiques = Enreg.readBool( getParametre( "periodiques"), true);
    }

    /**
     * Needs setProtocole first, since protocole is used without a null check.
     */
    public long getWaitTime()
    {
        return protocole.getWaitTime();
    }

    public void setSurvModule( SurvModule module)
    {
        survModule = module;
    }
    public SurvModule getSurvModule()
    {
        return survModule;
    }

    public void setFactory( IOFactory fact)
    {
        factory = fact;
    }
    public IOFactory getFactory()
    {
        return factory;
    }
    /**
     * Applies to the surveillance module, then the protocol, skipping whichever is unset.
     */
    public void setConnect( boolean onOff)
    {
        if( survModule!=null)
            survModule.setEnabled( onOff);

	if( protocole!=null)
            protocole.setConnect( onOff);

        // Only a disconnect closes the factory. An IOException is logged and not rethrown, so the
        // caller never sees a close failure.
        if( !onOff && factory!=null)
        {
            try{
                factory.close();
            } catch( IOException e)
            { Ressources.log(e); }
        }
    }

    public void setNouvelleAlarme()
    {
        nouvelleAlarme = true;
    }
    /**
     * Read-and-clear: true once after setNouvelleAlarme, then false until it is set again.
     */
    public boolean isNouvelleAlarme()
    {
        boolean ala = nouvelleAlarme;
        nouvelleAlarme = false;
        return ala;
    }
    public void setFinInterphonie()
    {
        finInterphonie = true;
        logPrint( ">>> Récep. commande fin d'interphonie");
    }
    /**
     * Read-and-clear like isNouvelleAlarme; the trace line is written only when the flag was set,
     * so a log stream must exist.
     */
    public boolean isFinInterphonie()
    {
        boolean fin = finInterphonie;
        finInterphonie = false;
        if( fin)
            logPrint( ">>> Test si phonie : RAZ");
        return fin;
    }

    /**
     * A fresh copy: changes to it do not affect this Voie or its active flag.
     */
    public Map<String,String> getParams()
    {
        return new TreeMap<String,String>( parametres);
    }
    /**
     * The cached periodiques value is kept, so a cleared map does not change isPeriodiques.
     */
    public void razParams()
    {
        parametres.clear();
        active = true;
    }

}
