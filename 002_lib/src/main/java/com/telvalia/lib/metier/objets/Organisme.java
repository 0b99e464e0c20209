package com.telvalia.lib.metier.objets;

import com.telvalia.lib.graphic.Icone;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Organisation with its address, instruction, contacts, logo, files and settings for signals and
 * automatic edits.
 */
public class Organisme extends ObjetBaseId
{
   public final static int LOGO_LARGEUR_MAX = 512;
   public final static int LOGO_HAUTEUR_MAX = 512;

   /** Types d'organisme possibles */
   public static enum Type
   {
      CLIENT('C', "Client"),
      INSTALLATEUR('I', "Installateur"),
      INTERVENANT('T', "Intervenant"),
      TECHNIQUE('P', "Technique"),
      TELESURV('V', "Télésurveilleur"),
      EXTERNE('E', "Externe"),
      INTERNE('+', "Interne"),
      SITE('S', "Site");
      
      public final char code;
      private final String libelle;
      Type(char c, String lib)
      {
         code = c;
         libelle = lib;
      }
      
      /**
       * Only the first character of the string is matched against the codes; anything after it is
       * ignored.
       */
      public static Type getFor(String s) {
         //Récupération du premier caractère
         if ((s == null) || (s.length() < 1)) return null;
         
         //Recherche de la caractéristique correspondant à ce code
         for (Type e : values())
            if (e.code == s.charAt(0))
               return e;
         // Returns null for an unknown code, so callers must handle a missing type.
         return null;         
      }
      
      @Override
      public String toString() {
         return libelle;
      }
      
      /**
       * Ordering follows the declaration order of the constants, so reordering them changes how
       * organisations sort.
       */
      public int compare(Type t) { return ordinal() - t.ordinal(); }
      
      public Icone getIcone() {
         switch (this)
         {
         case SITE:               return Icone.HOME;
         case CLIENT:             return Icone.USER;
         case INSTALLATEUR:       return Icone.PREFERENCES;
         case INTERVENANT:        return Icone.ACTION_INTERVENTION;
         case TECHNIQUE:          return Icone.PARAMETRES;
         case TELESURV:           return Icone.ACTION_SURVEILLANCE;
         case EXTERNE:            return Icone.ATTACHMENT;
         case INTERNE:            return Icone.ABOUT;
         // Unreachable for the current constants; a new constant with no case here gets no icon.
         default:                 return null;
         }
      }
   };

   private Adresse adresse;         //Adresse
   private Type type;               //Type d'organisme
   private String nom;              //Nom de l'organisme
   private ConsigneTexte consigne;  //Consigne textuelle associée à l'organisme
   private List<Contact> contacts;  //Liste des contacts de cet organisme
   private ImageBD logo;            //Image servant de logo à l'organisme
   private List<Fichier> fichiers;  //Fichiers rattachés à l'organisme
   private boolean savedFichiers;   //Fichiers déjà enregistrés dans la base
   private boolean signal;          //Réception des signalisations concernant des services de cet organisme
   private Contact signalCtc;       //Contact avec ses modes de transmission propres
   private int signalTxtMail;       //Identifiant du texte par défaut en mail pour la signalisation
   private int signalTxtSms;        //Identifiant du texte par défaut en sms pour la signalisation
   private EditAuto editAuto;       //Edition automatique des intervention propre à cet organisme
   private boolean editAutoExcel;   //Liste des interventions en format Excel
   private Contact editAutoCtc;     //Contact avec ses modes de transmission propres

   
   public Organisme()
   {
      initEmpty();
   }
   public Organisme(int id)
   {
      super(id);
      initEmpty();
   }

