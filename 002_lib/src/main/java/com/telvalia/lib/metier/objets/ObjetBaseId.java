package com.telvalia.lib.metier.objets;

import java.util.Comparator;

/**
 * Objet de base identifié par un identifiant
 */
public abstract class ObjetBaseId implements ObjetBase
{
   /** Identifiant */
   private int id;
   /** Etat de sauvegarde dans la base */
   private boolean saved;
   
   
   /**
    * Constructeur par défaut (instance "vide")
    */
   public ObjetBaseId() { id = -1; saved = false; }
   
   /**
    * Constructeur avec identifiant
    * @param id Identifiant de l'instance
    */
   public ObjetBaseId(int id) { setId(id); }
   
   
   /**
    * Retourne l'identifiant de l'instance
    * @return Identifiant de l'instance
    */
   public final int getId() { return id; }
   
   /**
    * Initialise l'identifiant de l'instance (0 est remplacé par -1)
    * @param id Identifiant de l'instance
    */
   public void setId(int id) { if (id == 0) id = -1; this.id = id; }
   
   
   /**
    * Spécifie si l'instance est déjà enregistré dans la base
    * @param sav Etat de sauvegarde à attribuer à l'instance
    */
   public void setSaved(boolean sav) { saved = sav; }
   
   /**
    * Indique si l'instance est enregistrée dans la base
    * @return Etat de sauvegarde de cette instance
    */
   public boolean isSaved() { return saved; }
   
   
   /**
    * Définit l'objet et tous les objets qui lui sont rattachés comme enregistré(s) dans la base
    * Par défaut seul l'objet lui-même est marqué, les classes filles ayant des objets rattachés
    * doivent redéfinir cette fonction
    */
   public void setAllSaved()
   {
      // Only this object's flag is set; subclasses that own attached objects override this to mark
      // them too.
      saved = true;
   }
   
   /**
    * Indique si l'objet et tous les objets qui lui sont rattachés sont enregistrés dans la base
    * @return Etat de sauvegarde de l'objet et de ses rattachements
    */
   public boolean isAllSaved()
   {
      // By default the aggregate state is the object's own flag; subclasses with attached objects
      // widen this check.
      return isSaved();
   }
   
   
   @Override
   public abstract boolean isValid();
   
   /**
    * Retourne la première erreur trouvée dans l'instance, null si aucune
    * Par défaut renvoie null (sans erreur), il peut être redéfini dans les classes filles
    * (au niveau de leur méthode isValid() par exemple)
    * @return Chaine décrivant l'erreur constatée, null si aucune
    */
   public String getErreur() { return null; }

   @Override
   public abstract boolean isEmpty();
   
   /**
    * Comparaison de deux objets ObjetBaseId
    * Ce test est effectué au niveau de chaque classe fille
    * @param o Objet à comparer à cet objet
    * @return true si les objets sont identiques
    */
   @Override
   public abstract boolean equals(Object o);

   
   /**
    * Limite à une chaine à une chaine de taille maximum
    * @param str Chaine à limiter
    * @param len Longueur maximum autorisée
    * @return Chaine initiale si elle fait moins de caractères que la taille spécifiée,
    * sa première portion de taille "len" sinon
    */
   public static String limite(String str, int len)
   {
      // A null string passes through as null, so callers can limit optional fields without
      // checking first.
      if (str == null) return null;
      // A negative len makes substring throw; e.g. limite("abcdef", 4) gives "abcd", and
      // limite("ab", 4) returns "ab" unchanged.
      return ((str.length() <= len) ? str : str.substring(0, len));
   }

   

   /**
    * Classe utilisée pour la méthode "sort" de liste d'objets
    */
   public static class CompareId implements Comparator<ObjetBaseId>
   {
      /**
       * Orders by ascending id; unsaved instances keep id -1 and so sort before any positive id.
       */
      @Override
      public int compare(ObjetBaseId u1, ObjetBaseId u2)
      {
         // Subtraction can overflow for ids far apart in sign and magnitude, which would invert
         // the order.
         return (u1.getId() - u2.getId());
      }
   }

}
