package com.telvalia.lib.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Date avec les outils de calcul sur les dates.
 */
public class LDate extends Date
{
   private static final long serialVersionUID = 1L;

   private static final String[] JOURS = {"Lundi", "Mardi", "Mercredi", "Jeudi", "Vendredi", "Samedi", "Dimanche", "Fériés"};

   /** Date courante */
   public LDate()
   {
      super();
   }

   /**
    * Works in the default time zone, and a null base means now. Adding through Calendar rather
    * than milliseconds keeps month lengths and DST days right.
    */
   private static Date calc(Date base, int field, int val)
   {
      Calendar cal = new GregorianCalendar();
      if (base != null) cal.setTime(base);
      cal.add(field, val);
      return cal.getTime();
   }

   /** base + val minutes ; base null = maintenant */
   public static Date calcMinutes(Date base, int val)
   {
      return calc(base, Calendar.MINUTE, val);
   }

   public static Date calcSeconds(Date base, int val)
   {
      return calc(base, Calendar.SECOND, val);
   }

   public static Date calcDays(Date base, int val)
   {
      return calc(base, Calendar.DAY_OF_MONTH, val);
   }

   /** min &lt;= d &lt;= max, une borne null ne limite pas. */
   public static boolean isCreneau(Date min, Date d, Date max)
   {
      // d must not be null. Both bounds are inclusive.
      return (min == null || !d.before(min)) && (max == null || !d.after(max));
   }

   /** a - b en millisecondes */
   public static long diffMillis(Date a, Date b)
   {
      return a.getTime() - b.getTime();
   }

   public static long diffSeconds(Date a, Date b)
   {
      // Division truncates toward zero, so 1999 ms gives 1 second.
      return diffMillis(a, b) / 1000L;
   }

   public static int diffMinutes(Date a, Date b)
   {
      // Division truncates toward zero, so -90 s gives -1 minute.
      return (int) (diffMillis(a, b) / 60_000L);
   }

   /** a - b en jours calendaires */
   public static int diffJours(Date a, Date b)
   {
      // Both dates go to midnight first, so 23:59 to 00:01 the next day counts as 1. Rounding
      // absorbs the 23 or 25 hour days of DST changes.
      return (int) Math.round((startOfDay(a.getTime()) - startOfDay(b.getTime())) / 86_400_000.0);
   }

   public static long startOfDay(long time)
   {
      Calendar cal = new GregorianCalendar();
      cal.setTimeInMillis(time);
      cal.set(Calendar.HOUR_OF_DAY, 0);
      cal.set(Calendar.MINUTE, 0);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MILLISECOND, 0);
      return cal.getTimeInMillis();
   }

   public static Date startOfDay(Date date)
   {
      return new Date(startOfDay(date.getTime()));
   }

   /** Dernière milliseconde du jour */
   public static long endOfDay(long time)
   {
      // Adds one calendar day rather than 86_400_000 ms, so the result stays right on DST change
      // days.
      return calcDays(new Date(startOfDay(time)), 1).getTime() - 1;
   }

   /** Jour de la semaine, 0 = lundi ... 6 = dimanche */
   public static int dayOfWeek(Calendar cal)
   {
      // Calendar counts Sunday=1 to Saturday=7, so Monday gives (2+5)%7 = 0 and Sunday gives
      // (1+5)%7 = 6.
      return (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;
   }

   /** Nom du jour, 0 = Lundi ... 6 = Dimanche, 7 = jours fériés */
   public static String weekDay(int jour)
   {
      return (jour >= 0 && jour < JOURS.length) ? JOURS[jour] : "";
   }

   /**
    * Prochaine échéance d'un test périodique : dernier test + freq minutes, avancée d'autant de
    * périodes que nécessaire pour ne pas être déjà dépassée de plus de tol minutes.
    *
    * @param last date du dernier test (null = maintenant)
    * @param freq période en minutes (&gt;= 1)
    * @param tol tolérance en minutes
    */
   public static Date getNextPeriod(Date last, int freq, int tol)
   {
      // Long arithmetic: freq * 60_000 in int would overflow above 35 791 minutes.
      long period = freq * 60_000L;
      long next = (last == null ? System.currentTimeMillis() : last.getTime()) + period;
      long limite = System.currentTimeMillis() - tol * 60_000L;
      // Example: freq 10, tol 5, next 35 min ago. limite is 5 min ago, 30/10 + 1 = 4 periods are
      // added, and next becomes 5 min ahead.
      if (next < limite)
         next += ((limite - next) / period + 1) * period;
      return new Date(next);
   }
}
