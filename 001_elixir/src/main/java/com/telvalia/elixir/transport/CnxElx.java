/*
 * Names the two transports; getFor returns the constant whose name matches the text exactly, case
 * included, or null when none does.
 */
package com.telvalia.elixir.transport;

public enum CnxElx {
  TCP, UDP;

  private final static CnxElx[] valuesCopy = values();

  public static CnxElx getFor(String cod) {
    for (CnxElx tc : valuesCopy) {
      if (tc.name().equals(cod))
        return tc;
    }
    return null;
  }
}