   private void initEmpty()
   {
      // New organisations default to EXTERNE, so type is never null unless setType(null) is
      // called.
      type = Type.EXTERNE;
      nom = "";
      adresse = new Adresse();
      consigne = new ConsigneTexte();
      contacts = new ArrayList<>();
      fichiers = new ArrayList<>();
      // Goes through setLogo so the size limits are applied to the empty image as well.
      setLogo(new ImageBD());
      signal = false;
      // Signal and automatic-edit contacts stay null until configured; getters may return null.
      signalCtc = null;
      signalTxtMail = 0;
      signalTxtSms = 0;
      editAuto = null;
      editAutoExcel = false;
      editAutoCtc = null;
   }
   
   
   @Override
   public boolean isValid()
   {
      // Checks run in the same order as getErreur so both report the same first failure.
      if (nom.isEmpty()) return false;
      if (consigne.isValid() == false) return false;
      for (Contact c : contacts)
         if (c.isValid() == false) return false;
      return true;
   }
   @Override
   public String getErreur()
   {
      // The message uses the type label, which throws if type was set to null.
      if (nom.isEmpty()) return "Le nom de " + type.libelle + " ne doit pas être vide";
      if (consigne.isValid() == false) return "Consigne invalide";
      for (Contact c : contacts)
         if (c.isValid() == false) return "Contact de " + type.libelle + " invalide";
      return null;
   }
   
   @Override
   public boolean isEmpty()
   {
      // Contacts and files are not considered, so an organisation with only contacts still counts
      // as empty.
      return nom.isEmpty() && adresse.isEmpty() && consigne.isEmpty();
   }

   
   /**
    * Retourne la consigne textuelle associée à l'organisme
    * @return Consigne textuelle
    */
   public ConsigneTexte getConsigneTexte() { return consigne; }
   /**
    * Définit la consigne textuelle associée à l'organisme
    * @param c Consigne textuelle
    */
   public void setConsigneTexte(ConsigneTexte c) { consigne = (c == null) ? new ConsigneTexte() : c; }
   
   
   /**
    * Retourne l'adresse de l'organisme
    * @return Adresse de l'organisme
    */
   public Adresse getAdresse() { return adresse; }
   /**
    * Définit l'adresse de l'organisme
    * @param a Adresse de l'organisme
    */
   public void setAdresse(Adresse a) { adresse = (a == null) ? new Adresse() : a; }
   
  
   /**
    * Spécifie le type d'organisme
    * @param t Type d'organisme
    */
   public void setType(Type t) { type = t; }   
   /**
    * Renvoie le type d'organisme
    * @return Type d'organisme
    */
   public Type getType() { return type; }
   
   /**
    * Initialise le nom de l'organisme
    * @param n Nom de l'organisme
    */
   public void setNom(String n) { nom = (n == null) ? "" : n; }
   /**
    * Renvoie le nom de l'organisme
    * @return Nom de l'organisme
    */
   public String getNom() { return nom; }
   
   
   
