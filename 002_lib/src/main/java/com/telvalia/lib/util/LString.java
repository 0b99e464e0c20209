package com.telvalia.lib.util;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Outils sur les chaînes de caractères.
 */
public final class LString
{
   /** Jeu de caractères Windows occidental, celui des trames et des anciens fichiers. */
   public static final Charset Charset1252 = Charset.forName("windows-1252");

   private LString() {}

   /** Adresse IP et port séparés. */
   public static class AddressPort
   {
      public String addr;
      public int port;
   }

   public static boolean isEmpty(String str)
   {
      return str == null || str.isEmpty();
   }

   public static boolean isEmptyTrim(String str)
   {
      return str == null || str.trim().isEmpty();
   }

   /**
    * Chaîne limitée à len caractères ; null reste null.
    */
   public static String truncate(String str, int len)
   {
      if (str == null) return null;
      // A negative len throws StringIndexOutOfBoundsException.
      return ((str.length() <= len) ? str : str.substring(0, len));
   }

   /**
    * Chaîne abrégée à len caractères, le dernier remplacé par '.' si elle est coupée.
    */
   public static String abrev(String str, int len)
   {
      if (str == null || str.length() <= len) return str;
      // Example: ("abcdefgh", 5) gives "abcd.". With len 0 or 1 there is no room for the dot.
      return len <= 1 ? truncate(str, len) : str.substring(0, len - 1) + ".";
   }

   /**
    * Complète à gauche par des '0' jusqu'à len caractères.
    */
   public static String adjustLeft0(String str, int len)
   {
      if (str == null) str = "";
      return str.length() >= len ? str : "0".repeat(len - str.length()) + str;
   }

   public static String leftPad(int val, int len)
   {
      return adjustLeft0(Integer.toString(val), len);
   }

   public static String leftPad2(int val)
   {
      return leftPad(val, 2);
   }

   /**
    * String.format, sauf sans argument : le format est rendu tel quel (un '%' n'a pas à être doublé).
    */
   public static String format(String fmt, Object... args)
   {
      // Without arguments, "100%" comes back unchanged. With arguments, a lone '%' makes
      // String.format throw.
      return (args == null || args.length == 0) ? fmt : String.format(fmt, args);
   }

   /**
    * Texte d'un contenu HTML : balises retirées, entités courantes décodées ; jamais null.
    */
   public static String html2text(String html)
   {
      if (html == null) return "";
      // Head, style and script go with their content first, or their text would stay once tags are
      // stripped. Up to 6 digits keeps entities below code point 1114111. quoteReplacement stops a
      // decoded '$' or '\' from being read as a group reference.
      String txt = html.replaceAll("(?is)<(head|style|script)[^>]*>.*?</\\1>", "")
                       .replaceAll("(?i)<br\\s*/?>|</p>", "\n")
                       .replaceAll("<[^>]*>", "");
      // Numeric entities (&#233;), as Swing's HTML writer stores accented letters.
      txt = Pattern.compile("&#(\\d{1,6});").matcher(txt)
                   .replaceAll(m -> Matcher.quoteReplacement(Character.toString(Integer.parseInt(m.group(1)))));
      // &amp; is decoded last, so "&amp;lt;" gives "&lt;" and not "<".
      return txt.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&amp;", "&").trim();
   }

   /**
    * Texte encodé pour un contenu HTML, retours à la ligne en &lt;br&gt; ; jamais null.
    */
   public static String text2Html(String txt)
   {
      if (txt == null) return "";
      // '&' is escaped first, or the entities added after it would be escaped again. "\r\n" comes
      // before "\n" so one CRLF gives one <br>.
      return txt.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("\r\n", "<br>").replace("\n", "<br>");
   }

   public static String encodeUrl(String str)
   {
      // Form encoding: a space becomes '+'.
      return URLEncoder.encode(str, StandardCharsets.UTF_8);
   }

   /**
    * Valeur d'une balise &lt;tag&gt;valeur&lt;/tag&gt; ; null si absente.
    */
   public static String getXMLValue(String xml, String tag)
   {
      if (xml == null) return null;
      // Only the first occurrence is read, and an opening tag with attributes is not found.
      int deb = xml.indexOf("<" + tag + ">");
      if (deb < 0) return null;
      // Skips past the "<" tag ">" of the opening tag.
      deb += tag.length() + 2;
      int fin = xml.indexOf("</" + tag + ">", deb);
      return fin < 0 ? null : xml.substring(deb, fin);
   }

   public static String getXMLValue(String xml, String tag, String def)
   {
      String val = getXMLValue(xml, tag);
      return val == null ? def : val;
   }

   /**
    * Trace lisible d'octets : les caractères imprimables tels quels, les autres en &lt;XX&gt;.
    *
    * @param charset jeu de caractères des imprimables (null : windows-1252)
    */
   public static String dumpBytes(byte[] datas, Charset charset)
   {
      Charset cs = charset == null ? Charset1252 : charset;
      StringBuilder sb = new StringBuilder();
      for (byte b : datas)
      {
         int v = b & 0xFF;
         // '<' and '>' are hex-coded too, so they cannot be mistaken for a <XX> marker. Example:
         // bytes 0x02 0x41 give "<02>A".
         if (v < 0x20 || v == 0x7F || v == '<' || v == '>')
            sb.append(String.format("<%02X>", v));
         else
            sb.append(new String(new byte[] {b}, cs));
      }
      return sb.toString();
   }

   public static String dumpVecteur(VecteurByte vect, Charset charset)
   {
      return dumpBytes(vect.toArray(), charset);
   }

   /**
    * Décode "ip[:port]" ; port 0 si absent.
    *
    * @throws IllegalArgumentException si l'adresse IPv4 ou le port est invalide
    */
   public static AddressPort parseAddressPort(String str)
   {
      if (str == null) throw new IllegalArgumentException("Adresse vide");
      AddressPort adp = new AddressPort();
      String[] parts = str.trim().split(":", -1);
      if (parts.length > 2) throw new IllegalArgumentException("Adresse invalide : " + str);
      String[] octets = parts[0].split("\\.", -1);
      if (octets.length != 4) throw new IllegalArgumentException("Adresse invalide : " + str);
      // The digit pattern is checked before parseInt, so signs and long numbers are rejected
      // without a NumberFormatException.
      for (String oct : octets)
         if (!oct.matches("[0-9]{1,3}") || Integer.parseInt(oct) > 255)
            throw new IllegalArgumentException("Adresse invalide : " + str);
      // The address is kept as written, leading zeros included.
      adp.addr = parts[0];
      if (parts.length == 2)
      {
         // Port 0 is accepted.
         if (!parts[1].matches("[0-9]{1,5}") || Integer.parseInt(parts[1]) > 65535)
            throw new IllegalArgumentException("Port invalide : " + str);
         adp.port = Integer.parseInt(parts[1]);
      }
      return adp;
   }
}
