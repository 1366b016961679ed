/*
 * One Hasher keeps one salt and hashes any number of texts with it.
 */
package tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Salted SHA-256 of a text, as lower-case hex.
 */
public class Hasher {
   private final String salt;

   public Hasher(String salt) {
      this.salt = salt;
   }

   public String hash(String text) {
      try {
         MessageDigest md = MessageDigest.getInstance("SHA-256");
         // The salt goes in front of the text, so salt "ab" with text "c" hashes the UTF-8 bytes
         // of "abc".
         byte[] digest = md.digest((salt + text).getBytes(StandardCharsets.UTF_8));
         StringBuilder sb = new StringBuilder();
         // Each of the 32 digest bytes becomes two hex digits, a negative byte such as -1 giving
         // "ff", so the result is always 64 characters.
         for (byte b : digest) sb.append(String.format("%02x", b));
         return sb.toString();
      } catch (NoSuchAlgorithmException e) {
         throw new IllegalStateException(e);
      }
   }
}