   /**
    * Retourne la liste des contacts de l'organisme
    * @return Liste des contacts de l'organisme
    */
   public List<Contact> getContacts() { return contacts; }
   /**
    * Redéfinit la liste des contacts de cet organisme
    * @param objects Liste des contacts de l'organisme
    */
   public void setContacts(Collection<Contact> objects) { contacts.clear(); contacts.addAll(objects); }
   
   
   /**
    * Ajoute un contact à l'organisme
    * @param c Contact à ajouter
    */   
   public void addContact(Contact c) { contacts.add(c); }
   /**
    * Insertion d'un contact à une position spécifique dans la liste de contacts
    * @param c Contact à ajouter
    * @param ordre Ordre voulu dans la liste
    */
   public void addContact(Contact c, int ordre) { contacts.add(ordre, c); }
   
   
   /**
    * Définit l'image servant de logo à l'organisme, réalise une mise à l'échelle si trop grande
    * @param img Image à définir en tant que logo
    */
   public void setLogo(ImageBD img)
   {
      // Null is replaced by an empty image so logo is never null for isAllSaved and setAllSaved.
      if (img == null) logo = new ImageBD();
      else
      {
         logo = img;
         // The limits are set before the image is assigned again so that the scaling to 512x512
         // applies.
         logo.setMax(LOGO_LARGEUR_MAX, LOGO_HAUTEUR_MAX);
         // Re-setting the same image runs it through the new limits and scales it down if it is
         // larger.
         logo.setImage(logo.getImage());
      }
   }
   /**
    * Retourne le logo de cet organisme
    * @return Image servant de logo à l'organisme
    */
   public ImageBD getLogo() { return logo; }
   
   
   /**
    * Liste des fichiers liés à l'organisme
    * @return Liste de fichiers rattachés à l'organisme
    */
   public List<Fichier> getFichiers() { return fichiers; }
   /**
    * Redéfinit la liste des fichiers liés à cet organisme
    * @param fich Liste de fichiers liés à l'organisme
    */
   public void setFichiers(Collection<Fichier> fich) {
      // The list instance is kept and refilled, so references obtained from getFichiers see the
      // new content; a null argument throws.
      fichiers.clear();
      fichiers.addAll(fich);
   }
   /**
    * Retourne l'état de sauvegarde de la liste de fichiers
    * @return true si tous les fichiers sont enregistrés dans la base
    */
   public boolean isSavedFichiers() { return savedFichiers; }
   /**
    * Définit l'état de sauvegarde de la liste des fichiers
    * @param m true si la liste des fichiers est enregistrée dans la base
    */
   public void setSavedFichiers(boolean m) { savedFichiers = m; }
   
   
   /**
    * Définit si un signal concerne l'organisme
    * @param sig Indique si un signal manuel concernant l'organisme doit être émis
    */
   public void setSignal(boolean sig) { signal = sig; }
   /**
    * Enregistre la configuration de transmission du signal
    * @param sig Contact devant recevoir la signalisation avec ses moyens de transmission
    */
   public void setSignalCtc(Contact sig) { signalCtc = sig; }
   /**
    * Enregistre la configuration de transmission du signal
    * @param id Texte du mail associé à la signalisation
    */
   public void setSignalTxtMail(int id) { signalTxtMail = id; }
   /**
    * Enregistre la configuration de transmission du signal
    * @param id Texte du SMS associé à la signalisation
    */
   public void setSignalTxtSms(int id) { signalTxtSms = id; }
   /**
    * Indique si l'émission de signaux manuels du service concerne l'organisme
    * @return true si le signal manuel doit être émis pour l'organisme
    */
   public boolean isSignal() { return signal; }
   /**
    * Retourne la configuration de transmission du signal
    * @return Contact devant recevoir la signalisation avec ses moyens de transmission
    */
   public Contact getSignalCtc() { return signalCtc; }
   /**
    * Retourne la configuration de transmission du signal
    * @return Texte du mail associé à la signalisation
    */
   public int getSignalTxtMail() { return signalTxtMail; }
   /**
    * Retourne la configuration de transmission du signal
    * @return Texte associé à la signalisation en format SMS
    */
   public int getSignalTxtSms() { return signalTxtSms; }
   
   
   /**
    * Définit la configuration de l'édition et l'envoi automatique des interventions pour cet organisme
    * @param ed Contact devant recevoir l'édition avec ses moyens de transmission
    */
   public void setEditAutoCtc(Contact ed) { editAutoCtc = ed; }
   /**
    * Retourne le contact et ses moyens de transmission avec lesquels envoyer l'édition
    * @return Contact devant recevoir l'édition avec ses moyens de transmission
    */
   public Contact getEditAutoCtc() { return editAutoCtc; }

   /**
    * Enregistrement des informations concernant l'édition automatique des interventions
    * @param editAuto Configuration de l'édition automatique
    */
   public void setEditAuto(EditAuto editAuto) { this.editAuto = editAuto; }
   /**
    * Récupération des informations concernant l'édition automatique des interventions
    * @return editAuto Configuration de l'édition automatique
    */
   public EditAuto getEditAuto() { return editAuto; }
   
   /**
    * Définit si les interventions doivent être envoyées en format Excel
    * @param xls indique si les interventions doivent être envoyées en format Excel
    */
   public void setEditAutoExcel(boolean xls) { editAutoExcel = xls; }
   /**
    * Indique si les interventions doivent être envoyées en format Excel
    * @return indique si les interventions doivent être envoyées en format Excel
    */
   public boolean getEditAutoExcel() { return editAutoExcel; }

   
   /**
    * The id and name are compared first as a cheap way to reject most objects before the lists.
    */
   @Override
   public boolean equals(Object o)
   {
      /** Cas où l'objet n'est pas du même type */
      if ((o instanceof Organisme) == false) return false;
      // Null fails the instanceof test above, so the cast is reached only with an Organisme.
      Organisme t = (Organisme)o;

      //Vérification des identifiants et nom
      if (t.getId() != getId()) return false;
      // The logo, signal contacts and automatic edit settings take no part in equality.
      if (t.nom.equals(nom) == false) return false;

      //Type
      if (t.type != type) return false;
      
      //Adresse
      if (t.adresse == null)
      {
         // The null branches cover subclasses or setters bypassed by reflection; the setters here
         // never store null.
         if (adresse != null) return false;
      }
      else if (t.adresse.equals(adresse) == false) return false;

      //Consigne
      if (t.consigne == null)
      {
         if (consigne != null) return false;
      }
      else if (t.consigne.equals(consigne) == false) return false;

      //Contacts
      if (t.contacts == null)
      {
         if (contacts != null) return false;
      }
      else if (t.contacts.equals(contacts) == false) return false;
      
      // Fichiers
      if (t.fichiers == null)
      {
         if (fichiers != null) return false;
      }
      else if (t.fichiers.equals(fichiers) == false) return false;
      
      //Signal
      return (t.isSignal() == isSignal());
   }
   
   
   /**
    * Comparaison de deux organismes pour tri dans une liste
    * @param o Objet Organisme pour comparaison
    * @return Comparaison des cet organisme et organisme o, 0 si identiques
    */
   public int compare(Organisme o)
   {
      // Sorts by type order first, then by name ignoring case.
      int ret = type.compare(o.getType());
      if (ret != 0) return ret;
      return nom.compareToIgnoreCase(o.getNom());
   }


   @Override
   public String toString() {
      // Sites show only their name; other types are prefixed, e.g. "Client-Dupont".
      return (type == Type.SITE) ? getNom(): type.toString() + "-" + getNom();
   }
   
   @Override
   public boolean isAllSaved()
   {
      //Etat de sauvegarde de l'organisme
      if (isSaved() == false) return false;
      
      //Consigne
      if (consigne.isSaved() == false) return false;
      
      //Logo
      if (logo.isSaved() == false) return false;
      
      //Contacts
      for (Contact c : contacts)
         if (c.isSaved() == false)
            return false;
      
      //Fichiers de l'organisme
      for (Fichier f : fichiers)
         if (f.isSaved() == false)
            return false;
      // The files flag is checked after the files themselves, so the list as a whole must also be
      // marked saved.
      if (savedFichiers == false) return false;
      
      return true;
   }
   
   @Override
   public void setAllSaved()
   {
      // The parent only sets this object's flag; the setSaved call below repeats it.
      super.setAllSaved();

      //Organisme
      setSaved(true);
      
      //Consigne
      consigne.setAllSaved();
      
      //Logo
      logo.setAllSaved();

      //Contacts
      for (Contact c : contacts)
         c.setAllSaved();

      //Fichiers
      for (Fichier f : fichiers)
         f.setAllSaved();
      
      // Also marks the file list itself, which isAllSaved requires.
      savedFichiers = true;
   }
}
